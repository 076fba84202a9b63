/*
 * Checks GameConfig.openUrl. Null and empty strings leave the game running under the same MIDlet,
 * while a real address is printed by the emulator as a URL to handle, and then the MIDlet is
 * dropped and the loop stops.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OpenUrlTest {

    @Test
    public void onlyARealAddressIsHandedToThePhoneAndThenTheGameEnds() throws Exception {
        start();
        GameConfig.openUrl(null);
        GameConfig.openUrl("");
        // Two frames give the game loop time to act on the two ignored calls before the test
        // checks that it still runs.
        frames(2);
        assertTrue(CGame.running);
        assertSame(CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            GameConfig.openUrl("http://localhost/");
            waitFor(() -> said.toString().contains("handle the following URL: http://localhost/"));
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
        } finally {
            System.setOut(out);
        }
        assertFalse(CGame.running);
    }
}
