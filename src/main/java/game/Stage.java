package game;

/** The screens as plain data, and the timer that keeps the player out of play. */
public final class Stage {

    public static final short CHASER = 0;
    public static final short ENEMY = 1;
    public static final short PICKUP = 2;

    /** Frames the player stays out of play before he is back. */
    public static int timer = 0;

    /** The data index of each value of a row after its class. */
    static final int[] FIELDS = {6, 8, 9, 15, 21, 22, 23, 24};

    /** Per screen, each sprite: class, set, x, y, direction, hit points, attack, chance of state 8, wait. */
    static final short[][][] SCREENS = {
        {
            {CHASER, CGame.SET_CHASER, 330, 170, 0, 300, 50, 10, 0},
            {CHASER, CGame.SET_CHASER, 380, 140, 0, 300, 50, 10, 45},
            {CHASER, CGame.SET_CHASER, 20, 200, 1, 300, 50, 10, 90},
            {ENEMY, CGame.SET_ENEMY, 200, 130, 0, 400, 0, 0, 0},
            {PICKUP, CGame.SET_PICKUP, 120, 215, 1, 200, 0, 0, 0},
        },
        {
            {CHASER, CGame.SET_CHASER, 350, 150, 0, 400, 60, 20, 0},
            {CHASER, CGame.SET_CHASER, 30, 190, 1, 400, 60, 20, 30},
        },
    };
}
