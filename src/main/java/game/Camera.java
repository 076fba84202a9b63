package game;

/**
 * The screen layouts: each layout is a table of parts, each part {x, y, w, h} in world
 * coordinates. The world is not scrolled, so the offsets stay 0.
 */
public final class Camera {

    public static int offsetX = 0;
    public static int offsetY = 0;

    /** Layout of the achievement notice; part 1 is its panel. */
    public static final int LAYOUT_NOTICE = 30;

    private static final short[][][] layouts = new short[31][][];

    static {
        // 2, the status panel: item slots 0 to 38 in rows of 13, then the stat rows 39 to 50.
        short[][] status = new short[51][];
        for (int i = 0; i < 39; i++) {
            status[i] = new short[]{(short) (10 + i % 13 * 22), (short) (30 + i / 13 * 22), 20, 20};
        }
        for (int i = 39; i < 51; i++) {
            status[i] = new short[]{300, (short) (30 + (i - 39) * 16), 90, 14};
        }
        layouts[2] = status;
        // 21, part 4: the scrolling text box.
        layouts[21] = new short[][]{null, null, null, null, {20, 200, 360, 20}};
        // 28, parts 4 and 5: the charge screen's left and right soft-key areas.
        layouts[28] = new short[][]{null, null, null, null, {0, 200, 60, 40}, {340, 200, 60, 40}};
        layouts[LAYOUT_NOTICE] = new short[][]{null, {80, 4, 240, 44}};
    }

    public static short[] getRect(int layout, int part) {
        return layouts[layout][part];
    }
}
