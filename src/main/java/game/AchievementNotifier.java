package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The notice of an unlocked achievement: slides in, stays about two seconds, then goes. */
public final class AchievementNotifier {

    static final int HOLD_MS = 2000;

    private static final Vector queue = new Vector();
    private static int current = -1;
    private static boolean sliding;
    private static long shownAt;

    public static void show(byte id) {
        queue.addElement(new Byte(id));
    }

    /** Paints the notice in front, if there is one. */
    public static void paint(Graphics g) {
        if (current == -1) {
            if (queue.isEmpty()) {
                return;
            }
            current = ((Byte) queue.elementAt(0)).byteValue();
            queue.removeElementAt(0);
            sliding = true;
        }
        if (sliding) {
            if (MenuRenderer.updateSlide(g, Camera.LAYOUT_NOTICE, 1, 0, 0, 10)) {
                sliding = false;
                shownAt = System.currentTimeMillis();
            }
        } else {
            drawAt(g, Camera.LAYOUT_NOTICE, 0, 0);
            if (System.currentTimeMillis() - shownAt >= HOLD_MS) {
                current = -1;
            }
        }
    }

    /** Draws the panel of the layout moved by x, y, with the title and the reward. */
    public static void drawAt(Graphics g, int layout, int x, int y) {
        short[] r = Camera.getRect(layout, 1);
        GfxUtil.fillTranslucentRect(g, r[0] + x, r[1] + y, r[2], r[3], 0xc0202020);
        g.setColor(0xabe53c);
        g.drawRect(r[0] + x, r[1] + y, r[2] - 1, r[3] - 1);
        byte id = (byte) current;
        GfxUtil.drawText(g, Achievements.getStatusLabel(id), r[0] + x + r[2] / 2, r[1] + y + 2, Graphics.HCENTER | Graphics.TOP, 0xffcc77, -1);
        GfxUtil.drawText(g, Achievements.getRewardText(id), r[0] + x + r[2] / 2, r[1] + y + r[3] - 2, Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, -1);
    }
}
