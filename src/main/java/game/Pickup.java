package game;

/** A sprite of the screen that chasers only damage; it leaves play at 0 hit points. */
public final class Pickup extends Sprite {
}
