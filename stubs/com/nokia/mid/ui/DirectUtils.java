/*
 * Stand-in for the phone maker's UI extension, which no package registry serves. The polygon is
 * filled for real: an alpha RGB image over its bounding box, set only inside the polygon, drawn
 * with MIDP's own blending.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
                int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    left = Math.min(left, xs[xOff + i]);
                    right = Math.max(right, xs[xOff + i]);
                    top = Math.min(top, ys[yOff + i]);
                    bottom = Math.max(bottom, ys[yOff + i]);
                }
                // only the part inside the clip is drawn
                left = Math.max(left, g.getClipX());
                top = Math.max(top, g.getClipY());
                right = Math.min(right, g.getClipX() + g.getClipWidth());
                bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
                int w = right - left;
                int h = bottom - top;
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] rgb = new int[w * h];
                for (int row = 0; row < h; row++) {
                    for (int col = 0; col < w; col++) {
                        if (inside(xs, xOff, ys, yOff, n, left + col + 0.5, top + row + 0.5)) {
                            rgb[row * w + col] = argb;
                        }
                    }
                }
                // drawn as an image, which blends; the emulator's drawRGB copies the pixels
                g.drawImage(Image.createRGBImage(rgb, w, h, true), left, top, Graphics.LEFT | Graphics.TOP);
            }
        };
    }

    /** Even-odd rule: a ray to the right crosses the edges an odd number of times. */
    private static boolean inside(int[] xs, int xOff, int[] ys, int yOff, int n, double px, double py) {
        boolean in = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = xs[xOff + i], yi = ys[yOff + i];
            double xj = xs[xOff + j], yj = ys[yOff + j];
            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                in = !in;
            }
        }
        return in;
    }
}
