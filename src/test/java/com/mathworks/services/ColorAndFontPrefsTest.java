package com.mathworks.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ColorAndFontPrefsTest {

    @Test
    void colorPrefsAnswerDefaultsAndSavedColorsAndNotifyTheirListeners() throws Exception {
        assertEquals(ColorPrefs.green, ColorPrefs.getColorPref("Colors_M_Comments"));
        ColorPrefs.setColorPref("Colors_M_Comments", Color.pink);
        assertEquals(Color.pink, ColorPrefs.getColorPref("Colors_M_Comments"));

        Prefs.setBooleanPref(ColorPrefs.USE_SYSTEM_COLORS, false);
        ColorPrefs.setColorPref(ColorPrefs.TEXT_COLOR, Color.gray);
        assertEquals(Color.gray, ColorPrefs.getTextColor());

        List<String> told = new ArrayList<>();
        ColorPrefs.addColorListener(ColorPrefs.TEXT_COLOR, event -> told.add(event.getPrefKey()));
        ColorPrefs.notifyColorListeners(ColorPrefs.TEXT_COLOR);
        ColorPrefs.notifyColorListeners(ColorPrefs.BACKGROUND_COLOR);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of(ColorPrefs.TEXT_COLOR), told);
    }

    @Test
    void fontPrefsSaveTheNewFontAndNotifyItsListeners() throws Exception {
        List<Font> told = new ArrayList<>();
        FontPrefs.addCodeFontListener(told::add);
        Font pointFont = new Font("Monospaced", Font.PLAIN, 18);
        FontPrefs.setCodeFont(pointFont);
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(List.of(FontPrefs.getCodeFont()), told);
        assertEquals(FontPrefs.convertPointToJavaFont(pointFont), FontPrefs.getCodeFont());
        assertEquals(pointFont, Prefs.getFontPref("GeneralCodeFont"));
        assertEquals(FontPrefs.DEFAULT_TEXT_FONT, FontPrefs.getFontForComponent("NoSuchComponent"));
    }
}
