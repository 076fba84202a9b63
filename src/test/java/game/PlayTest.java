/*
 * Plays new games, screen changes, combat, saving and game over through canvas keys. To reach each
 * case quickly, the tests set player and sprite fields directly. Such edits are made while holding
 * the game object's monitor, the same one Emulator.frames takes to wait for the update under way,
 * so an update does not run in the middle of them.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** New game, story, play and the save slots, played through the canvas. */
public class PlayTest {

    @Before
    public void atTheList() throws Exception {
        start();
        toList();
    }

    /** 开始游戏 on slot i: the story, skipped with 0, then screen 0. */
    private static void newGame(int slot) throws InterruptedException {
        // Down (-2) is pressed slot times to pick the save slot, fire (-5) starts that slot, and
        // the 0 key (48) skips the story.
        choose(0);
        for (int i = 0; i < slot; i++) {
            press(-2);
        }
        press(-5);
        press(48);
        waitFor(() -> CGame.state == CGame.STATE_PLAY);
    }

    @Test
    public void aNewGameTakesTheSlotAndTheStoryLeadsToScreenZero() throws Exception {
        // Without the 0 press the story plays out by itself, which prevState being STATE_STORY
        // confirms.
        choose(0);
        press(-2);
        press(-5);
        waitFor(() -> CGame.state == CGame.STATE_PLAY);
        assertEquals(CGame.STATE_STORY, CGame.prevState);
        assertEquals(0, CGame.screen);
        assertEquals(1, CArchive.slot);
        // A new game's screen 0 holds five sprites, and three of them are Chasers.
        int chasers = 0;
        for (int i = 0; i < CGame.spriteCount; i++) {
            chasers += CGame.getSprite(CGame.spriteIds[i]) instanceof Chaser ? 1 : 0;
        }
        assertEquals(3, chasers);
        assertEquals(5, CGame.spriteCount);
    }

    @Test
    public void thePlayerWalksAndHisBlowHitsWhatItReaches() throws Exception {
        newGame(0);
        Chaser chaser = (Chaser) CGame.getSprite(1);
        synchronized (game) {
            // data[8] and data[9] are set to a known spot. Holding right (-4) for five frames must
            // raise data[8] and set data[16] to 1, and then left sets data[16] back to 0.
            CGame.player.data[8] = 200;
            CGame.player.data[9] = 170;
        }
        game.keyPressed(-4);
        frames(5);
        game.keyReleased(-4);
        assertTrue(CGame.player.data[8] > 200);
        assertEquals(1, CGame.player.data[16]);
        game.keyPressed(-3);
        frames(2);
        game.keyReleased(-3);
        assertEquals(0, CGame.player.data[16]);
        synchronized (game) {
            // The chaser is placed 20 below the player's data[8] with the same data[9], and
            // timers[13] is cleared. All of this happens in the same locked block as pressing 5
            // (key 53), so no update runs between setting up the target and striking.
            chaser.data[8] = (short) (CGame.player.data[8] - 20);
            chaser.data[9] = CGame.player.data[9];
            chaser.timers[13] = 0;
            game.keyPressed(53);
        }
        frames(1);
        game.keyReleased(53);
        // The hit sets chaser timer 2 to 300 minus player stat 6; for example, a stat 6 of 50
        // gives 250.
        assertEquals(300 - CGame.player.stats[6], chaser.timers[2]);
        assertEquals(1, CGame.player.getHitCount());
    }

    @Test
    public void clearingEveryChaserGoesToTheNextScreenAndAfterTheLastToTheMenu() throws Exception {
        newGame(0);
        synchronized (game) {
            for (int i = 0; i < 3; i++) {
                // Setting flag 8192 on sprites 0 to 2 clears screen 0 and moves play to screen 1;
                // setting it on every sprite of that screen ends in the menu.
                CGame.getSprite(i).setFlag(8192);
            }
        }
        waitFor(() -> CGame.screen == 1);
        assertEquals(CGame.STATE_PLAY, CGame.state);
        synchronized (game) {
            for (int i = 0; i < CGame.spriteCount; i++) {
                CGame.getSprite(i).setFlag(8192);
            }
        }
        waitFor(() -> CGame.state == CGame.STATE_MENU);
    }

    @Test
    public void leavingSavesTheSlotAndContinueBringsItBack() throws Exception {
        try {
            // The record store is deleted so the saved values can only come from this test; a
            // store that does not exist yet is ignored.
            RecordStore.deleteRecordStore(CArchive.STORE);
        } catch (RecordStoreNotFoundException e) {
            // no slot was used yet
        }
        newGame(2);
        // Every value set here is checked again after reloading, so saving must carry screen,
        // stats, money, equipment, unlocks, records, skill data and items.
        synchronized (game) {
            CGame.switchScreen(1);
            CGame.player.stats[6] = 77;
            CGame.player.addMoney(1234);
            CGame.player.equip((short) 5);
            CGame.player.unlocked[5] = true;
            CGame.player.records[1] = 42;
            CGame.skillData[3] = 9;
            MainMenu.addItem(GameItem.createItem((short) 1, (short) 42), 7);
        }
        // Back (-7) during play saves the slot and returns to the list.
        press(-7);
        assertEquals(CGame.STATE_MENU, CGame.state);
        assertEquals(0, menuState());
        // Cleared by hand so that reading 9 after continuing can only come from the saved slot.
        CGame.skillData[3] = 0;

        choose(1);
        // Confirming on the continue screen keeps state 3 without starting play; two down presses
        // reach slot 2 and the next confirm loads it.
        press(-5);
        assertEquals(3, menuState());
        assertEquals(CGame.STATE_MENU, CGame.state);
        press(-2);
        press(-2);
        press(-5);
        waitFor(() -> CGame.state == CGame.STATE_PLAY);
        assertEquals(1, CGame.screen);
        assertEquals(77, CGame.player.stats[6]);
        assertEquals(1234, CGame.player.money);
        assertEquals(5, CGame.player.equipped);
        assertTrue(CGame.player.unlocked[5]);
        assertEquals(42, CGame.player.records[1]);
        assertEquals(9, CGame.skillData[3]);
        // The item added with count 7 is looked up by the key "42", and the 7 comes back in
        // counts[2].
        assertEquals(7, ((GameItem) MainMenu.itemCountTable.get("42")).counts[2]);

        // Backing out of play and then out of the continue screen both end on the list, at entry
        // 1.
        press(-7);
        choose(1);
        press(-7);
        assertEquals(0, menuState());
        assertEquals(1, menuIndex());
    }

    @Test
    public void gameOverReturnsToTheListOnConfirm() throws Exception {
        newGame(0);
        synchronized (game) {
            // With stat 2 set to 30, this single onHit from sprite 0 switches the game to
            // STATE_GAME_OVER at once.
            CGame.player.stats[2] = 30;
            CGame.player.onHit(CGame.getSprite(0), 0);
        }
        assertEquals(CGame.STATE_GAME_OVER, CGame.state);
        press(-5);
        assertEquals(CGame.STATE_MENU, CGame.state);
        assertEquals(0, menuState());
    }
}
