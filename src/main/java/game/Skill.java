package game;

/** One of the player's four skills: the frames until it can be used again, and its charge. */
public final class Skill {

    public int cooldown;
    public int charge;

    public void setCooldown(int frames) {
        cooldown = frames;
    }

    public void setCharge(int value) {
        charge = value;
    }
}
