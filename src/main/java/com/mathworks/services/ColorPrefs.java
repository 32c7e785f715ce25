/*
 * Serves color preferences for six code syntax categories, one HTML link category, and plain text
 * and background. Stored values are read through PrefsAWT, and when nothing is stored the defaults
 * come from index-paired tables. Text and background first check the use-system flag, which is
 * true when unset. Listeners are registered under a type string, and notifyColorListeners calls
 * the matching ones on the Swing event dispatch thread. setColorPref sends no notification, so
 * callers must call notifyColorListeners themselves.
 */
package com.mathworks.services;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class ColorPrefs {
    
    public static final String TEXT_COLOR = "ColorsText";
    public static final String BACKGROUND_COLOR = "ColorsBackground";
    public static final String USE_SYSTEM_COLORS = "ColorsUseSystem";
    public static final String M_COLORS = "Colors_M_";
    public static final String HTML_COLORS = "Colors_HTML_";

    public static final Color purple = new Color(0xA0, 0x20, 0xF0);
    public static final Color green = new Color(0x22, 0x8B, 0x22);

    /**
     * The first six names are paired by index with PALETTE and M_CATEGORIES; the seventh is used
     * only to build HTML_CATEGORIES.
     */
    private static final String[] CATEGORIES = {
        "Keywords",
        "Comments",
        "Strings",
        "UnterminatedStrings",
        "SystemCommands",
        "Errors", 
        "HTMLLinks"
    };

    private static final Color[] PALETTE = {
        Color.blue,
        green,
        purple,
        Color.red.darker(),
        Color.orange.darker(),
        Color.red
    };

    /**
     * M_CATEGORIES[i] and M_DEFAULT_COLORS[i] share an index, and getDefaultColor depends on that
     * pairing; for example "Colors_M_Strings" is index 2, so its default is purple.
     */
    public static final String[] M_CATEGORIES = {
        M_COLORS + CATEGORIES[0],
        M_COLORS + CATEGORIES[1],
        M_COLORS + CATEGORIES[2],
        M_COLORS + CATEGORIES[3],
        M_COLORS + CATEGORIES[4],
        M_COLORS + CATEGORIES[5]
    };

    public static final String[] HTML_CATEGORIES = {
        HTML_COLORS + CATEGORIES[6]
    };

    public static Color DEFAULT_TEXT_COLOR = Color.black;
    public static Color DEFAULT_BACKGROUND_COLOR = Color.white;
    /**
     * Public and not final, so entries can be replaced at runtime; getDefaultColor reads whatever
     * the array holds at call time.
     */
    public static Color[] M_DEFAULT_COLORS = {
        PALETTE[0],
        PALETTE[1],
        PALETTE[2],
        PALETTE[3],
        PALETTE[4],
        PALETTE[5]
    };

    /**
     * ColorListener entries in registration order; adding does not check for duplicates.
     */
    private static Vector fColorListeners = new Vector();

    public static void addColorListener(String type, PrefListener listener) {
        fColorListeners.addElement(new ColorListener(type, listener));
    }

    /**
     * Removes only the first entry whose type and listener both match by equals; if nothing
     * matches, the list is left unchanged.
     */
    public static void removeColorListener(String type, PrefListener listener) {
        for (int i = 0; i < fColorListeners.size(); i++) {
            ColorListener l = (ColorListener) fColorListeners.elementAt(i);
            if (l.getType().equals(type) && l.getListener().equals(listener)) {
                fColorListeners.remove(i);
                break;
            }
        }
    }

    public static void setColorPref(String pref, Color value) {
        PrefsAWT.setColorPref(pref, value);
    }

    public static Color getColorPref(String pref) {
        return PrefsAWT.getColorPref(pref, getDefaultColor(pref));
    }

    /**
     * "Colors_M_Errors" matches index 5 and gives Color.red. "Colors_M_Other" has the prefix but
     * matches no entry, so it stays black. Any key starting with "Colors_HTML_" gives blue, and
     * any other key gives black.
     */
    public static Color getDefaultColor(String pref) {
        Color color = Color.black;

        if (pref.startsWith(M_COLORS)) {
            for (int i = 0; i < M_CATEGORIES.length; i++) {
                if (M_CATEGORIES[i].equals(pref)) {
                    color = M_DEFAULT_COLORS[i];
                    break;
                }
            }
        } else if (pref.startsWith(HTML_COLORS)) {
            color = Color.blue;
        }
        
        return color;
    }
    
    public static Color getTextColor() {
        // While the system flag is on, the stored TEXT_COLOR value is ignored.
        if (getUseSystemColors()) {
            return getSystemTextColor();
        } else {
            return PrefsAWT.getColorPref(TEXT_COLOR, DEFAULT_TEXT_COLOR);
        }
    }
    
    public static Color getBackgroundColor() {
        if (getUseSystemColors()) {
            return getSystemBackgroundColor();
        } else {
            return PrefsAWT.getColorPref(BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
        }
    }
    
    public static Color getSystemTextColor() {
        return SystemColor.textText;
    }
    
    public static Color getSystemBackgroundColor() {
        return SystemColor.text;
    }
    
    private static boolean getUseSystemColors() {
        return Prefs.getBooleanPref(USE_SYSTEM_COLORS, true);
    }
    
    /**
     * Runs on the calling thread and builds a new PrefEvent, with a null first argument, for each
     * listener whose type matches.
     */
    private static void notifyColorListenersMethod(String type) {
        for (int i = 0; i < fColorListeners.size(); i++) {
            ColorListener l = (ColorListener) fColorListeners.elementAt(i);
            if (l.getType().equals(type)) {
                l.getListener().prefChanged(new PrefEvent(null, type, 1));
            }
        }
    }
    
    /**
     * On the event dispatch thread the listeners run before this returns; from any other thread
     * they are queued and run later on that thread.
     */
    public static void notifyColorListeners(String type) {
        if (SwingUtilities.isEventDispatchThread())
            notifyColorListenersMethod(type);
        else
            SwingUtilities.invokeLater(new NotifyColorListenerThread(type));
    }
    
    /**
     * Carries the type string so the queued run can call notifyColorListenersMethod.
     */
    private static class NotifyColorListenerThread implements Runnable {
        // data members
        private String fLangType;
        
        public NotifyColorListenerThread(String lang) {
            fLangType = lang;
        }
        
        public void run() {
            notifyColorListenersMethod(fLangType);       
        }
    }

    private static class ColorListener {
        private String fType;
        private PrefListener fListener;

        public ColorListener(String type, PrefListener listener) {
            fType = type;
            fListener = listener;
        }

        public String getType() {
            return fType;
        }

        public PrefListener getListener() {
            return fListener;
        }
    }
}
