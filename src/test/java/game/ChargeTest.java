/*
 * Checks the charge screen. requestCharge switches the game to STATE_CHARGE, and the loop then
 * finishes the request and goes back to a play state. CMSMS.setPaid decides whether a request is
 * granted. Each test starts a new game on screen 0 with every flag valid and none cleared. The
 * paid test then builds a new GameConfig to check that the cleared flags and their grants are read
 * back from the record store.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import lt.sms.cm.CMSMS;

import org.junit.Before;
import org.junit.Test;

/** The charge screen, called while the game runs; the loop carries it on. */
public class ChargeTest {

    @Before
    public void inPlay() throws Exception {
        start();
        synchronized (game) {
            CMSMS.setPaid(false);
            Arrays.fill(GameConfig.boolValid, true);
            Arrays.fill(GameConfig.cleared, false);
            CGame.resetGame();
            CGame.switchScreen(0);
        }
    }

    /**
     * Holds the game so the loop cannot finish the charge before the state is checked.
     */
    private static void charge(int flag) {
        synchronized (game) {
            GameConfig.requestCharge((byte) flag, false);
            assertEquals(CGame.STATE_CHARGE, CGame.state);
        }
    }

    @Test
    public void unpaidRequestsGoBackToTheStateTheyCameFrom() throws Exception {
        synchronized (game) {
            // A flag marked invalid never opens the screen, so the game stays in play.
            GameConfig.boolValid[2] = false;
            GameConfig.requestCharge((byte) 2, false);
            assertEquals(CGame.STATE_PLAY, CGame.state);
        }
        // Unpaid flags 0, 1, 3 and 5 end in send state 101, go back to play and clear nothing.
        for (int flag : new int[]{0, 1, 3, 5}) {
            charge(flag);
            waitFor(() -> CGame.state == CGame.STATE_PLAY);
            assertEquals(101, CMSMS.getSendState());
            assertFalse(GameConfig.cleared[flag]);
        }
        // Flag 4, unpaid while the player is out of play, ends in game over and brings the player
        // back into play, where he can be attacked.
        CGame.player.setFlag(8192);
        charge(4);
        waitFor(() -> CGame.state == CGame.STATE_GAME_OVER);
        assertFalse(CGame.player.hasFlag(8192));
        assertTrue(CGame.player.canBeAttacked());
    }

    @Test
    public void paidRequestsGrantTheirFlagAndANewStartReadsTheRecordBack() throws Exception {
        CMSMS.setPaid(true);
        PlayerStats p = CGame.player;
        CGame.skillData[7] = 0;
        // Granted in turn: flag 0 sets skillData[7] to 1. Flag 1 zeroes member 2's cooldown and
        // sets stats[33] to 20. Flag 2 gives 50000 money and 20 of item "42".
        charge(0);
        waitFor(() -> GameConfig.cleared[0]);
        assertEquals(1, CGame.skillData[7]);
        p.members[2].setCooldown(9);
        charge(1);
        waitFor(() -> GameConfig.cleared[1]);
        assertEquals(0, p.members[2].cooldown);
        assertEquals(20, p.stats[33]);
        charge(2);
        waitFor(() -> GameConfig.cleared[2]);
        assertEquals(50000, p.money);
        assertEquals(20, ((GameItem) MainMenu.itemCountTable.get("42")).counts[2]);
        p.equip((short) 3);
        // Flag 4 keeps the game in play but takes the player out and unequips him, with
        // Stage.timer above 190. Cutting the timer to 3 lets the test see him return.
        charge(4);
        waitFor(() -> GameConfig.cleared[4]);
        assertEquals(CGame.STATE_PLAY, CGame.state);
        assertTrue(p.hasFlag(8192));
        assertEquals(0, p.equipped);
        synchronized (game) {
            assertTrue(Stage.timer > 190);
            Stage.timer = 3;
        }
        waitFor(() -> !p.hasFlag(8192));
        assertTrue(p.canBeAttacked());

        synchronized (game) {
            Arrays.fill(GameConfig.cleared, false);
            CGame.skillData[7] = 0;
            // Flags 0, 1, 2 and 4 were granted and are read back as cleared. skillData[7], zeroed
            // just before, is restored to 1.
            new GameConfig();
        }
        assertArrayEquals(new boolean[]{true, true, true, false, true, false}, GameConfig.cleared);
        for (String name : RecordStore.listRecordStores()) {
            assertTrue(name.length() > 0 && name.length() <= 32); // MIDP takes a store name of 1 to 32 characters
        }
        assertEquals(1, CGame.skillData[7]);
    }

    @Test
    public void tapsOnTheSoftKeyAreasPressTheLeftSoftAndTheBackKeys() {
        synchronized (game) {
            GameConfig.requestCharge((byte) 5, false);
            // A tap near the left of the bottom edge holds 0x10000 and one near the right holds
            // 0x20000. Releasing clears the held keys again.
            game.pointerPressed(30, 220);
            assertEquals(0x10000, KeyState.heldKeys);
            game.pointerReleased(30, 220);
            game.pointerPressed(370, 220);
            assertEquals(0x20000, KeyState.heldKeys);
            game.pointerReleased(370, 220);
            assertEquals(0, KeyState.heldKeys);
        }
    }

    @Test
    public void aReplayPlaysItsStepsAsKeyPressesThenEnds() throws Exception {
        // The two replay steps of 8 move the list selection two places, modulo its seven entries.
        toList();
        int index = menuIndex();
        synchronized (game) {
            KeyState.startReplay(new int[]{8, 0, 1, 0, 8, 0, 1, 0});
        }
        waitFor(() -> !KeyState.replaying);
        assertEquals((index + 2) % 7, menuIndex());
    }
}
