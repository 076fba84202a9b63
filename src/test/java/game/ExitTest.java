/*
 * Checks that choosing the seventh and last main-list entry makes the emulator drop the game's
 * MIDlet and stops the game loop.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        assertSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        choose(6);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
        assertFalse(CGame.running);
    }
}
