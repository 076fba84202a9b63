/*
 * Owns the game loop and its state machine, and holds the static data the game's parts share: the
 * player, the screen's sprites, skills, images and input. A thread runs run, which each frame
 * updates KeyState and the current state under the canvas's lock, repaints, then sleeps out the
 * rest of 66 ms; pointer taps take the same lock, so they fall between updates. setState switches
 * states and loads each one's assets. switchScreen builds a screen's sprites from Stage and enters
 * play, which updatePlay drives until no chaser is left in play, the player's hit points run out
 * or back is pressed.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/** The game canvas: its loop, its states and the state that the game's parts share. */
public final class CGame extends Canvas implements Runnable {

    public static final byte STATE_MENU = 1;
    public static final byte STATE_STORY = 2;
    public static final byte STATE_PLAY = 4;
    public static final byte STATE_GAME_OVER = 5;
    public static final byte STATE_CHARGE = 19;

    /** The sprite sets of /bin/res.bin. */
    public static final short SET_MENU = 0;
    public static final short SET_PLAYER = 1;
    public static final short SET_CHASER = 2;
    public static final short SET_ENEMY = 3;
    public static final short SET_PICKUP = 4;
    public static final short SET_ICONS = 5;

    /**
     * About 15 frames a second; run sleeps each frame out to this length.
     */
    static final int FRAME_MS = 66;
    /**
     * Hits no more than this far apart extend the combo count in attack.
     */
    static final int COMBO_MS = 1000;

    public static byte state;
    public static byte prevState;
    public static boolean running;
    public static boolean soundOn;
    public static boolean debugBuild = false;

    public static PlayerStats player;

    public static ResourceSlot[] resourceSlots = new ResourceSlot[16];
    public static ResourceFile[] spriteSets = new ResourceFile[6];
    public static ResourceFile[] avatars = new ResourceFile[6];
    public static int avatarIndex = SET_ICONS;

    static Sprite[] sprites = new Sprite[0];
    public static int spriteCount;
    /**
     * Maps update and draw order to indexes of sprites; switchScreen sets it to 0, 1, 2 and so on.
     */
    public static int[] spriteIds = new int[0];
    /** The visible world: left, top, right, bottom. */
    public static short[] bounds = {0, 110, 400, 230};
    /**
     * Index into Stage.SCREENS of the screen in play; CArchive saves it as a slot's first byte.
     */
    static int screen;

    public static Image dialogCover;
    public static Image digitImage;
    public static Image imgMusic;
    public static Image musicBackground;
    public static Image sliderImage;
    public static String musicTitle = "背景音乐";
    public static int textColor = 0xffffff;
    public static String[] pages;
    /** resourceTexts[0] is the help text. */
    public static String[] resourceTexts = new String[1];

    public static short[] skillData = new short[8];
    public static byte[] skillFlags = new byte[8];

    /**
     * screenStart times the clear, lastTick the play time and the shake's alternation, lastHit the
     * combo window.
     */
    private static long screenStart;
    private static long lastTick;
    private static long lastHit;
    private static int shake;
    private static long shakeUntil;
    private int tapKeys;

    public CGame() {
        setFullScreenMode(true);
        ResourceFile.slots = resourceSlots;
        digitImage = GfxUtil.loadImage("digits");
        imgMusic = GfxUtil.loadImage("music");
        musicBackground = GfxUtil.loadImage("musicBg");
        sliderImage = GfxUtil.loadImage("slider");
        resourceTexts[0] = readText("/help.txt");
        new GameConfig();
        ResourceFile.load("/bin/res.bin", new int[]{avatarIndex}, avatars, resourceSlots);
        resetGame();
        // Set before CMIDlet starts the thread; if it were false, run would exit at once and end
        // the MIDlet.
        running = true;
        setState(STATE_MENU);
    }

    private static String readText(String path) {
        try {
            InputStream in = GfxUtil.openResource(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads to end of stream, then decodes the whole as UTF-8, so multi-byte characters
            // are never split.
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The same lock pointerPressed takes, so a tap never lands in the middle of an update.
            synchronized (this) {
                KeyState.update();
                update();
            }
            repaint();
            serviceRepaints();
            // A 20 ms update leaves 46 ms of sleep; an update over 66 ms still sleeps 1 ms so
            // other threads get a turn.
            long wait = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Reached when running goes false or the thread is interrupted.
        MusicPlayer.stop();
        CMIDlet.instance.notifyDestroyed();
    }

    public static void setState(byte s) {
        // prevState lets paint draw the interrupted screen beneath the charge screen.
        prevState = state;
        state = s;
        // Entering the menu or story reloads its assets every time, even when already in that
        // state.
        if (s == STATE_MENU) {
            MainMenu.load();
            MainMenu.resetSelection();
        } else if (s == STATE_STORY) {
            MainMenu.resetStory();
            MainMenu.loadStoryAssets();
        }
    }

    private void update() {
        switch (state) {
            case STATE_MENU:
                MainMenu.updateMenu();
                break;
            case STATE_STORY:
                MainMenu.updateStory();
                break;
            case STATE_PLAY:
                updatePlay();
                break;
            case STATE_GAME_OVER:
                if (KeyState.isPressed(0x50000)) {
                    setState(STATE_MENU);
                }
                break;
            case STATE_CHARGE:
                GameConfig.checkSendResult();
                break;
            default:
                break;
        }
    }

    private static void updatePlay() {
        long now = System.currentTimeMillis();
        // Play time grows by the ms since the last play frame; switchScreen resets lastTick, so a
        // screen's first frame counts from its start.
        Achievements.updateProgress((byte) 0, (int) (now - lastTick));
        lastTick = now;
        // Back saves to the current slot before going to the menu.
        if (KeyState.isPressed(0x20000)) {
            CArchive.save();
            setState(STATE_MENU);
            return;
        }
        // Stage.timer counts frames down; at 0 the player gets back flag 8192's opposite: the flag
        // that skips drawing, control and hits is cleared.
        if (Stage.timer > 0 && --Stage.timer == 0) {
            player.clearFlag(8192);
            player.setFlag(16);
            player.setFlag(8);
        }
        player.update();
        // No control while data[3] is 25 or flag 8192 is set.
        if (player.data[3] != 25 && !player.hasFlag(8192)) {
            int[] masks = {0x4, 0x8, 0x1, 0x2};
            for (short dir = 0; dir < 4; dir++) {
                if (KeyState.isHeld(masks[dir])) {
                    // Only the first two directions (masks 0x4 and 0x8) turn the player; every
                    // held direction moves him in the same frame, so two held keys move
                    // diagonally.
                    if (dir < 2) {
                        player.setFacing(dir);
                        player.updateFlip();
                    }
                    player.moveStep(dir, 4, 3);
                }
            }
            if (KeyState.isPressed(0x40000)) {
                attack(now);
            }
        }
        boolean cleared = true;
        // The state check stops the loop as soon as an update leaves play, as PlayerStats.onHit
        // does at 0 hit points.
        for (int i = 0; i < spriteCount && state == STATE_PLAY; i++) {
            Sprite s = getSprite(spriteIds[i]);
            s.update();
            // Cleared only when no Chaser is left without flag 8192; a screen with no chasers
            // clears on its first frame.
            if (s instanceof Chaser && !s.hasFlag(8192)) {
                cleared = false;
            }
        }
        if (cleared && state == STATE_PLAY) {
            // Clear time in whole seconds: 12,345 ms gives 12.
            Achievements.updateProgress((byte) 2, (int) ((now - screenStart) / 1000));
            if (screen + 1 < Stage.SCREENS.length) {
                switchScreen(screen + 1);
            } else {
                setState(STATE_MENU);
            }
        }
    }

    /** The player's blow: each sprite whose hit box meets his attack box is hit. */
    private static void attack(long now) {
        player.setState((short) 3);
        short[] reach = player.getBounds();
        int damage = player.stats[6];
        for (int i = 0; i < spriteCount; i++) {
            Sprite s = getSprite(spriteIds[i]);
            if (!s.hasFlag(8192) && s.canBeAttacked() && s.isInRange(player) && GfxUtil.rectsIntersect(reach, s.getHitBox())) {
                // A hit within COMBO_MS of the previous one raises the count, otherwise it
                // restarts: hits at 0, 800 and 1900 ms give 1, 2, 1. Two sprites struck by one
                // blow share now, so they count 1 then 2.
                player.hitCount = now - lastHit <= COMBO_MS ? player.hitCount + 1 : 1;
                lastHit = now;
                s.takeHit(player, damage);
                Achievements.updateProgress((byte) 1, player.hitCount);
                Achievements.updateProgress((byte) 4, damage);
            }
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, 400, 240);
        // The charge screen is an overlay: the state it interrupted is drawn beneath its banner
        // and soft-key labels.
        paintState(g, state == STATE_CHARGE ? prevState : state);
        if (state == STATE_CHARGE) {
            MenuRenderer.drawBanner(g, "短信支付");
            paintHud(g);
        }
    }

    private static void paintState(Graphics g, byte s) {
        switch (s) {
            case STATE_MENU:
                MainMenu.render(g);
                break;
            case STATE_STORY:
                MainMenu.renderStory(g);
                break;
            case STATE_PLAY:
            case STATE_GAME_OVER:
                paintPlay(g);
                if (s == STATE_GAME_OVER) {
                    MenuRenderer.drawBanner(g, "游戏结束");
                }
                break;
            default:
                paintBackground(g, 0);
                break;
        }
    }

    private static void paintPlay(Graphics g) {
        // While shaking, the offset flips between +shake and -shake as lastTick crosses each 66 ms
        // step, about once a frame; otherwise it is 0.
        int dx = System.currentTimeMillis() < shakeUntil ? ((lastTick / FRAME_MS & 1) == 0 ? shake : -shake) : 0;
        g.translate(dx, 0);
        paintBackground(g, 0x305030);
        for (int i = 0; i < spriteCount; i++) {
            Sprite s = getSprite(spriteIds[i]);
            if (!s.hasFlag(8192)) {
                // Sprites in play are drawn in spriteIds order and the player after them, so he is
                // on top; pos[1] shifts the drawn y.
                s.render(g, s.data[8] - Camera.offsetX, s.data[9] + s.pos[1] - Camera.offsetY);
            }
        }
        if (!player.hasFlag(8192)) {
            player.render(g, player.data[8] - Camera.offsetX, player.data[9] + player.pos[1] - Camera.offsetY);
        }
        // Undone before the HUD, so the text stays still while the world shakes; the achievement
        // notice is painted last, over everything.
        g.translate(-dx, 0);
        GfxUtil.drawText(g, "HP " + player.stats[2] + "/" + player.stats[3], 4, 4, Graphics.LEFT | Graphics.TOP, 0xffffff, 0);
        GfxUtil.drawText(g, "返回", 396, 236, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
        AchievementNotifier.paint(g);
    }

    public void keyPressed(int keyCode) {
        int mask = toMask(keyCode);
        // The press is recorded with push, and its bit stays in heldKeys until keyReleased clears
        // it.
        KeyState.push(mask);
        KeyState.heldKeys |= mask;
    }

    public void keyReleased(int keyCode) {
        KeyState.heldKeys &= ~toMask(keyCode);
    }

    /** The phone's codes (up -1 ... right soft -7) as the game's, digits and game codes as they are. */
    private static int toMask(int keyCode) {
        // For example, -3 becomes 3, -7 becomes 77 and 53 stays 53.
        return KeyState.keyCodeToMask(keyCode >= 0 ? keyCode : keyCode == -7 ? 77 : -keyCode);
    }

    /** Taps are taken between frames, never in the middle of an update. */
    public synchronized void pointerPressed(int x, int y) {
        // A snapshot, so that only bits the tap handler newly sets go into tapKeys: with 0x1 held
        // and a tap setting 0x10, just 0x10 is added, and release leaves 0x1 held.
        int held = KeyState.heldKeys;
        if (state == STATE_MENU) {
            MainMenu.onPointerPressed(this, x, y);
        } else if (state == STATE_CHARGE) {
            GameConfig.pointerPressed(this, x, y);
        }
        tapKeys |= KeyState.heldKeys & ~held;
    }

    public void pointerReleased(int x, int y) {
        KeyState.heldKeys &= ~tapKeys;
        tapKeys = 0;
    }

    /** A new player, an empty inventory and no sprites. */
    public static void resetGame() {
        player = new PlayerStats();
        MainMenu.itemCountTable.clear();
        sprites = new Sprite[0];
        spriteIds = new int[0];
        spriteCount = 0;
    }

    /** Leaves the menu and starts screen n of Stage. */
    public static void switchScreen(int n) {
        // Menu assets are released before the play sprite sets load.
        MainMenu.release();
        ResourceFile.load("/bin/res.bin", new int[]{SET_PLAYER, SET_CHASER, SET_ENEMY, SET_PICKUP}, spriteSets, resourceSlots);
        screen = n;
        // n must be below Stage.SCREENS.length; updatePlay checks this before moving to the next
        // screen.
        short[][] rows = Stage.SCREENS[n];
        Sprite[] loaded = new Sprite[rows.length];
        int[] ids = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Column 0 of each row picks the class; the columns after it fill data at the indices
            // Stage.FIELDS lists, in order.
            Sprite s = rows[i][0] == Stage.CHASER ? new Chaser() : rows[i][0] == Stage.ENEMY ? (Sprite) new Enemy() : new Pickup();
            for (int f = 0; f < Stage.FIELDS.length; f++) {
                s.data[Stage.FIELDS[f]] = rows[i][f + 1];
            }
            // Indices 15 and 16 both take the row's facing and homeFacing keeps it; x and y start
            // at data[8] and data[9].
            s.data[16] = s.data[15];
            s.x = s.data[8];
            s.y = s.data[9];
            s.homeFacing = s.data[15];
            s.setBounds(bounds);
            s.setFlag(8);
            s.setFlag(16);
            s.reset();
            loaded[i] = s;
            ids[i] = i;
        }
        sprites = loaded;
        spriteIds = ids;
        spriteCount = rows.length;
        // The player starts each screen at 80, 170.
        player.data[8] = 80;
        player.data[9] = 170;
        player.reset();
        // Starting both clocks here makes the clear time and the first play-time delta count from
        // this screen's start.
        screenStart = lastTick = System.currentTimeMillis();
        setState(STATE_PLAY);
    }

    public static Sprite getSprite(int id) {
        return sprites[id];
    }

    public static boolean isEmulator() {
        String platform = System.getProperty("microedition.platform");
        // Case-insensitive match; a null property gives false.
        return platform != null && platform.toLowerCase().indexOf("emulator") >= 0;
    }

    /** Ends the loop, and with it the MIDlet. */
    public static void destroyGame() {
        running = false;
    }

    public static void paintBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 400, 240);
    }

    /** The soft-key labels. */
    public static void paintHud(Graphics g) {
        GfxUtil.drawText(g, "确定", 4, 236, Graphics.LEFT | Graphics.BOTTOM, 0xffffff, 0);
        GfxUtil.drawText(g, "返回", 396, 236, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, 0);
    }

    public static void playEffect(int sound, int ms) {
        if (soundOn) {
            try {
                // Note 72 + sound at volume 60 of 100, only when sound is on; a failure is printed
                // and play goes on.
                Manager.playTone(72 + sound, ms, 60);
            } catch (Exception e) {
                System.out.println("no sound: " + e);
            }
        }
    }

    /** Shakes the play screen px to each side for ms. */
    public static void showFeedback(int px, int ms) {
        shake = px;
        // paintPlay reads these, offsetting the world until this time passes.
        shakeUntil = System.currentTimeMillis() + ms;
    }
}
