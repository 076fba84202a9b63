/*
 * Checks achievements as play feeds them: the records a hit leaves, a fast clear unlocking id 3
 * with its notice shown for about two seconds, the labels and reward texts, the re-granting of
 * rewards, and the thresholds of play time, combos and clear time. It also checks that the menu
 * drawing helpers draw something from the project's layouts. Every test starts from a fresh game
 * at the menu. Game state that the loop also reads is changed only while holding the game, so the
 * loop waits. Drawing is checked offscreen: a helper paints into a new 400x240 image, and any
 * pixel that is not white counts as drawn.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Achievements fed by play, their notice, and the drawing helpers on the project's layouts. */
public class AchievementsTest {

    /**
     * Runs before each test so that CGame.player, the unlock flags and the item tables start fresh
     * instead of carrying over from the test before.
     */
    @Before
    public void newPlayer() throws Exception {
        start();
        synchronized (game) {
            CGame.resetGame();
            CGame.setState(CGame.STATE_MENU);
        }
    }

    @Test
    public void playFeedsTheRecordsAndAFastClearShowsItsNoticeOnce() throws Exception {
        synchronized (game) {
            CGame.switchScreen(0);
            Chaser chaser = (Chaser) CGame.getSprite(0);
            // Puts chaser 0 20 px right of the player on the same row, so the player's attack
            // reaches it.
            chaser.data[8] = (short) (CGame.player.data[8] + 20);
            chaser.data[9] = CGame.player.data[9];
            // 53 is the MIDP key code of the 5 key. It is held for two frames of the loop and then
            // released.
            game.keyPressed(53);
        }
        frames(2);
        game.keyReleased(53);
        PlayerStats p = CGame.player;
        // One hit leaves records[1] at 1 and records[4] equal to stats[6].
        assertEquals(1, p.records[1]);
        assertEquals(p.stats[6], p.records[4]);
        assertTrue(p.records[0] > 0);
        synchronized (game) {
            // Sprites 0 to 2 are the three chasers of screen 0. Flag 8192 takes them out of play,
            // and that alone is enough for the game to move on to screen 1, with the enemy and the
            // pickup still in.
            for (int i = 0; i < 3; i++) {
                CGame.getSprite(i).setFlag(8192);
            }
        }
        waitFor(() -> CGame.screen == 1);
        // The fast clear unlocks id 3 and grants one of item "80". A second unlock returns false
        // and grants nothing more.
        assertTrue(p.unlocked[3]);
        assertEquals(1, ((GameItem) MainMenu.itemCountTable.get("80")).counts[2]);
        assertFalse(Achievements.unlock(p, (byte) 3));
        assertEquals(1, ((GameItem) MainMenu.itemCountTable.get("80")).counts[2]);
        // The notice must first be up with id 3 and done sliding. The time until current drops to
        // -1 is then taken as how long it stays on screen.
        waitFor(() -> (Integer) get(AchievementNotifier.class, "current") == 3 && !(Boolean) get(AchievementNotifier.class, "sliding"));
        long shown = System.currentTimeMillis();
        waitFor(() -> (Integer) get(AchievementNotifier.class, "current") == -1);
        long held = System.currentTimeMillis() - shown;
        // The range allows about two seconds, with slack for the timing of the loop's frames.
        assertTrue(held >= 1900 && held < 2600);
    }

    @Test
    public void textsOfEachEntry() {
        // Ids 0 to 14 are all locked in a new game, so every label carries the unreached suffix.
        // No description or reward text is empty or contains '|'.
        for (byte id = 0; id < 15; id++) {
            String label = Achievements.getStatusLabel(id);
            assertTrue(label.endsWith("(未达成)"));
            assertFalse(Achievements.getDescription(id).isEmpty() || Achievements.getDescription(id).contains("|"));
            assertFalse(Achievements.getRewardText(id).isEmpty() || Achievements.getRewardText(id).contains("|"));
        }
        assertEquals("争分夺秒(未达成)", Achievements.getStatusLabel((byte) 3));
        assertEquals("获得称号“急速奖章”", Achievements.getRewardText((byte) 3));
        // Setting the unlock flag alone changes the label to the reached suffix.
        CGame.player.unlocked[3] = true;
        assertEquals("争分夺秒(已达成)", Achievements.getStatusLabel((byte) 3));
    }

    @Test
    public void applyRewardsRegrantsOnlyTheRepeatableRewardsOfUnlockedIds() {
        PlayerStats p = CGame.player;
        short[] before = p.stats.clone();
        // With nothing unlocked, applyRewards leaves every stat as it was.
        Achievements.applyRewards(p);
        assertArrayEquals(before, p.stats);
        p.unlocked[0] = p.unlocked[6] = p.unlocked[1] = true;
        p.rewardPaid[1] = true;
        Achievements.applyRewards(p);
        // With ids 0, 1 and 6 unlocked and the reward of id 1 marked paid, stats[3] and stats[5]
        // each rise by 100 and stats[33] stays the same.
        assertEquals(before[3] + 100, p.stats[3]);
        assertEquals(before[5] + 100, p.stats[5]);
        assertEquals(before[33], p.stats[33]);
    }

    @Test
    public void playTimeUnlocksTheHighestThresholdCrossed() {
        PlayerStats p = CGame.player;
        // Progress adds up: 1499999 unlocks nothing, and one more unlocks id 0 and sets stats[33]
        // to 2.
        Achievements.updateProgress((byte) 0, 1499999);
        assertFalse(p.unlocked[0]);
        Achievements.updateProgress((byte) 0, 1);
        assertTrue(p.unlocked[0]);
        assertEquals(2, p.stats[33]);
        // A jump of 18000000 passes several thresholds at once. Only id 2, the highest one
        // crossed, is unlocked, and stats[33] becomes 4.
        Achievements.updateProgress((byte) 0, 18000000);
        assertFalse(p.unlocked[1]);
        assertTrue(p.unlocked[2]);
        assertEquals(4, p.stats[33]);
    }

    @Test
    public void combosOf50And200AndTheFirstClearTimeIsAlwaysKept() {
        PlayerStats p = CGame.player;
        // updateProgress returns true only when the value counts. Combo 50 unlocks id 12 and 49
        // does not count. Combo 200 unlocks id 13 and sets stats[32] to 3.
        assertTrue(Achievements.updateProgress((byte) 1, 50));
        assertTrue(p.unlocked[12]);
        assertFalse(Achievements.updateProgress((byte) 1, 49));
        assertTrue(Achievements.updateProgress((byte) 1, 200));
        assertTrue(p.unlocked[13]);
        assertEquals(3, p.stats[32]);
        // The first clear time, 95, counts even though it is too slow to unlock id 3. The slower
        // 96 is refused, and the faster 30 counts and unlocks id 3.
        assertTrue(Achievements.updateProgress((byte) 2, 95));
        assertFalse(p.unlocked[3]);
        assertFalse(Achievements.updateProgress((byte) 2, 96));
        assertTrue(Achievements.updateProgress((byte) 2, 30));
        assertTrue(p.unlocked[3]);
    }

    private static int[] pixels(Consumer<Graphics> draw) {
        // A new mutable MIDP image starts all white, which is the background that drawn tests
        // against.
        Image image = Image.createImage(400, 240);
        draw.accept(image.getGraphics());
        int[] rgb = new int[400 * 240];
        image.getRGB(rgb, 0, 400, 0, 0, 400, 240);
        return rgb;
    }

    private static boolean drawn(Consumer<Graphics> draw) {
        int[] rgb = pixels(draw);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) != 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachDrawingHelperDrawsFromTheProjectsLayoutsAndImages() {
        GameItem item = GameItem.createItem((short) 0, (short) 75);
        MainMenu.addItem(item, 1);
        AchievementNotifier.show((byte) 3);
        boolean slid = false;
        // The notice slides in, so the first paints may draw nothing. The loop allows it 20 paints
        // to appear.
        for (int i = 0; i < 20 && !slid; i++) {
            slid = drawn(AchievementNotifier::paint);
        }
        assertTrue(slid);
        assertTrue(drawn(g -> MenuRenderer.updateFrames(g, 2, 0)));
        assertTrue(drawn(g -> MenuRenderer.drawItemSlot(g, 2, 0, 75)));
        assertTrue(drawn(g -> MenuRenderer.drawProgressBar(g, 2, 39, 1, 2)));
        // 50 is alpha 0x7f over black: half of the white under the quad shows through, none is drawn outside it
        int[] quad = pixels(g -> MenuRenderer.fillTranslucentQuad(g, 0, 10, 10, 40, 40, 50));
        // Point (20, 20) lies inside the quad and point (20, 60) lies below it.
        assertEquals(0xff808080, quad[20 * 400 + 20]);
        assertEquals(0xffffffff, quad[60 * 400 + 20]);
        assertTrue(drawn(g -> MenuRenderer.drawStatBar(g, 2, 39, 50, 30, 0xff0000, 0x808080, 0, false)));
        assertTrue(drawn(g -> MenuRenderer.drawNumber(g, CGame.digitImage, 0, 42, 10, 10, 20)));
        assertTrue(drawn(g -> MenuRenderer.drawSelectionMarker(g, 12, 2, 41, true)));
        assertTrue(drawn(g -> MenuRenderer.drawTextAt(g, "1/2", 2, 40)));
        assertTrue(drawn(g -> MenuRenderer.drawClippedScrollText(g, "text", new Rect(0, 0, 100, 20), 0xff, 0)));
        assertTrue(drawn(g -> {
            MenuRenderer.drawScrollingText(g, "text", 21, 4, 0xff, 0);
            assertEquals(400, g.getClipWidth()); // the caller's clip is back
        }));
        assertTrue(drawn(g -> MenuRenderer.drawStatsPanel(g, item, 2, 0, false)));
        assertTrue(drawn(g -> MenuRenderer.drawBanner(g, "banner")));
        assertTrue(drawn(g -> MenuRenderer.drawAvatar(g, 2, 0, item.getIcon())));
        assertTrue(drawn(g -> MainMenu.drawMenuButton(g, 327680)));
        assertTrue(drawn(g -> MainMenu.drawCursor(g, 327681)));
        assertTrue(MenuRenderer.isPointInside(28, 4, 10, 220));
        assertFalse(MenuRenderer.isPointInside(28, 4, 100, 220));
        assertTrue(MenuRenderer.isPointInsideAt(2, 0, 28, 4, 15, 235));
        assertFalse(MenuRenderer.isPointInsideAt(2, 0, 28, 4, 15, 215));
        // getMenuRects gives null for 0 and, for 327681, rectangles whose second one has 295 as
        // its second value.
        assertEquals(295, MainMenu.getMenuRects(327681)[1][1]);
        assertNull(MainMenu.getMenuRects(0));
        // The record is filed under the string "75", the second value passed to createItem.
        MainMenu.registerRecord(item);
        assertSame(item, MainMenu.recordTable.get("75"));
    }

    @Test
    public void theBoxOpensStepByStepAndTheTrailingFramesSnapOntoTheirTarget() {
        // Starting from a half height of 8, each drawBox grows it by 16 up to 30: 8, 24, 30, 30.
        // The box counts as opened once it is full.
        MainMenu.boxHalfHeight = 8;
        MainMenu.boxOpened = false;
        int[] halves = new int[4];
        for (int i = 0; i < 4; i++) {
            drawn(g -> MainMenu.drawBox(g, MainMenu.getMenuRects(327680)[0]));
            halves[i] = MainMenu.boxHalfHeight;
        }
        assertArrayEquals(new int[]{24, 30, 30, 30}, halves);
        assertTrue(MainMenu.boxOpened);

        // After 20 updates, each of the four trailing frames must rest exactly on the sum of the
        // rect's first and third values, and of its second and fourth. Overshooting or stopping
        // short would fail.
        short[] r = Camera.getRect(2, 0);
        for (int i = 0; i < 20; i++) {
            drawn(g -> MenuRenderer.updateFrames(g, 2, 0));
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(r[0] + r[2], MenuRenderer.frameX[i]);
            assertEquals(r[1] + r[3], MenuRenderer.frameY[i]);
        }
    }
}
