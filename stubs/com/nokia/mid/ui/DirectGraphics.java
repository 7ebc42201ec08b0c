/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member
 * this game calls.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    /**
     * Fills the polygon whose points are xPoints[xOffset + i], yPoints[yOffset + i] with an ARGB
     * colour, its alpha blended over what is already drawn.
     */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
