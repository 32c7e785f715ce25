package com.mathworks.services;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * AWT-typed preferences kept by Prefs in its own types: a colour as an RGB integer,
 * a font as "F&lt;style&gt; &lt;size&gt; &lt;name&gt;" and a rectangle as "R&lt;x&gt; &lt;y&gt; &lt;width&gt; &lt;height&gt;".
 */
class PrefsAWT {

    private PrefsAWT() {
    }

    static Color getColorPref(String key) {
        return new Color(Prefs.getRGBColorPref(key));
    }

    static Color getColorPref(String key, Color defaultColor) {
        return Prefs.exists(key) ? new Color(Prefs.getRGBColorPref(key, defaultColor.getRGB())) : defaultColor;
    }

    static Font getFontPref(String key) {
        return getFontPref(key, toFont(Prefs.sDefaultFontStr));
    }

    static Font getFontPref(String key, Font defaultFont) {
        Prefs.FontString value = Prefs.getFontStringPref(key, null);
        return value == null ? defaultFont : toFont(value);
    }

    static Rectangle getRectanglePref(String key) {
        return getRectanglePref(key, new Rectangle());
    }

    static Rectangle getRectanglePref(String key, Rectangle defaultRect) {
        Prefs.RectString value = Prefs.getRectStringPref(key, null);
        if (value == null) {
            return defaultRect;
        }
        int[] n = numbers(value.toString(), 4);
        return new Rectangle(n[0], n[1], n[2], n[3]);
    }

    static void setColorPref(String key, Color color) {
        Prefs.setRGBColorPref(key, color.getRGB());
    }

    static void setFontPref(String key, Font font) {
        Prefs.setFontStringPref(key, new Prefs.FontString(
            "F" + font.getStyle() + " " + font.getSize() + " " + font.getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    static void setRectanglePref(String key, Rectangle r) {
        Prefs.setRectStringPref(key, new Prefs.RectString(
            "R" + r.x + " " + r.y + " " + r.width + " " + r.height)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Font toFont(Prefs.FontString value) {
        String data = value.toString();
        int[] n = numbers(data, 2);
        int nameStart = data.indexOf(' ', data.indexOf(' ') + 1) + 1;
        return new Font(data.substring(nameStart), n[0], n[1]);
    }

    // Reads the first count numbers that follow the type letter.
    private static int[] numbers(String data, int count) {
        StringTokenizer tokens = new StringTokenizer(data.substring(1), " "); //$NON-NLS-1$
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = Integer.parseInt(tokens.nextToken());
        }
        return result;
    }
}
