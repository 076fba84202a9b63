package game;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite of the play screen. data holds its row: 3 state, 6 sprite set, 7 anim, 8 x, 9 y,
 * 15 direction (0 left, 1 right, 2 up, 3 down), 16 flip (0 drawn mirrored), 21 hit points,
 * 22 attack, 23 percent chance of state 8, 24 frames to wait before it chases. pos holds the
 * frame in the anim and the vertical offset. Flags: 8 and 16 can be hit, 8192 out of play and
 * hidden, 2048 marked.
 * <p>
 * The base sprite stands, takes hits and leaves play at 0 hit points (timers[2]); a hit costs
 * the attacker's timers[6] plus the damage given.
 */
public class Sprite {

    /** Frames per animation tick. */
    static final int TICK = 2;
    /** The step of a moveStep asked to move 0 px. */
    static final int WALK_STEP = 4;

    public short[] data = new short[25];
    public short[] timers = new short[15];
    public short[] pos = new short[2];
    public short facing;
    public short animFrame;
    public short prevState;
    public int stateDuration;
    /** Home. */
    public short x;
    public short y;
    /** Where the last step aimed, whether or not it was taken. */
    public short lastX;
    public short lastY;
    public int stuckCount;
    public short homeFacing;
    public int markCount;
    /** How far past its bounds the sprite may step. */
    protected int margin = 60;
    private short[] bounds;
    private int flags;
    private boolean animEnded;
    /** Hits taken, and hits taken when its current run of hurt states (4, 5) began. */
    private int hits;
    private int hitsAtHurt;
    /** As an attacker, its hit in the current combo. */
    int hitCount;

    public void reset() {
        timers = new short[15];
        facing = data[15];
        animFrame = data[16];
        timers[2] = data[21];
        timers[3] = timers[2];
        timers[6] = data[22];
        timers[14] = data[24];
        setState((short) 0);
    }

    public void render(Graphics g, int offsetX, int offsetY) {
        ResourceFile panel = getPanel();
        if (panel != null) {
            panel.drawFrame(g, data[7], pos[0], offsetX, offsetY, data[16] == 0);
            drawOverlay(g, offsetX, offsetY - 50);
        }
    }

    public void setState(short state) {
        prevState = data[3];
        data[3] = state;
        stateDuration = 0;
        updateLayout();
        updateFlip();
        updateFrame();
        timers[1] = (short) randomStep();
        if (state == 15) {
            // knocked: thrown up, then falls back with getVelocity
            pos[1] = -12;
        }
    }

    /** The area that moveStep keeps the sprite in, with its margin. */
    public void setBounds(short[] bounds) {
        this.bounds = bounds;
    }

    public boolean update() {
        if (!isFrozen()) {
            ++stateDuration;
            if (isFrameTick()) {
                advanceAnim();
                pos[1] += getVelocity();
            }
            switch (data[3]) {
                case 0:
                    break;
                case 2:
                    updateChase();
                    break;
                case 100:
                    updateReturn();
                    break;
                default:
                    // hurt, knocked, held or attacking: stands again once the anim is done
                    if (isDone()) {
                        setState((short) 0);
                    }
                    break;
            }
        }
        return false;
    }

    public boolean onHit(Sprite attacker, int damage) {
        if (hasFlag(8192)) {
            return false;
        }
        timers[2] -= attacker.timers[6] + damage;
        if (timers[2] <= 0) {
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);
        }
        return true;
    }

    /** Hits by the player: counts the hits of each run of hurt states for getHits and getMaxHits. */
    final boolean takeHit(Sprite attacker, int damage) {
        if (data[3] != 4 && data[3] != 5) {
            hitsAtHurt = hits;
        }
        if (!onHit(attacker, damage)) {
            return false;
        }
        hits++;
        return true;
    }

    /** Sprites collide by their frames' boxes: no pixel mask. */
    public byte[][] getCollisionMask() {
        return null;
    }

    /** Hittable, in play, and neither held (state 25) nor knocked down (15). */
    public boolean canBeAttacked() {
        return hasFlag(16) && hasFlag(8) && !hasFlag(8192) && data[3] != 25 && data[3] != 15;
    }

    /** A sprite that does not chase stands. */
    public void updateChase() {
        setState((short) 0);
    }

    /** Anim by state: 0 standing, 1 hurt or held, 2 attacking. */
    public void updateFrame() {
        setFrame((short) (data[3] == 0 ? 0 : data[3] == 3 ? 2 : 1));
    }

    /** A sprite with no way home is put back there. */
    public void updateReturn() {
        data[8] = x;
        data[9] = y;
        setState((short) 0);
    }

    public void setFrame(short anim) {
        data[7] = anim;
        pos[0] = 0;
        animEnded = false;
    }

    public void setFacing(short dir) {
        facing = dir;
    }

    /** The frame variant for a direction: its own for left and right, the current one otherwise. */
    public short frameFor(short dir) {
        return dir < 2 ? dir : animFrame;
    }

    /** Moves along where it faces. */
    public void updateLayout() {
        data[15] = facing;
    }

    public void updateFlip() {
        data[16] = facing < 2 ? facing : animFrame;
    }

    public ResourceFile getPanel() {
        return CGame.spriteSets[data[6]];
    }

    /** The hit-point bar, centred on x. */
    public void drawOverlay(Graphics g, int x, int y) {
        if (timers[3] > 0) {
            g.setColor(0xffffff);
            g.drawRect(x - 15, y, 30, 4);
            g.setColor(0xe03020);
            g.fillRect(x - 14, y + 1, Math.max(0, timers[2]) * 29 / timers[3], 3);
        }
    }

    /** Out of play, or waiting out timers[14] in state 0, after which it chases. */
    public boolean isFrozen() {
        if (hasFlag(8192)) {
            return true;
        }
        if (data[3] == 0 && timers[14] > 0) {
            if (--timers[14] == 0) {
                setState((short) 2);
            }
            return true;
        }
        return false;
    }

    public boolean isFrameTick() {
        return stateDuration % TICK == 0;
    }

    /** Next frame; on the last one the anim is done. */
    public void advanceAnim() {
        ResourceFile panel = getPanel();
        if (panel != null && pos[0] + 1 < panel.getFrameCount(data[7])) {
            pos[0]++;
        } else {
            animEnded = true;
        }
    }

    /** On the last frame of the anim. */
    public boolean isAnimDone() {
        ResourceFile panel = getPanel();
        return panel == null || pos[0] + 1 >= panel.getFrameCount(data[7]);
    }

    /** The last frame has been shown for a tick. */
    public boolean isDone() {
        return animEnded;
    }

    /**
     * Steps dx (left, right) or dy (up, down) in direction dir; a step of 0 takes WALK_STEP. False
     * where the bounds and the margin stop it.
     */
    public boolean moveStep(int dir, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            dx = dy = WALK_STEP;
        }
        int nx = data[8] + (dir == 0 ? -dx : dir == 1 ? dx : 0);
        int ny = data[9] + (dir == 2 ? -dy : dir == 3 ? dy : 0);
        lastX = (short) nx;
        lastY = (short) ny;
        short[] b = bounds != null ? bounds : CGame.bounds;
        if (nx < b[0] - margin || nx > b[2] + margin || ny < b[1] - margin || ny > b[3] + margin) {
            return false;
        }
        data[8] = (short) nx;
        data[9] = (short) ny;
        return true;
    }

    /** The union of the current frame's boxes, {l, t, r, b} in the world. */
    public short[] getBounds() {
        short[] box = getHitBox();
        ResourceFile panel = getPanel();
        for (int i = 1; panel != null && i < panel.getBoxCount(data[7], pos[0]); i++) {
            short[] other = toWorld(panel.getBox(data[7], pos[0], i, data[16] == 0));
            box[0] = (short) Math.min(box[0], other[0]);
            box[1] = (short) Math.min(box[1], other[1]);
            box[2] = (short) Math.max(box[2], other[2]);
            box[3] = (short) Math.max(box[3], other[3]);
        }
        return box;
    }

    /** The current frame's first box, {l, t, r, b} in the world; empty where there is none. */
    public short[] getHitBox() {
        ResourceFile panel = getPanel();
        if (panel == null || panel.getBoxCount(data[7], pos[0]) == 0) {
            return new short[]{data[8], data[9], data[8], data[9]};
        }
        return toWorld(panel.getBox(data[7], pos[0], 0, data[16] == 0));
    }

    private short[] toWorld(short[] box) {
        int top = data[9] + pos[1];
        return new short[]{(short) (data[8] + box[0]), (short) (top + box[1]), (short) (data[8] + box[2]), (short) (top + box[3])};
    }

    /** Rows close enough to touch. */
    public boolean isInRange(Sprite other) {
        return Math.abs(data[9] - other.data[9]) <= 10;
    }

    /** The direction that something at x1 faces to look at x2. */
    public short facingToward(short x1, short x2) {
        return (short) (x2 < x1 ? 0 : 1);
    }

    /** A new step size, 2 to 5 px. */
    public int randomStep() {
        return 2 + GfxUtil.random.nextInt(4);
    }

    /** Falls back towards the ground (vertical offset 0) up to 4 px a tick. */
    public int getVelocity() {
        return pos[1] < 0 ? Math.min(-pos[1], 4) : 0;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    public int getHitCount() {
        return hitCount;
    }

    public int getHits() {
        return hits;
    }

    /** The hits it had taken when its current run of hurt states began; it takes three more. */
    public int getMaxHits() {
        return hitsAtHurt;
    }
}
