/*
 * Entry point: startApp builds the canvas once, shows it and starts its loop thread; destroyApp
 * stops that loop.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the game canvas and runs its loop. */
public final class CMIDlet extends MIDlet {

    public static CMIDlet instance;
    private CGame game;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // Prevents a second canvas and thread when the MIDlet resumes after pauseApp.
        if (game == null) {
            game = new CGame();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
        MusicPlayer.stop();
    }

    protected void destroyApp(boolean unconditional) {
        CGame.running = false;
    }
}
