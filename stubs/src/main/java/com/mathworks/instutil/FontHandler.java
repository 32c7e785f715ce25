/*
 * Stand-in for the maker's com.mathworks.instutil.FontHandler (not served by any registry):
 * scales sizes laid out for a 12-point font to the font the installer shows its texts in.
 */
package com.mathworks.instutil;

import java.awt.Font;

public class FontHandler {
    private static final int BASE_POINT_SIZE = 12;

    private final Font fFont;

    public FontHandler(Font font) {
        fFont = font;
    }

    /**
     * @param size a size in pixels laid out for a 12-point font
     * @return size scaled to this handler's font
     */
    public int getSize(int size) {
        return Math.round(size * fFont.getSize2D() / BASE_POINT_SIZE);
    }
}
