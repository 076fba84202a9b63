/*
 * Drives the main menu with key codes and taps on the headless 400 by 240 canvas, then checks
 * MainMenu's private fields through reflection, the static CGame state and the music player. The
 * emulator and all this static state are shared by every test in the JVM. The @Before hook
 * therefore brings each test back to a ready list, whatever screen the previous test left open.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The main menu, played through the canvas's keys and taps. */
public class MenuTest {

    @Before
    public void atTheList() throws Exception {
        start();
        toList();
    }

    @Test
    public void startReadsTheSettingsAndPlaysTheMenuAnimationToTheList() {
        // All six boolean settings must read as valid and no recommend URL may be set once the
        // game has started.
        assertEquals(6, GameConfig.boolValid.length);
        for (int i = 0; i < 6; i++) {
            assertTrue(GameConfig.boolValid[i]);
        }
        assertNull(GameConfig.recommendUrl);
        // startAnims records each animation change seen while waiting, so 0, 1, 2 means the three
        // menu animations played in order and ended on 2, the one listReady waits for.
        assertEquals(Arrays.asList(0, 1, 2), startAnims);
        assertEquals(CGame.STATE_MENU, CGame.state);
    }

    @Test
    public void upAndDownWrapAtBothEndsAndTapsHighlightThenChoose() throws Exception {
        // Earlier tests leave the highlight anywhere, so down (-2) is pressed until it wraps round
        // to the top.
        while (menuIndex() != 0) {
            press(-2);
        }
        // Seven entries: the first six presses give indexes 1 to 6 and the seventh wraps to 0,
        // which is i % 7.
        for (int i = 1; i <= 7; i++) {
            press(-2);
            assertEquals(i % 7, menuIndex());
        }
        // Up (-1) from entry 0 wraps to the last entry, 6; key 50, the 2 key, also moves the
        // highlight up one.
        press(-1);
        assertEquals(6, menuIndex());
        press(50);
        assertEquals(5, menuIndex());
        // A first tap on the row taken as entry 3 (y = 3 * 30 + 25 = 115) only highlights it and
        // the state stays 0; a second tap on the same row opens the sound screen, state 4.
        tap(200, 3 * 30 + 25);
        assertEquals(3, menuIndex());
        assertEquals(0, menuState());
        tap(200, 3 * 30 + 25);
        assertEquals(4, menuState());
        // Back (-7) leaves the sub-screen and keeps the highlight on the entry that opened it.
        press(-7);
        assertEquals(0, menuState());
        assertEquals(3, menuIndex());
    }

    /**
     * MusicPlayer's private static player is read through reflection; null means no player is
     * held.
     */
    private static Player music() {
        return (Player) get(MusicPlayer.class, "player");
    }

    @Test
    public void soundScreenSetsTheSoundAndPlaysOrStopsTheMusic() throws Exception {
        choose(3);
        assertEquals(4, menuState());
        // The sound screen opens on option 0 when sound is on and on option 1 when it is off, and
        // moving the highlight already switches soundOn.
        assertEquals(CGame.soundOn ? 0 : 1, menuIndex());
        press(-1);
        assertTrue(CGame.soundOn);
        press(-2);
        assertFalse(CGame.soundOn);
        // Back on "on", a first confirm keeps the sound screen without starting music; a second
        // confirm returns to the list and starts the player.
        press(-1);
        press(-5);
        assertEquals(4, menuState());
        assertNull(music());
        press(-5);
        assertEquals(0, menuState());
        assertEquals(Player.STARTED, music().getState());

        // Highlighting "off" and confirming twice leaves the sound off and the player null.
        choose(3);
        press(-2);
        press(-5);
        press(-5);
        assertFalse(CGame.soundOn);
        assertNull(music());

        choose(3);
        press(-7);
        assertEquals(0, menuState());
        assertEquals(3, menuIndex());

        choose(3);
        // A tap at the bottom left (20, 220) turns the sound on, and one at the bottom right (380,
        // 220) turns it off, each returning straight to the list in one step.
        tap(20, 220);
        assertTrue(CGame.soundOn);
        assertEquals(0, menuState());
        assertEquals(Player.STARTED, music().getState());
        choose(3);
        tap(380, 220);
        assertFalse(CGame.soundOn);
        assertNull(music());
    }

    @Test
    public void helpIsWrappedIntoPagesThatStopAtEachEnd() throws Exception {
        choose(4);
        assertEquals(6, menuState());
        String[] pages = CGame.pages;
        for (int i = 0; i < pages.length; i++) {
            // Each wrapped line fits within 380 pixels of bold text, 20 fewer than the 400-pixel
            // width the emulator was started with.
            assertTrue(Fonts.FONT_BOLD.stringWidth(pages[i]) <= 380);
        }
        // Joining the lines gives back help text 0 minus its newlines, so wrapping removes no
        // other character.
        assertEquals(CGame.resourceTexts[0].replace("\n", ""), String.join("", pages));
        int pageCount = (Integer) get(MainMenu.class, "pageCount");
        // Seven lines per page, rounded up: 15 lines give (15 + 6) / 7 = 3 pages.
        assertEquals((pages.length + 6) / 7, pageCount);
        assertTrue(pageCount > 1);
        // On this screen menuIndex holds the page number. Left stays at 0 on the first page, and
        // pageCount + 1 presses of right stop on the last page instead of passing it.
        press(-3);
        assertEquals(0, menuIndex());
        for (int i = 0; i <= pageCount; i++) {
            press(-4);
        }
        assertEquals(pageCount - 1, menuIndex());
        press(-3);
        assertEquals(pageCount - 2, menuIndex());
        // Leaving help sets the wrapped lines to null and highlights entry 4.
        press(-7);
        assertEquals(0, menuState());
        assertEquals(4, menuIndex());
        assertNull(CGame.pages);
    }

    @Test
    public void aboutShowsTheHelpImage() throws Exception {
        choose(5);
        assertEquals(5, menuState());
        assertNotNull(MainMenu.helpImage);
        press(-7);
        assertEquals(0, menuState());
        assertEquals(5, menuIndex());
    }

    @Test
    public void moreGamesSaysThereIsNoPortalAndTheMenuGoesOn() throws Exception {
        // The more-games call prints its notice, so System.out is captured only around choose and
        // is restored in finally even if choose throws.
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        System.setOut(new PrintStream(said, true));
        try {
            choose(2);
        } finally {
            System.setOut(out);
        }
        assertTrue(said.toString().contains("no operator portal"));
        // The list stays open at entry 2, so a single down press reaches entry 3.
        assertEquals(0, menuState());
        press(-2);
        assertEquals(3, menuIndex());
    }

    @Test
    public void startAndContinueOpenTheArchiveInTheirMode() throws Exception {
        // Entry 0 opens the archive screen as state 1 in mode 0, and entry 1 opens it as state 3
        // in mode 1.
        choose(0);
        assertEquals(1, menuState());
        assertEquals(0, CArchive.mode);
        press(-7);
        assertEquals(0, menuState());
        choose(1);
        assertEquals(3, menuState());
        assertEquals(1, CArchive.mode);
        press(-7);
        assertEquals(0, menuState());
        assertEquals(1, menuIndex());
    }
}
