package game;

/** A sprite of the screen that chasers knock down (state 15); it stands, takes hits and leaves play at 0 hit points. */
public final class Enemy extends Sprite {
}
