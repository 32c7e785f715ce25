/*
 * Keeps a shared desktop code font, a shared text font, and a per-component choice among those two
 * or a custom font. It converts between stored point sizes and screen-resolution sizes. Static
 * setup loads the two shared fonts, then registers a fixed list of component classes by
 * reflection, each becoming a FontItem whose choice is read from prefs. Components ask
 * getFontForComponent for their font and subscribe by display name. setCodeFont and setTextFont
 * notify matching components and global listeners, while saveCustomFonts applies an edited list
 * parallel to the registry. Listener calls are made on the Swing event dispatch thread.
 */
package com.mathworks.services;

import com.mathworks.util.PlatformInfo;

import java.awt.Font;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class FontPrefs {

    public final static String CODE_FONT = "CodeFont";
    public final static String TEXT_FONT = "TextFont";
    public final static String CUSTOM_FONT = "CustomFont";
    /**
     * At 96 dpi, convertPointToJavaFont turns a 10 pt font into 10 * 96 / 72 = 13.33. This field
     * is declared before the static blocks so it is already set when they convert.
     */
    private static final float JAVA_DPI = 72.0f;
    private static final float ACTUAL_DPI = 
        (float)Toolkit.getDefaultToolkit().getScreenResolution();

    public static Font DEFAULT_CODE_FONT;
    public static Font DEFAULT_TEXT_FONT;

    static {
        // Base size is 10, or 12 on Macintosh. The static blocks run in source order, so these
        // defaults exist before the next block uses them as fallbacks.
        int size = 10;

        if (PlatformInfo.isMacintosh()) {
            size = 12;
        }

        DEFAULT_CODE_FONT = new Font("Monospaced", Font.PLAIN, size);
        DEFAULT_TEXT_FONT = new Font("SansSerif", Font.PLAIN, size);
    }

    /**
     * These two hold screen-resolution sizes, not the point sizes that are stored in prefs.
     */
    private static Font sCodeFont;
    private static Font sTextFont;
    /**
     * FontItem entries in registration order; saveCustomFonts pairs its argument with this vector
     * by index.
     */
    private static Vector sComponents = new Vector();
    /**
     * FontListenerItem entries for listeners of the shared fonts, independent of any component.
     */
    private static Vector sFontListeners = new Vector();

    static {
        //
        // Stored fonts are in points; convert them to screen-resolution sizes.
        //
        sCodeFont = convertPointToJavaFont(
            PrefsAWT.getFontPref("GeneralCodeFont", DEFAULT_CODE_FONT));
        sTextFont = convertPointToJavaFont(
            PrefsAWT.getFontPref("GeneralTextFont", DEFAULT_TEXT_FONT));

        // A class that cannot be loaded, or that lacks any of the three static methods, yields
        // null and is skipped without a message.
        registerComponent("com.mathworks.mde.cmdwin.CmdWinPrefs");
        registerComponent("com.mathworks.mde.cmdhist.CmdHistoryPrefs");
        registerComponent("com.mathworks.mde.editor.EditorFontPrefs");
        registerComponent("com.mathworks.mde.help.HelpNavigatorFontPrefs");
        registerComponent("com.mathworks.mlwidgets.html.HTMLRendererFontPrefs");
        registerComponent("com.mathworks.mde.filebrowser.CurrentDirectoryFontPrefs");
        registerComponent("com.mathworks.mde.workspace.WorkspaceFontPrefs");
        registerComponent("com.mathworks.mde.array.ArrayEditorFontPrefs");
    }

    public static Font convertJavaToPointFont(Font javaFont) {
        // getSize returns an int, so fractional sizes are truncated first: at 96 dpi a 13.33 font
        // reads as 13 and becomes 13 * 72 / 96 = 9.75.
        return javaFont.deriveFont(javaFont.getSize() * (JAVA_DPI / ACTUAL_DPI));
    }

    public static Font convertPointToJavaFont(Font pointFont) {
        return pointFont.deriveFont(pointFont.getSize() * (ACTUAL_DPI / JAVA_DPI));
    }

    /**
     * The name is compared with each item's display name from getDisplayName, not its class name.
     * For an unknown name the listener is not kept and a message is printed to stdout.
     */
    public static void addFontListener(String componentName, FontListener listener) {
        boolean found = false;

        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem)sComponents.elementAt(i);

            if (item.getComponentName().equals(componentName)) {
                item.addFontListener(listener);
                found = true;
                break;
            }
        }

        if (!found) {
            System.out.println("FontPrefs: unable to find font for component " +
                componentName);
        }
    }

    /**
     * Removes from the first item with this display name; an unknown name does nothing.
     */
    public static void removeFontListener(String componentName, FontListener listener) {

        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem)sComponents.elementAt(i);

            if (item.getComponentName().equals(componentName)) {
                item.removeFontListener(listener);
                break;
            }
        }
    }

    /**
     * A text or code choice returns the shared screen-size font, and any other choice returns the
     * item's custom font. An unregistered name gets DEFAULT_TEXT_FONT, which is not converted.
     */
    public static Font getFontForComponent(String componentName) {

        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem)sComponents.elementAt(i);

            if (item.getComponentName().equals(componentName)) {

                if (item.getFontType().equals(TEXT_FONT)) {
                    return getTextFont();
                } else if (item.getFontType().equals(CODE_FONT)) {
                    return getCodeFont();
                } else {
                    return item.getCustomFont();
                }
            }
        }

        return FontPrefs.DEFAULT_TEXT_FONT;
    }

    //
    // Get all components that are using the specified desktop
    // font.
    //
    public static String getComponentsUsingDesktopFont(String fontType) {
        // Two matching items named A and B yield "A, B"; no matches yield an empty string.
        String components = "";

        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem)sComponents.elementAt(i);

            if (item.getFontType().equals(fontType)) {
                if (!components.equals("")) {
                    components = components + ", ";
                }

                components = components + item.getComponentName();
            }
        }

        return components;
    }

    /**
     * Registers the class only when all three static no-argument methods return non-null strings.
     */
    private static void registerComponent(String className) {
        String displayName;
        String prefsTagName;
        String defaultFont;

        displayName = (String)callClassMethod(className, "getDisplayName");
        prefsTagName = (String)callClassMethod(className, "getFontPrefsTagName");
        defaultFont= (String)callClassMethod(className, "getDefaultFont");

        if ((displayName != null) && (prefsTagName != null) && (defaultFont != null)) {
            registerComponent(displayName, prefsTagName, defaultFont, null);
        }
    }

    private static void registerComponent(String name, String prefsTag, String defaultFont, Font currentFont) {
        // A tag "X" reads the choice from "FontX", defaulting to defaultFont, and the custom font
        // from "FontXCustom", defaulting to SansSerif 10 converted to screen size.
        String fontPrefsTag = "Font" + prefsTag;

        String fontType = Prefs.getStringPref(fontPrefsTag, defaultFont);
        Font customFont = PrefsAWT.getFontPref(fontPrefsTag + "Custom",
            convertPointToJavaFont(new Font("SansSerif", Font.PLAIN, 10)));

        sComponents.add(new FontItem(name, fontPrefsTag,
            fontType, customFont));
    }

    /**
     * Any exception, whether from loading the class, looking up the method or invoking it, ends in
     * a null result, so callers treat null as not available.
     */
    private static Object callClassMethod(String componentName, String methodName) {
        Object result = null;

        try {
            Class cl = Class.forName(componentName);

            if (cl != null) {
                Method method = cl.getMethod(methodName);

                if (method != null) {
                    result = method.invoke(null);
                }
            }
        } catch (Exception e) {
            boolean DEBUG = false;
            if (DEBUG) {
                System.err.println("FontPrefs: unable to find class " +
                    componentName + ", with method " + methodName + ".");
            }
        }

        return result;
    }

    /**
     * Returns the live registry itself, so changes made by callers change what every lookup sees.
     */
    public static Vector getRegisteredComponents() {
        return sComponents;
    }

    /**
     * newComponents must be in the same order as the registry and no longer than it, or elementAt
     * fails. The type is updated and saved first, then the custom font is compared. A switch to
     * custom with a different custom font notifies the item's listeners twice.
     */
    public static void saveCustomFonts(Vector newComponents) {

        for (int i = 0; i < newComponents.size(); i++) {
            FontItem newItem = (FontItem)newComponents.elementAt(i);
            FontItem oldItem = (FontItem)sComponents.elementAt(i);

            String oldFontType = oldItem.getFontType();
            String newFontType = newItem.getFontType();

            if (!oldFontType.equals(newFontType)) {
                oldItem.setFontType(newFontType);

                // Listeners receive the font the new choice now resolves to, and the choice is
                // saved under the item's tag, such as "FontX".
                if (newFontType.equals(CODE_FONT)) {
                    notifyComponentListeners(oldItem, sCodeFont);
                } else if (newFontType.equals(TEXT_FONT)) {
                    notifyComponentListeners(oldItem, sTextFont);
                } else {
                    notifyComponentListeners(oldItem, newItem.fCustomFont);
                }

                Prefs.setStringPref(oldItem.getPrefsTag(), newFontType);
            }

            // Saved under the tag plus "Custom", which is the key registerComponent reads at the
            // next start.
            if (newFontType.equals(CUSTOM_FONT)) {
                if (!oldItem.getCustomFont().equals(newItem.getCustomFont())) {
                    oldItem.setCustomFont(newItem.fCustomFont);
                    notifyComponentListeners(oldItem, newItem.fCustomFont);
                    PrefsAWT.setFontPref(newItem.getPrefsTag() + "Custom",
                        newItem.fCustomFont);
                }
            }
        }
    }

    /**
     * Only this item's own listeners are called; global listeners are not.
     */
    private static void notifyComponentListeners(FontItem item, Font font) {
        Vector listeners = item.getFontListeners();

        for (int i = 0; i < listeners.size(); i++) {
            notifyListener((FontListener)listeners.elementAt(i), font);
        }
    }

    public static Font getCodeFont() {

        return sCodeFont;
    }

    public static Font getTextFont() {

        return sTextFont;
    }

    /**
     * Takes a point-size font. The comparison uses the converted size, so re-setting an equal font
     * does nothing. Prefs keeps the point font, while memory and listeners get the screen-size
     * font.
     */
    public static void setCodeFont(Font pointFont) {
        Font javaFont = convertPointToJavaFont(pointFont);

        if (!javaFont.equals(sCodeFont)) {
            sCodeFont = javaFont;
            Prefs.setFontPref("GeneralCodeFont", pointFont);
            notifyListeners("CodeFont", sCodeFont);
        }
    }

    public static void setTextFont(Font pointFont) {
        Font javaFont = convertPointToJavaFont(pointFont);

        if (!javaFont.equals(sTextFont)) {
            sTextFont = javaFont;
            Prefs.setFontPref("GeneralTextFont", pointFont);
            notifyListeners("TextFont", sTextFont);
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice.
     */
    public static void addTextFontListener(FontListener listener) {
        sFontListeners.add(new FontListenerItem("TextFont", listener));
    }

    public static void addCodeFontListener(FontListener listener) {
        sFontListeners.add(new FontListenerItem("CodeFont", listener));
    }

    /**
     * Removes only the first entry matching both the listener and the "TextFont" type.
     */
    public static void removeTextFontListener(FontListener listener) {

        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item = (FontListenerItem)sFontListeners.elementAt(i);

            if ((item.getFontListener().equals(listener)) &&
                (item.getFontType().equals("TextFont"))) {
                sFontListeners.remove(i);
                break;
            }
        }
    }

    public static void removeCodeFontListener(FontListener listener) {

        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item = (FontListenerItem)sFontListeners.elementAt(i);

            if ((item.getFontListener().equals(listener)) &&
                (item.getFontType().equals("CodeFont"))) {
                sFontListeners.remove(i);
                break;
            }
        }
    }

    /**
     * Runs the notification directly on the event dispatch thread, or queues it there from any
     * other thread.
     */
    private static void notifyListeners(String fontType, Font newFont) {

        if (SwingUtilities.isEventDispatchThread()) {
            notifyListenersMethod(fontType, newFont);
        } else {
            SwingUtilities.invokeLater(new NotifyListenersThread(fontType, newFont));
        }
    }

    private static class NotifyListenersThread implements Runnable {
        private String fFontType;
        private Font fNewFont;

        public NotifyListenersThread(String fontType, Font font) {
            fFontType = fontType;
            fNewFont = font;
        }

        public void run() {
            notifyListenersMethod(fFontType, fNewFont);
        }
    }

    /**
     * Components whose choice equals fontType are notified first, then global listeners of that
     * type; components using a custom font are never reached here.
     */
    private static void notifyListenersMethod(String fontType, Font newFont) {
        // notify private component listeners
        for (int i = 0; i < sComponents.size(); i++) {
            FontItem item = (FontItem)sComponents.elementAt(i);

            if (item.getFontType().equals(fontType)) {
                Vector listeners = item.getFontListeners();

                // for each listener, notify fontChanged
                for (int j = 0; j < listeners.size(); j++) {
                    FontListener listener = (FontListener)listeners.elementAt(j);
                    listener.fontChanged(newFont);
                }
            }
        }

        // notify global font listeners
        for (int i = 0; i < sFontListeners.size(); i++) {
            FontListenerItem item = (FontListenerItem)sFontListeners.elementAt(i);

            if (item.getFontType().equals(fontType)) {
                item.getFontListener().fontChanged(newFont);
            }
        }
    }

    /**
     * Calls a single listener, on the event dispatch thread like the other notifications.
     */
    private static void notifyListener(FontListener listener, Font newFont) {

        if (SwingUtilities.isEventDispatchThread()) {
            notifyListenerMethod(listener, newFont);
        } else {
            SwingUtilities.invokeLater(new NotifyListenerThread(listener, newFont));
        }
    }

    private static class NotifyListenerThread implements Runnable {
        private FontListener fListener;
        private Font fNewFont;

        public NotifyListenerThread(FontListener listener, Font font) {
            fListener = listener;
            fNewFont = font;
        }

        public void run() {
            notifyListenerMethod(fListener, fNewFont);
        }
    }

    private static void notifyListenerMethod(FontListener listener, Font newFont) {

        listener.fontChanged(newFont);
    }

    /**
     * Pairs a global listener with the shared font type it follows, "TextFont" or "CodeFont".
     */
    private static class FontListenerItem {
        private String fFontType;
        private FontListener fListener;

        public FontListenerItem(String fontType, FontListener listener) {
            fFontType = fontType;
            fListener = listener;
        }

        public String getFontType() {
            return fFontType;
        }

        public FontListener getFontListener() {
            return fListener;
        }
    }

    /**
     * Public because getRegisteredComponents hands these out and saveCustomFonts takes them back.
     * fFontType holds CODE_FONT or TEXT_FONT; any other value is treated as custom.
     */
    public static class FontItem {
        private String fComponentName;
        private String fPrefsTag;
        private String fFontType;
        private Font fCustomFont;
        /**
         * This component's listeners, held separately from the global list in sFontListeners.
         */
        private Vector fListener = new Vector();

        public FontItem(String name, String prefsTag, String fontType, Font customFont) {
            fComponentName = name;
            fPrefsTag = prefsTag;
            fFontType = fontType;
            fCustomFont = customFont;
        }

        public String getComponentName() {
            return fComponentName;
        }

        public String getPrefsTag() {
            return fPrefsTag;
        }

        public String getFontType() {
            return fFontType;
        }

        public Font getCustomFont() {
            return fCustomFont;
        }

        public void setFontType(String fontType) {
            fFontType = fontType;
        }

        public void setCustomFont(Font font) {
            fCustomFont = font;
        }

        public Vector getFontListeners() {
            return fListener;
        }

        public void addFontListener(FontListener listener) {
            fListener.addElement(listener);
        }

        /**
         * removeElement drops only the first element equal to the listener.
         */
        public void removeFontListener(FontListener listener) {
            fListener.removeElement(listener);
        }

        /**
         * Returns the display name, the same string that lookups by componentName match against.
         */
        public String toString() {
            return fComponentName;
        }
    }
}
