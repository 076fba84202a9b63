package game;

import javax.microedition.lcdui.Graphics;

/** Plays one animation of a sprite set, a frame per update; the last frame holds. */
public final class Animator {

    private final ResourceFile file;
    public int current;
    public int frame;
    public int anchorX;
    public int anchorY;

    public Animator(ResourceFile file) {
        this.file = file;
    }

    public void setAnim(int anim) {
        current = anim;
        frame = 0;
    }

    public void update() {
        if (frame + 1 < file.getFrameCount(current)) {
            frame++;
        }
    }

    public void render(Graphics g) {
        file.drawFrame(g, current, frame, anchorX, anchorY, false);
    }

    public void setAnchorX(int x) {
        anchorX = x;
    }

    public void setAnchorY(int y) {
        anchorY = y;
    }

    /** True when the current frame carries key k. */
    public boolean checkKey(int k) {
        return file.getKey(current, frame) == k;
    }
}
