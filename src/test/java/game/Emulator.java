package game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless host once per JVM, and plays it like a player. */
final class Emulator {

    static CGame game;
    /** The menu animations seen while the game started, each once in the order played. */
    static java.util.List<Integer> startAnims = new java.util.ArrayList<>();

    static CGame start() throws Exception {
        if (game == null) {
            Headless.main(new String[]{"--resizableDevice", "400", "240", "--rms", "memory",
                    "--appclassloader", "system", "game.CMIDlet"});
            waitFor(() -> Display.getDisplay(CMIDlet.instance).getCurrent() != null);
            game = (CGame) Display.getDisplay(CMIDlet.instance).getCurrent();
            waitFor(() -> {
                Animator a = (Animator) get(MainMenu.class, "animator");
                if (a != null && (startAnims.isEmpty() || startAnims.get(startAnims.size() - 1) != a.current)) {
                    startAnims.add(a.current);
                }
                return listReady();
            });
        }
        return game;
    }

    private static boolean listReady() {
        Animator a = (Animator) get(MainMenu.class, "animator");
        return menuState() == 0 && a != null && a.current == 2 && !(Boolean) get(MainMenu.class, "bIdle");
    }

    /** Back to the main list, as the game returns to it, once it takes keys. */
    static void toList() throws InterruptedException {
        synchronized (game) {
            CGame.setState(CGame.STATE_MENU);
        }
        waitFor(Emulator::listReady);
    }

    /** Presses and lets go of a key after a few frames. */
    static void press(int keyCode) throws InterruptedException {
        game.keyPressed(keyCode);
        frames(2);
        game.keyReleased(keyCode);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException {
        game.pointerPressed(x, y);
        frames(2);
        game.pointerReleased(x, y);
        frames(2);
    }

    /** Waits n frames, and for the update under way to end. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * CGame.FRAME_MS + 20);
        synchronized (game) {
            game.notifyAll();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    static int menuState() {
        return ((Number) get(MainMenu.class, "state")).intValue();
    }

    static int menuIndex() {
        return ((Number) get(MainMenu.class, "itemIndex")).intValue();
    }

    /** Chooses main-list entry i from the top of the list. */
    static void choose(int i) throws InterruptedException {
        for (int n = 0; n < 7 && menuIndex() != i; n++) {
            press(-2);
        }
        if (menuState() != 0 || menuIndex() != i) {
            throw new AssertionError("not on the list at entry " + i + ": state " + menuState() + " index " + menuIndex() + " game " + CGame.state);
        }
        press(-5);
    }

    static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
