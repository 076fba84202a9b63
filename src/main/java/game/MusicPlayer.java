package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The background music: an MMAPI player on /sound/id.mid. */
public final class MusicPlayer {

    private static Player player;

    /** Plays music id, looping loops times (-1 forever). */
    public static void play(int id, int loops) {
        stop();
        try {
            player = Manager.createPlayer(GfxUtil.openResource("/sound/" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            System.out.println("no music: " + e);
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
