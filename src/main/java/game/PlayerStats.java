package game;

/**
 * The player in play and his record: stats (2, 3 hit points and their top; 4, 5 stamina and
 * top; 6 attack; 7 defence; 8 the sixth panel value; 11 skill points; 32 drop rate; 33
 * potential), the achievement records, skills and money.
 */
public final class PlayerStats extends Sprite {

    public short[] stats = new short[34];
    public short[] bonusStats = new short[34];
    /** Unlocked achievements, and those whose one-time grants are paid. */
    public boolean[] unlocked = new boolean[15];
    public boolean[] rewardPaid = new boolean[15];
    /** Achievement progress: 0 play time (ms), 1 best combo, 2 fastest clear (s), 4 greatest damage. */
    public int[] records = new int[5];
    public Skill[] members = new Skill[4];
    public int money;
    public short equipped;

    public PlayerStats() {
        stats[2] = stats[3] = 500;
        stats[4] = stats[5] = 100;
        stats[6] = 60;
        stats[7] = 10;
        for (int i = 0; i < members.length; i++) {
            members[i] = new Skill();
        }
        data[6] = CGame.SET_PLAYER;
        data[15] = data[16] = 1;
        margin = 0;
        setFlag(8);
        setFlag(16);
        reset();
    }

    /** Takes the attacker's timers[6] plus damage off the hit points; at 0 the game is over. */
    @Override
    public boolean onHit(Sprite attacker, int damage) {
        if (hasFlag(8192)) {
            return false;
        }
        stats[2] -= attacker.timers[6] + damage;
        if (stats[2] <= 0) {
            stats[2] = 0;
            CGame.setState(CGame.STATE_GAME_OVER);
        }
        return true;
    }

    /** A copy of stats with the item's bonuses added. */
    public short[] computeStats(GameItem item) {
        short[] result = new short[stats.length];
        short[] props = item.getProps();
        for (int i = 0; i < result.length; i++) {
            result[i] = (short) (stats[i] + props[i]);
        }
        return result;
    }

    public void addMoney(int amount) {
        money += amount;
    }

    public void unlock(byte skill) {
        CGame.skillData[skill] = 1;
    }

    public void equip(short id) {
        equipped = id;
    }
}
