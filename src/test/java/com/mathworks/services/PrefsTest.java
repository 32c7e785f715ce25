package com.mathworks.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The preferences file lives under the test's user.home, set by the build (target/test-home). */
class PrefsTest {

    private static File prefsFile() {
        return new File(Prefs.getPropertyDirectory(), Prefs.getPropertyFileName());
    }

    @Test
    void savedPreferencesAreReadBackByAFreshLoad() throws Exception {
        assertTrue(prefsFile().getPath().startsWith(new File("target").getAbsolutePath()));
        Prefs.setBooleanPref("TestBoolean", true);
        Prefs.setIntegerPref("TestInteger", -42);
        Prefs.setDoublePref("TestDouble", 2.5);
        Prefs.setStringPref("TestString", "two\nlines \\ and tab\t");
        Prefs.setColorPref("TestColor", new Color(10, 20, 30));
        Prefs.setFontPref("TestFont", new Font("Monospaced", Font.BOLD, 14));
        Prefs.setRectanglePref("TestRect", new Rectangle(1, 2, 300, 400));
        Prefs.save();
        assertTrue(Files.readString(prefsFile().toPath()).contains("TestInteger=I-42"));

        Prefs.load();
        assertTrue(Prefs.getBooleanPref("TestBoolean"));
        assertEquals(-42, Prefs.getIntegerPref("TestInteger"));
        assertEquals(2.5, Prefs.getDoublePref("TestDouble"));
        assertEquals("two\nlines \\ and tab\t", Prefs.getStringPref("TestString"));
        assertEquals(new Color(10, 20, 30), Prefs.getColorPref("TestColor"));
        assertEquals(new Font("Monospaced", Font.BOLD, 14), Prefs.getFontPref("TestFont"));
        assertEquals(new Rectangle(1, 2, 300, 400), Prefs.getRectanglePref("TestRect"));
    }

    @Test
    void listenerIsToldOfChangesUnderItsKeyUntilRemoved() {
        List<String> told = new ArrayList<>();
        PrefListener listener = event -> told.add(event.getPrefKey());
        String key = "ListenGroup";
        Prefs.addListener(listener, key);
        Prefs.setIntegerPref("ListenGroupSize", 1);
        Prefs.setIntegerPref("OtherGroupSize", 1);
        Prefs.setIntegerPref("ListenGroupSize", 1);
        assertEquals(List.of("ListenGroup"), told);

        Prefs.removeListener(listener, key);
        Prefs.setIntegerPref("ListenGroupSize", 2);
        assertEquals(1, told.size());
    }

    @Test
    void preferenceOfAnotherTypeIsAnsweredWithTheDefault() {
        Prefs.setStringPref("TypedAsString", "7");
        assertEquals(3, Prefs.getIntegerPref("TypedAsString", 3));
    }

    @Test
    void handWrittenFileIsReadLineByLineSkippingWhatItCannotRead() throws Exception {
        Files.writeString(prefsFile().toPath(),
            "# comment\n! another\nHandA:I12\nHandB =Bfalse\nHandC=Xunknown\nHandD=Sa\\nb\nHandE=C255\n");
        Prefs.load();
        assertEquals(12, Prefs.getIntegerPref("HandA"));
        assertFalse(Prefs.getBooleanPref("HandB", true));
        assertFalse(Prefs.exists("HandC"));
        assertEquals("a\nb", Prefs.getStringPref("HandD"));
        assertEquals(new Color(0, 0, 255), Prefs.getColorPref("HandE"));
    }

    @Test
    void missingOrUnreadableFileLeavesNoPreferences() throws Exception {
        Prefs.setIntegerPref("Gone", 1);
        Files.deleteIfExists(prefsFile().toPath());
        Prefs.load();
        assertFalse(Prefs.exists("Gone"));

        // A folder where the file should be can't be read: the load reports it and keeps nothing.
        assertTrue(prefsFile().mkdir());
        try {
            Prefs.load();
            assertFalse(Prefs.exists("Gone"));
        } finally {
            prefsFile().delete();
        }
    }
}
