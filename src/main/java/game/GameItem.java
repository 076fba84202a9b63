package game;

/** An item: counts are its type, id and quantity; props its bonuses by stat index. */
public final class GameItem {

    /** The items the game hands out: type, id, icon (an anim of the icon set), stat, bonus. */
    private static final short[][] TABLE = {
        {0, 75, 0, 7, 20},
        {0, 79, 1, 32, 5},
        {0, 80, 2, 6, 10},
        {1, 42, 3, 33, 1},
    };

    public short[] counts = new short[3];
    public short[] props = new short[34];
    private int icon = -1;

    public static GameItem createItem(short type, short id) {
        GameItem item = new GameItem();
        item.counts[0] = type;
        item.counts[1] = id;
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][0] == type && TABLE[i][1] == id) {
                item.icon = TABLE[i][2];
                item.props[TABLE[i][3]] = TABLE[i][4];
            }
        }
        return item;
    }

    public static boolean isSameItem(GameItem a, GameItem b) {
        return a.counts[0] == b.counts[0] && a.counts[1] == b.counts[1];
    }

    public int getId() {
        return counts[1];
    }

    public short[] getProps() {
        return props;
    }

    /** The anim of the icon set that draws it; -1 for none. */
    public int getIcon() {
        return icon;
    }
}
