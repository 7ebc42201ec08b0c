/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that
 * draws on a MIDP Graphics, through an RGB image whose alpha the host blends.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        // The returned object implements only fillPolygon, while the Nokia DirectGraphics also
        // offers members such as drawPolygon, fillTriangle, drawPixels and drawImage.
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    minX = Math.min(minX, xPoints[xOffset + i]);
                    maxX = Math.max(maxX, xPoints[xOffset + i]);
                    minY = Math.min(minY, yPoints[yOffset + i]);
                    maxY = Math.max(maxY, yPoints[yOffset + i]);
                }
                int width = maxX - minX, height = maxY - minY;
                if (width <= 0 || height <= 0) {
                    return;
                }
                int[] rgb = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // even-odd rule, sampled at the pixel's centre
                        double px = minX + x + 0.5, py = minY + y + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                            double xi = xPoints[xOffset + i], yi = yPoints[yOffset + i];
                            double xj = xPoints[xOffset + j], yj = yPoints[yOffset + j];
                            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        rgb[y * width + x] = inside ? argbColor : 0;
                    }
                }
                g.drawImage(Image.createRGBImage(rgb, width, height, true), minX, minY, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
