/*
 * Shared drawing and utility helpers: image and resource loading, random chance, rectangle tests,
 * translucent fills through the Nokia DirectGraphics API, and text drawing with an outline,
 * wrapping and clipping. wrapText feeds drawWrappedText, and both draw through drawText in the one
 * game font.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectUtils;

public final class GfxUtil {

    static final Random random = new Random();

    /** Loads /name.png; null when there is no such image. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            System.out.println("no image " + name);
            return null;
        }
    }

    public static Image loadImage(String name, Image cached) {
        return cached != null ? cached : loadImage(name);
    }

    public static InputStream openResource(String path) {
        return GfxUtil.class.getResourceAsStream(path);
    }

    /** True n times in outOf. */
    public static boolean chance(int n, int outOf) {
        // nextInt gives 0 to outOf - 1, so chance(1, 4) is true a quarter of the time; outOf must
        // be positive.
        return random.nextInt(outOf) < n;
    }

    /** Rects are {left, top, right, bottom}. */
    public static boolean rectsIntersect(short[] a, short[] b) {
        // Strict: rects that only share an edge, a right of 50 against a left of 50, do not meet.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean isInside(int x, int y, int left, int top, int right, int bottom) {
        // Left and top are inclusive, right and bottom exclusive.
        return x >= left && x < right && y >= top && y < bottom;
    }

    public static boolean isInside(int x, int y, short[] rect) {
        return isInside(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        // The colour's top byte is alpha, so 0xc0202020 fills dark grey at about three quarters
        // opacity.
        DirectUtils.getDirectGraphics(g).fillPolygon(new int[]{x, x + w, x + w, x}, 0,
                new int[]{y, y, y + h, y + h}, 0, 4, argb);
    }

    /** Draws s in FONT_BOLD; outline is the colour of a 1 px border, -1 for none. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        Font font = Fonts.FONT_BOLD;
        g.setFont(font);
        // drawString rejects VCENTER, so it becomes TOP with y raised by half the font height,
        // which centres the text on y.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        if (outline != -1) {
            g.setColor(outline);
            // Four copies offset by 1 px form the border; the text itself is drawn last, on top of
            // them.
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Breaks s into lines no wider than width, at any character and at each '\n'. */
    public static String[] wrapText(String s, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                lines.addElement(s.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(s, start, i + 1 - start) > width) {
                lines.addElement(s.substring(start, i));
                start = i;
            }
        }
        // A trailing '\n' adds no empty line, and an empty s gives no lines at all.
        if (start < s.length()) {
            lines.addElement(s.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Draws s wrapped to the width of rect {_, x, y, w, h}, its lines from y down, clipped to the
     * rect. Returns the height of all the lines.
     */
    public static int drawWrappedText(Graphics g, String s, int y, short[] rect, int anchor, int color) {
        String[] lines = wrapText(s, Fonts.FONT_BOLD, rect[3]);
        int lineHeight = Fonts.FONT_BOLD.getHeight();
        // HCENTER or RIGHT in the anchor puts x at the rect's centre or right edge; otherwise x is
        // its left edge.
        int x = (anchor & Graphics.HCENTER) != 0 ? rect[1] + rect[3] / 2
                : (anchor & Graphics.RIGHT) != 0 ? rect[1] + rect[3] : rect[1];
        // The caller's clip is saved and restored, so the rect's clip does not leak out.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(rect[1], rect[2], rect[3], rect[4]);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], x, y + i * lineHeight, anchor, color, -1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        // For example, 3 lines in a 20 px font return 60, the full height even when clipping hides
        // some of them.
        return lines.length * lineHeight;
    }
}
