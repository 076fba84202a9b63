/*
 * Stand-in for the phone maker's UI extension, which no package registry serves: the one call
 * the game makes.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /** Fills the polygon of n points (xs[xOff + i] + ..., ys[yOff + i]) in an ARGB colour. */
    void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb);
}
