package com.mathworks.services;

import com.mathworks.util.CharBuffer;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Preferences load/save class.
 * 
 * This class loads and saves MATLAB preferences in the matlab.prf file of the user's
 * preferences directory. A static instance of this class (sPreferences) holds the current
 * set of preferences and is used by all the static accessors.
 */
public class Prefs {

    // Prefs
    public static final String CODEPAD                     = "Codepad"; //$NON-NLS-1$
    public static final String COMMAND_WINDOW              = "CommandWindow"; //$NON-NLS-1$
    public static final String SESSION_SIZE                     = "SessionSize"; //$NON-NLS-1$
    public static final String USE_TOOLBOX_CACHE             = "UseToolboxCache"; //$NON-NLS-1$
    public static final String MIN_SESSION_SIZE                 = "MinSessionSize"; //$NON-NLS-1$
    
    public static final String TAB_COMPLETION            = "TabCompletion"; //$NON-NLS-1$
    public static final String MAX_COMPLETIONS                = "MaxCompletions"; //$NON-NLS-1$
    public static final String DELIMITER_OPTIONS             = "DelimiterOptions"; //$NON-NLS-1$
    
    public static final String WRAP_LINES                  = "WrapLines"; //$NON-NLS-1$
    
    public static final String PRINT_OPTIONS               = "PrintOptions"; //$NON-NLS-1$
    
    public static final String TEXT_FONT                   = "TextFont"; //$NON-NLS-1$
    public static final String HEADER_FONT                 = "HeaderFont"; //$NON-NLS-1$
    public static final String LINE_NUMBER_FONT            = "LineNumberFont"; //$NON-NLS-1$
    
    public static final String HISTORY_OPTIONS             = "HistoryOptions"; //$NON-NLS-1$
    public static final String COMMAND_HISTORY              = "CommandHistory"; //$NON-NLS-1$
    public static final String SAVE_LINES                     = "SaveLines"; //$NON-NLS-1$
    
    public static final String EDITOR                      = "Editor"; //$NON-NLS-1$
    public static final String BUILTIN_EDITOR                  = "BuiltinEditor"; //$NON-NLS-1$
    public static final String OTHER_EDITOR                  = "OtherEditor"; //$NON-NLS-1$
    public static final String SHOW_TOOLBAR              = "ShowToolbar"; //$NON-NLS-1$
    public static final String SHOW_LINE_NUMBERS                = "ShowLineNumbers"; //$NON-NLS-1$
    public static final String GRAPHICAL_DEBUGGING             = "GraphicalDebugging"; //$NON-NLS-1$
    public static final String SYNTAX_HIGHLIGHTING             = "SyntaxHighlighting"; //$NON-NLS-1$
    public static final String KEY_BINDING_SCHEME             = "KeyBindingScheme"; //$NON-NLS-1$
    public static final String INLINE_DEBUGGER               = "InlineDebugger"; //$NON-NLS-1$
    public static final String TAB_MODE                     = "TabMode"; //$NON-NLS-1$
    public static final String SOURCE_CONTROL_SYSTEM             = "SourceControlSystem"; //$NON-NLS-1$
    public static final String SPACES_PER_TAB                 = "SpacesPerTab"; //$NON-NLS-1$
    /**
     * The same string as FONT.
     */
    public static final String EDITOR_FONT                 = "Font"; //$NON-NLS-1$
    public static final String BACKGROUND_COLOR             = "BackgroundColor"; //$NON-NLS-1$
    public static final String TEXT_COLOR                 = "TextColor"; //$NON-NLS-1$
    public static final String USE_DESKTOP_FONT         = "UseDesktopFont"; //$NON-NLS-1$
    
    public static final String RELOAD_FILES                = "ReloadFiles"; //$NON-NLS-1$
    public static final String SAVE_WINDOWPOS             = "SaveWindowPos"; //$NON-NLS-1$
    public static final String DATATIPS                = "EnableDataTips"; //$NON-NLS-1$
    public static final String SYNTAX_COLOR         = "Syncolor"; //$NON-NLS-1$
    public static final String MOLERTRIS                = "Molertris"; //$NON-NLS-1$
    public static final String HIGH_SCORE                 = "Highscore"; //$NON-NLS-1$
    public static final String GENERAL                  = "General"; //$NON-NLS-1$
    public static final String ECHO_ON                       = "EchoOn"; //$NON-NLS-1$
    public static final String NUMERIC_FORMAT              = "NumFormat2"; //$NON-NLS-1$
    public static final String NUMERIC_DISPLAY         = "NumDisplay"; //$NON-NLS-1$
    public static final String EIGHTY_COLUMNS         = "EightyColumns"; //$NON-NLS-1$
    public static final String SHOW_TOOLTIPS         = "ShowTooltips"; //$NON-NLS-1$
    
    public static final String USE_TOOLBOX_CACHE_DIAG             = "UseToolboxCacheDiag"; //$NON-NLS-1$
    public static final String USE_PCODE_CACHE             = "UsePCodeCache"; //$NON-NLS-1$
    
    /**
     * The same string as GENERAL.
     */
    public static final String PRINTING                     = "General"; //$NON-NLS-1$
    public static final String USE_DEFAULT_COLORS         = "UseDefaultColors"; //$NON-NLS-1$
    public static final String USE_BLACK_AND_WHITE     = "UseBlackAndWhite"; //$NON-NLS-1$
    
    public static final String ARRAY_EDITOR                 = "ArrayEditor"; //$NON-NLS-1$
    public static final String FONT                           = "Font"; //$NON-NLS-1$
    public static final String FORMAT                       = "Format"; //$NON-NLS-1$
    public static final String EXTERNAL                   = "External"; //$NON-NLS-1$
    public static final String DOCK_PATH                   = "DockPath"; //$NON-NLS-1$
    public static final String RETURN_MODE                   = "ReturnMode"; //$NON-NLS-1$
    
    public static final String INSPECTOR                    = "Inspector"; //$NON-NLS-1$
    public static final String WINDOW_BOUNDS                 = "WindowBounds"; //$NON-NLS-1$
    
    public static final String FILEBROWSER                   = "FileBrowser"; //$NON-NLS-1$
    public static final String SHOW_LAST_MODIFIED             = "ShowLastModifiedDates"; //$NON-NLS-1$
    public static final String SHOW_DESCRIPTIONS             = "ShowDescriptions"; //$NON-NLS-1$
    public static final String SHOW_COMMENT_BLOCK             = "ShowCommentBlock"; //$NON-NLS-1$
    public static final String ALWAYS_SHOW_CWD             = "AlwaysShowCWD"; //$NON-NLS-1$
    public static final String FILTER                       = "Filter"; //$NON-NLS-1$
    public static final String FIVE_COLUMN_WIDTHS             = "FiveColumnWidths"; //$NON-NLS-1$
    
    public static final String HELP                         = "Help"; //$NON-NLS-1$
    public static final String ICEVERSION                     = "IceBrowserVersion_R13"; //$NON-NLS-1$
    public static final String DOCROOT                     = "DocRoot"; //$NON-NLS-1$
    public static final String SOURCE_TYPE                 = "DocSourceType"; //$NON-NLS-1$
    public static final String LOCAL_DIR                   = "LocalDirectory_R13"; //$NON-NLS-1$
    public static final String CDROM_DIR                  = "CDROMDirectory"; //$NON-NLS-1$
    public static final String PDF_READER                 = "PDF_Reader"; //$NON-NLS-1$
    public static final String HTML_BROWSER_FIXED_FONT     = "HTML_Browser_FixedFont_R13"; //$NON-NLS-1$
    public static final String HTML_BROWSER_PROP_FONT     = "HTML_Browser_ProportionalFont_R13"; //$NON-NLS-1$
    public static final String AUTOSYNC_CONTENTS             = "AutosyncContents"; //$NON-NLS-1$
    public static final String NAVIGATOR_FONT                = "NavigatorFont"; //$NON-NLS-1$
    public static final String SELECTED_PRODUCTS             = "SelectedProducts"; //$NON-NLS-1$
    public static final String INDEX_SHOWALLPRODUCTS     = "IndexShowAllProducts"; //$NON-NLS-1$
    public static final String SEARCH_SHOWALLPRODUCTS     = "SearchShowAllProducts"; //$NON-NLS-1$
    public static final String FORWARD_TAB                 = "ForwardTab"; //$NON-NLS-1$
    public static final String SHOW_NAVIGATOR             = "ShowNavigator"; //$NON-NLS-1$
    
    public static final String WORKSPACEBROWSER             = "WorkspaceBrowser"; //$NON-NLS-1$
    public static final String SORT_COLUMN                 = "SortColumn"; //$NON-NLS-1$
    public static final String SORT_ASCENDING                 = "SortAscending"; //$NON-NLS-1$
    public static final String CLEAR_CONFIRM                 = "ClearConfirmation"; //$NON-NLS-1$
    public static final String ALLOW_EDIT                 = "AllowEditing"; //$NON-NLS-1$
    public static final String EDIT_LIMIT                 = "EditLimit"; //$NON-NLS-1$
    public static final String ALLOW_EXPAND                 = "AllowExpansion"; //$NON-NLS-1$
    public static final String EXPAND_LIMIT                 = "ExpansionLimit"; //$NON-NLS-1$
    
    /**
     * Range of releases probed by getPreviousPropertyDirectory, newest first.
     */
    private static final int MIN_RELEASE = 12;
    private static final int MAX_RELEASE = 13;
    
    private static final String sUserHomeDirectory = System.getProperty("user.home"); //$NON-NLS-1$
    private static final String sPropFileName = "matlab.prf"; //$NON-NLS-1$
    private static final String sPropFileHeader = "MATLAB Preferences"; //$NON-NLS-1$
    private static String sPropertyDirectory = sUserHomeDirectory;
    private static String sPreviousPropertyDirectory = null;
    private static Prefs sPreferences;
    static final FontString sDefaultFontStr = new FontString("F0 12 Dialog"); //$NON-NLS-1$
    private static final RectString sDefaultRectStr = new RectString("R0 0 0 0"); //$NON-NLS-1$
    private static SavePrefsThread sSavePrefsThread;
    
    private PrefsProperties fPrefs = new PrefsProperties();
    private Vector fListeners = new Vector();
    private File fPrefsFile = new File(sPropertyDirectory, sPropFileName);
    private boolean fDirty;
    
    private static class SavePrefsThread extends Thread {
        /**
         * Long.MAX_VALUE means no save is pending, since the time test can never pass.
         */
        long fDirtyTime = Long.MAX_VALUE;
        
        SavePrefsThread (String name) {
            super(name);
            
            // The thread loops forever and ignores interrupts; writes run at the lowest priority.
            this.setPriority(Thread.MIN_PRIORITY);
        }
        
        /**
         * Each change pushes the deadline 100 ms past now, and run() checks only once per second.
         * A burst of changes therefore gives one write, at the first wake-up at least 100 ms after
         * the last change, roughly 0.1 to 1.1 s later.
         */
        void dirty() {
            synchronized(this) {
                fDirtyTime = System.currentTimeMillis() + 100;
            }
        }
        
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException x) {
                    // do nothing
                }
                
                // Holding this monitor while saving makes PrefsProperties.put and dirty() wait, so
                // no entry is added while savePrefs enumerates and writes the table. save() takes
                // the same monitor again, which Java allows.
                synchronized(this) {
                    if (System.currentTimeMillis() > fDirtyTime) {
                        fDirtyTime = Long.MAX_VALUE;
                        Prefs.save();
                    }
                }
            }
        }
    }
    
    private static class PrefsProperties extends Properties {
        /**
         * Once the save thread exists, puts wait while a save holds its monitor. Before that there
         * is no writer to wait for. Hashtable.get and remove do not pass through here.
         */
        public Object put(final Object key, final Object value) {
            if (sSavePrefsThread != null) {
                synchronized(sSavePrefsThread) {
                    return super.put(key, value);
                }
            }
            else {
                return super.put(key, value);
            }
        }
    }
    
    private static void startSavePrefsThread () {
        if (sSavePrefsThread == null) {
            sSavePrefsThread = new SavePrefsThread("Prefs Updater"); //$NON-NLS-1$
            
            sSavePrefsThread.start();
        }
    }

    public static String getPropertyDirectory() {
        // Creates the directory if it is missing; a failed mkdirs is not reported, and the path is
        // returned either way.
        File file = new File(sPropertyDirectory);
        if (!file.exists())
            file.mkdirs();        
        return sPropertyDirectory;
    }
    
    /**
     * Finds the newest earlier release directory that holds a prefs file.
     */
    public static String getPreviousPropertyDirectory() {
        if (sPreviousPropertyDirectory == null) {
            String propDir = null;
            for (int i = MAX_RELEASE; i >= MIN_RELEASE; i = i - 1) {
                // Keeps everything up to and including the last 'R' and appends the release
                // number. For example, ".../MATLAB/R14" becomes ".../MATLAB/R13", then
                // ".../MATLAB/R12"; the first of these holding matlab.prf wins.
                propDir = sPropertyDirectory.substring(0, sPropertyDirectory.lastIndexOf('R') + 1) +
                    String.valueOf(i);               
                File file = new File(propDir, getPropertyFileName());
                if (file.exists()) {
                    break;
                }
                propDir = null;
            }        
            // A found directory is cached. When none exists the field stays null, so the search is
            // repeated on every call.
            sPreviousPropertyDirectory = propDir;
        }
        return sPreviousPropertyDirectory;
    }
    
    public static String getPropertyFileName() {
        return sPropFileName;
    }
    
    public static String getPropertyFileHeader() {
        return sPropFileHeader;
    }
    
    public static void migratePrefsFile() {
        FileInputStream in = null;
        String propDir = getPreviousPropertyDirectory();
        if (propDir == null)
            return;
        
        File prefsFile = new File(propDir, getPropertyFileName());
        try {
            if (prefsFile.exists()) {
                // load prefs from another directory into the new one
                in = new FileInputStream(prefsFile);
                // Adds to the current set without clearing it; entries read later replace earlier
                // ones with the same key.
                sPreferences.loadPrefs(in);
                
                // clean up old prefs individually
                // if the directory is R12
                if ((prefsFile.getParent()).endsWith("R12")) //$NON-NLS-1$
                    sPreferences.fPrefs.remove("GeneralUseToolboxCache"); //$NON-NLS-1$
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    static {
        if(PlatformInfo.isWindows())
            sPropertyDirectory = sUserHomeDirectory + "\\Application Data\\MathWorks\\MATLAB\\R14"; //$NON-NLS-1$
        else
            sPropertyDirectory = sUserHomeDirectory + "/.matlab/R14"; //$NON-NLS-1$
        
        // sPropertyDirectory must be set before this constructor runs, because the fPrefsFile
        // field initializer captures it then. Changing sPropertyDirectory afterwards does not move
        // the prefs file.
        sPreferences = new Prefs();
        // This runs before the static fields declared further down (hexDigit, BOOLEAN_TRUE,
        // BOOLEAN_FALSE, sNumBuffer) are initialized, so nothing reached from load() may use them;
        // loadPrefs and its parsers use none of them. sSavePrefsThread is still null here, so puts
        // take the unlocked branch.
        load();
    }
    
    /**
     * Reads a set of prefs from a file and updates our current set.
     */
    public static void load() {
        FileInputStream in = null;
        // Clearing first makes a reload replace the set. A read that throws part way keeps only
        // the entries read before the error.
        sPreferences.fPrefs.clear();
        try {
            if (sPreferences.fPrefsFile.exists()) {
                // can be one in the same directory
                in = new FileInputStream(sPreferences.fPrefsFile);
                sPreferences.loadPrefs(in);
            } else {
                // migrate from another directory if current doesn't exist  
                getPropertyDirectory();
                migratePrefsFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Saves the current set of prefs to the prefs file if they have changed and the file
     * can be written.<br>
     * 
     * Nothing is saved when the system property user.name is "batserve".
     */
    public static void save() {
        // Only dirtyPrefs sets fDirty, and notifyListeners starts the save thread just before
        // calling it, so whenever this is true sSavePrefsThread is non-null and the lock below can
        // be taken. Loading or migrating never sets it, so migrated prefs reach the new directory
        // only after the first change.
        if (sPreferences.fDirty) {
            // Nothing is written when the existing file is read-only, and fDirty stays true.
            if (!sPreferences.fPrefsFile.exists() || sPreferences.fPrefsFile.canWrite()) {
                synchronized(sSavePrefsThread) {
                    String userName = System.getProperties().getProperty("user.name"); //$NON-NLS-1$
                    if ((userName != null) && (userName.equals("batserve"))) { //$NON-NLS-1$
                        return;
                    }
                    
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(sPreferences.fPrefsFile);
                        sPreferences.savePrefs(out, sPropFileHeader);
                        // If writing throws, fDirty stays true. The save thread has already reset
                        // its deadline, though, so the next attempt waits for another change or an
                        // explicit save().
                        sPreferences.fDirty = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Determines if a key exists.
     * 
     * @param   key The key
     * @return <code>true</code> if the key exists, <code>false</code> otherwise.
     */
    public static boolean exists(String key) {
        return sPreferences.fPrefs.containsKey(key);
    }
    
    /**
     * Removes a key and its value.
     * 
     * @param   key The key
     */
    public static void remove(String key) {
        if (sPreferences.fPrefs.containsKey(key)) {
            sPreferences.fPrefs.remove(key);
        }
    }
    
    public static boolean getBooleanPref(String key) {
        return getBooleanPref(key, false);
    }
    
    public static double getDoublePref(String key) {
        return getDoublePref(key, 0.0);
    }
    
    public static int getIntegerPref(String key) {
        return getIntegerPref(key, 0);
    }
    
    public static String getStringPref(String key) {
        return getStringPref(key, ""); //$NON-NLS-1$
    }
    
    public static int getRGBColorPref(String key) {
        return getRGBColorPref(key, Color.black.getRGB());
    }
    
    static public FontString getFontStringPref(String key) {
        return getFontStringPref(key, sDefaultFontStr);
    }
    
    static public RectString getRectStringPref(String key) {
        return getRectStringPref(key, sDefaultRectStr);
    }
    
    /**
     * Gets a color preference based on its key.
     * 
     * @param   key  The key
     * @return  The color preference.
     */
    public static Color getColorPref(String key) {
        return PrefsAWT.getColorPref(key);
    }
    
    /**
     * Gets a font preference based on its key.
     * 
     * @param   key  The key
     * @return  The font preference.
     */
    public static Font getFontPref(String key) {
        return PrefsAWT.getFontPref(key);
    }
    
    /**
     * Gets a rectangle preference based on its key.
     * 
     * @param   key  The key
     * @return  The rectangle preference.
     */
    public static Rectangle getRectanglePref(String key) {
        return PrefsAWT.getRectanglePref(key);
    }
    
    /**
     * Gets a boolean preference based on its key.<br>
     * Note that if a preference exists with the key and it is not a boolean then
     * <code>defaultValue</code> is returned.
     * 
     * @param   key  The key
     * @param   defaultValue  The default value
     * @return  The boolean value
     */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof Boolean)) {
            return ((Boolean)value).booleanValue();
        }
        
        return defaultValue;
    }
    
    /**
     * Gets a double preference based on its key.<br>
     * Note that if a preference exists with the key and it is not a double then
     * <code>defaultValue</code> is returned.
     * 
     * @param   key  The key
     * @param   defaultValue  The default value
     * @return  The double value
     */
    public static double getDoublePref(String key, double defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        // Any Long entry, including a 'J' line read from the file, is taken as the bits of a
        // double, never as a numeric long.
        if (value != null && (value instanceof Long)) {
            return Double.longBitsToDouble(((Long)value).longValue());
        }
        
        return defaultValue;
    }
    
    /**
     * Gets an integer preference based on its key.<br>
     * Note that if a preference exists with the key and it is not an integer then
     * <code>defaultValue</code> is returned.
     * 
     * @param   key  The key
     * @param   defaultValue  The default value
     * @return  The integer value
     */
    public static int getIntegerPref(String key, int defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof Integer)) {
            return ((Integer)value).intValue();
        }
        
        return defaultValue;
    }
    
    /**
     * Gets a string preference based on its key.<br>
     * Note that if a preference exists with the key and it is not a string then
     * <code>defaultValue</code> is returned.
     * 
     * @param   key  The key
     * @param   defaultValue  The default value
     * @return  The string value
     */
    public static String getStringPref(String key, String defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof String)) {
            return (String)value;
        }
        
        return defaultValue;
    }
    
    public static int getRGBColorPref(String key, int defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof RGBInteger)) {
            return ((RGBInteger)value).intValue();
        }
        
        return defaultValue;
    }
    
    static public FontString getFontStringPref(String key, FontString defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof FontString)) {
            return (FontString)value;
        }
        
        // A null default falls back to "F0 12 Dialog", so this method never returns null.
        if (defaultValue == null)
            defaultValue = sDefaultFontStr;
        return defaultValue;
    }
    
    static public RectString getRectStringPref(String key, RectString defaultValue) {
        Object value = sPreferences.fPrefs.get(key);
        if (value != null && (value instanceof RectString)) {
            return (RectString)value;
        }
        
        if (defaultValue == null)
            defaultValue = sDefaultRectStr;
        return defaultValue;
    }
    
    /**
     * Gets a color preference based on its key.
     * 
     * @param   key  The key
     * @param   defaultColor  The default color
     * @return  The color preference.
     */
    public static Color getColorPref(String key, Color defaultColor) {
        return PrefsAWT.getColorPref(key, defaultColor);
    }
    
    /**
     * Gets a font preference based on its key.
     * 
     * @param   key  The key
     * @param   defaultFont  The default font
     * @return  The font preference.
     */
    public static Font getFontPref(String key, Font defaultFont) {
        return PrefsAWT.getFontPref(key, defaultFont);
    }
    
    /**
     * Gets a rectangle preference based on its key.
     * 
     * @param   key  The key
     * @param   defaultRect  The default rectangle
     * @return  The rectangle preference.
     */
    public static Rectangle getRectanglePref(String key, Rectangle defaultRect) {
        return PrefsAWT.getRectanglePref(key, defaultRect);
    }
    
    /**
     * Sets the value of a boolean preference.
     * 
     * @param   key  The key
     * @param   value  The new value
     */
    public static void setBooleanPref(String key, boolean value) {
        // Keys with characters outside 32..126 are dropped without telling the caller; isKeyValid
        // reports them only on stderr.
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        // Only a new value or a change of type is stored. Setting the current value again neither
        // notifies listeners nor schedules a save; the other setters follow the same rule.
        if (oldValue == null || !(oldValue instanceof Boolean) ||
            ((Boolean)oldValue).booleanValue() != value)
        {
            remove(key);
            sPreferences.fPrefs.put(key, new Boolean(value));
            notifyListeners(key);
        }
    }
    
    /**
     * Sets the value of a double preference.
     * 
     * @param   key  The key
     * @param   value  The new value
     */
    public static void setDoublePref(String key, double value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        // Doubles are kept as their raw bit pattern in a Long, so the comparison is bitwise. 0.0
        // and -0.0 count as different, and NaNs as equal, since doubleToLongBits folds all NaNs
        // into one pattern. For example, 1.0 is stored and written as J4607182418800017408.
        if (oldValue == null || !(oldValue instanceof Long) ||
            ((Long)oldValue).longValue() != Double.doubleToLongBits(value))
        {
            remove(key);
            sPreferences.fPrefs.put(key, new Long(Double.doubleToLongBits(value)));
            notifyListeners(key);
        }
    }
    
    /**
     * Sets the value of an integer preference.
     * 
     * @param   key  The key
     * @param   value  The new value
     */
    public static void setIntegerPref(String key, int value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        if (oldValue == null || !(oldValue instanceof Integer) ||
            ((Integer)oldValue).intValue() != value)
        {
            remove(key);
            sPreferences.fPrefs.put(key, new Integer(value));
            notifyListeners(key);
        }
    }
    
    /**
     * Sets the value of a string preference.
     * 
     * @param   key  The key
     * @param   value  The new value
     */
    public static void setStringPref(String key, String value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        if (oldValue == null || !(oldValue instanceof String) ||
            !oldValue.equals(value))
        {
            remove(key);
            sPreferences.fPrefs.put(key, value);
            notifyListeners(key);
        }
    }
    
    public static void setRGBColorPref(String key, int value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        if (oldValue == null || !(oldValue instanceof RGBInteger) ||
            ((RGBInteger)oldValue).intValue() != value)
        {
            remove(key);
            sPreferences.fPrefs.put(key, new RGBInteger(value));
            notifyListeners(key);
        }
    }
    
    static public void setFontStringPref(String key, FontString value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        if (oldValue == null || !(oldValue instanceof FontString) ||
            !oldValue.equals(value))
        {
            remove(key);
            sPreferences.fPrefs.put(key, value);
            notifyListeners(key);
        }
    }
    
    static public void setRectStringPref(String key, RectString value) {
        if (!isKeyValid(key)) return;
        
        Object oldValue = sPreferences.fPrefs.get(key);
        if (oldValue == null || !(oldValue instanceof RectString) ||
            !oldValue.equals(value))
        {
            remove(key);
            sPreferences.fPrefs.put(key, value);
            notifyListeners(key);
        }
    }
    
    /**
     * Sets a color preference.
     * 
     * @param   key  The key
     * @param   color  The color
     */
    public static void setColorPref(String key, Color color) {
        PrefsAWT.setColorPref(key, color);
    }
    
    /**
     * Sets a font preference.
     * 
     * @param   key  The key
     * @param   font  The font
     */
    public static void setFontPref(String key, Font font) {
        PrefsAWT.setFontPref(key, font);
    }
    
    /**
     * Sets a rectangle preference.
     * 
     * @param   key  The key
     * @param   rectangle  The rectangle
     */
    public static void setRectanglePref(String key, Rectangle rectangle) {
        PrefsAWT.setRectanglePref(key, rectangle);
    }
    
    /**
     * Adds a custom preference listener that will be notified when preferences starting with <code>key</code>
     * are changed. Each listener is passed a PrefEvent carrying its own key.
     * 
     * @param   listener  The listener
     * @param   key Preference key
     */
    public static void addListener(PrefListener listener, String key) {
        PrefChangeListener prefChangeListener = new PrefChangeListener(listener, key);
        // The same listener may be added several times; each entry is notified separately.
        sPreferences.fListeners.addElement(prefChangeListener);
    }

    /**
     * Removes a listener from the list of listeners.
     * 
     * @param   listener  The listener
     * @param   key Preference key
     */
    public static void removeListener(PrefListener listener, String key) {    
        int index = 0;
        while (index < sPreferences.fListeners.size()) {
            // Keys are compared by reference, not with the String equals method.
            if (listener == ((PrefChangeListener)sPreferences.fListeners.elementAt(index)).getListener() &&
                key == ((PrefChangeListener)sPreferences.fListeners.elementAt(index)).getString())
            {
                sPreferences.fListeners.removeElementAt(index);
                // Only the first matching entry is removed.
                break;
            }
            index++;
        }
    }
    
    /**
     * Removes all preference entries registered for <code>listener</code>.
     * 
     * @param   listener  The listener
     */
    public static void removeListener(PrefListener listener) {
        int index = 0;
        while (index < sPreferences.fListeners.size()) {
            if (listener == ((PrefChangeListener)sPreferences.fListeners.elementAt(index)).getListener()) {
                sPreferences.fListeners.removeElementAt(index);
                // Step back so the element shifted into this slot by the removal is checked too.
                index--;
            }
            index++;
        }
    }
    
    /**
     * Notifies all custom preference listeners if their key prefix matches <code>key</code>.
     * 
     * @param   key Preference key
     */
    private static void notifyListeners(String key) {
        for (int i = 0; i < sPreferences.fListeners.size(); i++) {
            String prefKey = ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getString();
            // Prefix match: a listener registered under "Editor" hears about "EditorFont", but not
            // the reverse, because regionMatches returns false when key is shorter than prefKey.
            if (prefKey.regionMatches(0, key, 0, prefKey.length())) {
                PrefEvent event = new PrefEvent(sPreferences, prefKey, 1);
                ((PrefChangeListener)sPreferences.fListeners.elementAt(i)).getListener().prefChanged(event);
            }
        }
        
        // Listeners run before the save is scheduled. An exception thrown by prefChanged therefore
        // reaches the setter and leaves the new value in memory without marking the prefs dirty.
        startSavePrefsThread();
        dirtyPrefs();
    }
    
    private static void dirtyPrefs() {
        sPreferences.fDirty = true;
        
        if (sSavePrefsThread != null) {
            sSavePrefsThread.dirty();
        }
    }
    
    /**
     * Writes out the set of prefs.<br>
     * It has the format of <key>=<type><value><line separator><br>
     * Multi-line Strings are written as one line with the newline characters escaped.<br>
     * No binary data can be stored with this method.<br>
     * 
     * @param   out  The output stream
     * @param   header  The header to write out
     */
    private void savePrefs(OutputStream out, String header) {
        try {
            // Write out header
            if (header != null) {
                out.write('#');
                writeString(out, header, 0);
                out.write('\n');
            }
            
            out.write('#');
            // The date line starts with '#', so loadPrefs skips it like the header.
            writeString(out, new Date().toString(), 0);
            out.write('\n');
            
            // Write out preferences
            String key;
            Enumeration keys = fPrefs.keys();
            while (keys.hasMoreElements()) {
                key = (String)keys.nextElement();
                // Keys are written unescaped. loadPrefs ends a key at '=', ':', space or tab, so a
                // key containing one of these does not read back as the same key.
                writeString(out, key, 0);
                out.write('=');
                
                Object value = fPrefs.get(key);
                if (value instanceof Boolean) {
                    // Written as "Btrue" or "Bfalse".
                    if (((Boolean)value).booleanValue())
                        out.write(BOOLEAN_TRUE);
                    else
                        out.write(BOOLEAN_FALSE);
                }
                else if (value instanceof String) {
                    writeString(out, (String)value, 'S');
                }
                else if (value instanceof Integer) {
                    writeInt(out, ((Integer)value).intValue(), 'I');
                }
                else if (value instanceof Long) {
                    writeLong(out, ((Long)value).longValue(), 'J');
                }
                else if (value instanceof RGBInteger) {
                    // Colors are written as a signed decimal ARGB int. For example, opaque black
                    // (0xFF000000, the default of getRGBColorPref) becomes C-16777216.
                    writeInt(out, ((RGBInteger)value).intValue(), 'C');
                }
                else if (value instanceof FontString) {
                    // No extra 'F' is written when the text already starts with one, and
                    // readString restores the type letter on reading. So "F0 12 Dialog" is written
                    // and read back unchanged, while text without a leading 'F' gains one.
                    int magic = ((FontString)value).charAt(0) == 'F' ? 0 : 'F';
                    writeString(out, ((FontString)value).toString(), magic);
                }
                else if (value instanceof RectString) {
                    // Same rule with 'R': "R0 0 0 0" round-trips unchanged.
                    int magic = ((RectString)value).charAt(0) == 'R' ? 0 : 'R';
                    writeString(out, ((RectString)value).toString(), magic);
                }
                
                out.write('\n');
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads in a set of prefs.<br>
     * It expects the format to be <key>=<type><value><line separator><br>
     * The <type> is specified by:<br>
     * B - Boolean<br>
     * C - RGB Color<br>
     * F - Font string<br>
     * I - Integer<br>
     * J - Long<br>
     * R - Rectangle string<br>
     * S - String<br>
     * 
     * @param   in  The input stream
     * @throws  IOException
     */
    public synchronized void loadPrefs(InputStream in) throws IOException {
        int type;
        
        CharBuffer value = new CharBuffer(80, 80);
        String key;
        Object v;
        
        // c always holds one character of lookahead. Each helper returns the first character it
        // did not consume, and that character drives the next pass of the switch.
        int c = in.read();
        while (true) {
            switch (c) {
                case -1:
                    return;
                // Skip comment line
                case '!':
                case '#':
                    do {
                        c = in.read();
                    } while (c >= 0 && c != '\n' && c != '\r');
                    break;
                // Skip whitespace
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    c = in.read();
                    break;
                default:
                {
                    int i;
                    
                    value.setSize(0, false);
                    // Read key to first non-word char
                    for (i = 0; c >= 0 && c != '=' && c != ':' && c != ' ' &&
                                c != '\t' && c != '\n' && c != '\r' && i < 128; i++)
                    {
                        value.append((char)c);
                        c = in.read();
                    }
                    
                    // A key of 128 or more characters is dropped together with the rest of its
                    // line.
                    if (i == 128) {
                        // key is too long, skip to EOL
                        do {
                            c = in.read();
                        } while (c >= 0 && c != '\n' && c != '\r');
                        break;
                    }
                    
                    // Eat space after key data
                    while (c == ' ' || c == '\t') {
                        c = in.read();
                    }
                    
                    // Be lenient and accept key=value and key:value
                    if (c == '=' || c == ':') {
                        c = in.read();
                    }
                    key = value.toString();
                    
                    // Get type
                    v = null;
                    // The type letter must follow the separator directly. A space here becomes the
                    // type, matches no case and stores nothing, and the rest of the line is then
                    // scanned as if it began a new key.
                    type = c;
                    c = in.read();
                    
                    switch (type) {
                        case 'B':
                            c = readValue(in, value, c);
                            v = new Boolean(parseBoolean(value.getRawBuf(), value.length()));
                            break;
                        case 'C':
                            c = readValue(in, value, c);
                            v = new RGBInteger(parseInt(value.getRawBuf(),
                                                        value.length(), 10));
                            break;
                        case 'F':
                            c = readString(in, value, c, type);
                            v = new FontString(value.toString());
                            break;
                        case 'I':
                            c = readValue(in, value, c);
                            v = new Integer(parseInt(value.getRawBuf(),
                                                     value.length(), 10));
                            break;
                        case 'J':
                            c = readValue(in, value, c);
                            v = new Long(parseLong(value.getRawBuf(),
                                                   value.length(), 10));
                            break;
                        case 'R':
                            c = readString(in, value, c, type);
                            v = new RectString(value.toString());
                            break;
                        case 'S':
                            c = readString(in, value, c, 0);
                            v = value.toString();
                            break;
                    }
                    
                    // An unknown type letter stores nothing. A repeated key keeps the last value
                    // read.
                    if (v != null) {
                        fPrefs.put(key, v);
                    }
                }
            }
        }
    }
    
    private static int readToken(InputStream in, CharBuffer value, int c)
            throws IOException {
        // Eat whitespace
        while (c >= 0 && (c == ' ' || c == '\t')) {
            c = in.read();
        }
        
        // Read first word
        value.setSize(0, false);
        while (c >= 0 && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
            value.append((char)c);
            c = in.read();
        }
        
        return c;
    }
    
    /**
     * Only the first blank-delimited word is kept; anything after it on the line is discarded.
     */
    private static int readValue(InputStream in, CharBuffer value, int c)
            throws IOException {
        // Eat whitespace
        while (c >= 0 && (c == ' ' || c == '\t')) {
            c = in.read();
        }
        
        // Read value to EOL or delim (space or tab)
        value.setSize(0, false);
        while (c >= 0 && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
            value.append((char)c);
            c = in.read();
        }
        
        // discard rest of line
        while (c >= 0 && c != '\n' && c != '\r') {
            c = in.read();
        }
        
        return c;
    }
    
    /**
     * Reads to the end of the line. A backslash before a line break continues onto the next line
     * with its leading blanks skipped.
     */
    static int readString(InputStream in, CharBuffer value, int c, int type)
                        throws IOException {
        // Eat whitespace
        while (c >= 0 && (c == ' ' || c == '\t')) {
            c = in.read();
        }
        
        value.setSize(0, false);
        if (type != 0) {
            // Puts back the 'F' or 'R' that doubled as the type letter, so FontString and
            // RectString text read back starts with it.
            value.append((char)type);
        }
        
        // Treat delimiter chars in string literally
        while (c >= 0 && c != '\n' && c != '\r') {
            int next = 0;
            // Process escape sequence
            if (c == '\\') {
                c = in.read();
                switch (c) {
                    case '\n':
                        // continue with next line, skipping its leading whitespace
                        do {
                            c = in.read();
                        } while (c == ' ' || c == '\t');
                        continue;
                    case '\r':
                        // continue with next line, skipping its leading whitespace
                        c = in.read();
                        if (c == '\n' || c == ' ' || c == '\t') {
                            do {
                                c = in.read();
                            } while (c == ' ' || c == '\t');
                        }
                        continue;
                    case 'n':
                        c = '\n';
                        next = in.read();
                        break;
                    case 'r':
                        c = '\r';
                        next = in.read();
                        break;
                    case 't':
                        c = '\t';
                        next = in.read();
                        break;
                    case 'u':
                    {
                        // Read any number of leading 'u's
                        int digit;
                        // Any number of 'u's may follow the backslash.
                        do {
                            digit = in.read();
                        } while (digit == 'u');
                        // Eat 4 hex digits
                        int sum = 0;
                        for (int i = 0; i < 4; i++) {
                            next = in.read();
                            if (digit <= '9' && digit >= '0') {
                                sum = (sum << 4) + digit - '0';
                            }
                            else if (digit >= 'a' && digit <= 'f') {
                                sum = (sum << 4) + 10 + digit - 'a';
                            }
                            else if (digit >= 'A' && digit <= 'F') {
                                sum = (sum << 4) + 10 + digit - 'A';
                            }
                            else {
                                break;
                            }
                            digit = next;
                        }
                        
                        c = sum;
                    }
                        break;
                    default:
                        // any other escaped char stands for itself
                        next = in.read();
                }
            } else {
                next = in.read();
            }
            
            value.append((char)c);
            c = next;
        }
        
        return c;
    }
    
    static int parseInt(String string, int offset, int length, int radix) {
        int result = 0;
        boolean negative = false;
        int i = 0;
        int len = Math.min(string.length(), offset + length);
        int limit = -2147483647;
        if (len > 0) {
            char firstChar = string.charAt(offset);
            if (firstChar == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i = offset + 1;
            } else {
                i = offset;
            }
            
            int multmin = limit / radix;
            if (i < len) {
                int digit = Character.digit(string.charAt(i++), radix);
                if (digit < 0) {
                    i = len;
                } else {
                    result = -digit;
                }
            }
            
            while (i < len) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit(string.charAt(i++), radix);
                if (digit < 0 || result < multmin) {
                    return 0;
                }
                result *= radix;
                if (result < limit + digit) {
                    return 0;
                }
                result -= digit;
            }
        }
        return negative ? result : -result;
    }
    
    private static boolean parseBoolean(char[] buf, int length) {
        // Only "true", in any letter case, is true; every other value, including empty, reads as
        // false.
        return (length == 4) && (buf[0] == 't' || buf[0] == 'T') &&
               (buf[1] == 'r' || buf[1] == 'R') &&
               (buf[2] == 'u' || buf[2] == 'U') &&
               (buf[3] == 'e' || buf[3] == 'E');
    }
    
    private static int parseInt(char[] buf, int length, int radix) {
        int result = 0;
        boolean negative = false;
        int i = 0;
        int len = length;
        // The positive limit is -Integer.MAX_VALUE, because digits are accumulated as a negative
        // number and negated at the end.
        int limit = -2147483647;
        if (len > 0) {
            char firstChar = buf[0];
            if (firstChar == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i = 1;
            } else {
                i = 0;
            }
            
            int multmin = limit / radix;
            if (i < len) {
                int digit = Character.digit(buf[i++], radix);
                if (digit < 0) {
                    i = len;
                } else {
                    result = -digit;
                }
            }
            
            while (i < len) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit(buf[i++], radix);
                // Bad digits or overflow yield 0 rather than an error, and so does an empty value.
                // "2147483648" gives 0 while "-2147483648" parses, because the negative limit is
                // one lower.
                if (digit < 0 || result < multmin) {
                    return 0;
                }
                result *= radix;
                if (result < limit + digit) {
                    return 0;
                }
                result -= digit;
            }
        }
        return negative ? result : -result;
    }
    
    private static long parseLong(char[] buf, int length, int radix) {
        long result = 0;
        boolean negative = false;
        int i = 0;
        int len = length;
        long limit = -9223372036854775807L;
        if (len > 0) {
            char firstChar = buf[0];
            if (firstChar == '-') {
                negative = true;
                limit = Long.MIN_VALUE;
                i = 1;
            } else {
                i = 0;
            }
            
            long multmin = limit / radix;
            if (i < len) {
                int digit = Character.digit(buf[i++], radix);
                if (digit < 0) {
                    i = len;
                } else {
                    result = -digit;
                }
            }
            
            while (i < len) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit(buf[i++], radix);
                // Same rule as parseInt: "9223372036854775808" gives 0 while
                // "-9223372036854775808" parses.
                if (digit < 0 || result < multmin) {
                    return 0;
                }
                result *= radix;
                if (result < limit + digit) {
                    return 0;
                }
                result -= digit;
            }
        }
        return negative ? result : -result;
    }
    
    private static void writeInt(OutputStream out, int v, int magic)
                        throws IOException {
        int i = 0;
        
        if (magic != 0) {
            sNumBuffer[i++] = (byte)magic;
        }
        
        // intToBytes returns the end index in the buffer, not the count it wrote, so the length
        // passed to write already includes the type letter at index 0. For example, -42 with 'I'
        // gives "I-42" and a length of 4.
        i = intToBytes(sNumBuffer, i, v);
        out.write(sNumBuffer, 0, i);
    }
    
    private static void writeLong(OutputStream out, long v, int magic)
                        throws IOException {
        int i = 0;
        
        if (magic != 0) {
            sNumBuffer[i++] = (byte)magic;
        }
        
        i = longToBytes(sNumBuffer, i, v);
        out.write(sNumBuffer, 0, i);
    }
    
    private static final byte[] hexDigit = {'0', '1', '2', '3', '4', '5', '6',
                                            '7', '8', '9', 'A', 'B', 'C', 'D',
                                            'E', 'F'};
    private static final byte[] BOOLEAN_TRUE = {'B', 't', 'r', 'u', 'e'};
    private static final byte[] BOOLEAN_FALSE = {'B', 'f', 'a', 'l', 's', 'e'};
    /**
     * 21 bytes hold the longest output of writeLong: one type letter, a minus sign and the 19
     * digits of a long. The buffer is shared by writeInt and writeLong, which are reached only
     * from savePrefs inside save(), under the save thread's monitor.
     */
    private static byte[] sNumBuffer = new byte[21];
    private static boolean isKeyValid(String key) {
        // check for invalid keys with control characters and 8 bit chars
        boolean isValid = true;
        for (int n = 0; n < key.length(); n++) {
            char c = key.charAt(n);
            // Prints the key and dumps the stack once per offending character, not once per key.
            if (c < 32 || c >= 127) {
                System.err.println("Invalid preference key: " + key); //$NON-NLS-1$
                Thread.dumpStack();
                isValid = false;
            }
        }
        
        return isValid;
    }
    
    private static void writeString(OutputStream out, String data, int magic)
                        throws IOException {
        int len = data.length();
        
        if (magic != 0) {
            out.write((byte)magic);
        }
        for (int n = 0; n < len; n++) {
            char c = data.charAt(n);
            
            if (c < 32 || c >= 127) {
                switch (c) {
                    case '\\':
                    {
                        out.write('\\');
                        out.write('\\');
                    }
                        break;
                    case '\n':
                    {
                        out.write('\\');
                        out.write('n');     // LINEFEED
                    }
                        break;
                    case '\r':
                    {
                        out.write('\\');
                        out.write('r');     // CARRIAGE_RETURN
                    }
                        break;
                    case '\t':
                    {
                        out.write('\\');
                        out.write('t');     // HORIZONTAL_TAB
                    }
                        break;
                    default:
                    {
                        out.write('\\');
                        out.write('u');
                        out.write(hexDigit[(c >> 12) & 0xf]);
                        out.write(hexDigit[(c >> 8) & 0xf]);
                        out.write(hexDigit[(c >> 4) & 0xf]);
                        out.write(hexDigit[c & 0xf]);
                    }
                        break;
                }
            }
            else {
                // Printable backslashes are doubled only when a type letter is written. Values
                // escape them, while keys and header lines are written as they are.
                if (magic != 0 && c == '\\') {
                    out.write('\\');
                }
                out.write((byte)c);
            }
        }
    }
    
    private static int intToBytes(byte[] dest, int offset, int v) {
        int length, i;
        int work, work2;
        int destStart = offset;
        work2 = (v < 0 ? -v : v);
        do {
            work = work2;
            work2 /= 10;
            dest[offset++] = (byte)('0' + work - work2 * 10);
        } while (work2 > 0);

        if (v < 0) {
            dest[offset++] = (byte)'-';
        }

        // The bytes hold the digits lowest first, then the sign: -42 is "24-" here and "-42" after
        // the swap loop.
        length = offset;
        // Digits were written least significant first, so reverse them in place
        for (i = destStart, offset -= 1; i < offset; i++, offset--) {
            work = dest[i];
            dest[i] = dest[offset];
            dest[offset] = (byte)work;
        }
        return length;
    }
    
    private static int longToBytes(byte[] dest, int offset, long v) {
        int length, i;
        long work, work2;
        int destStart = offset;
        work2 = (v < 0 ? -v : v);
        do {
            work = work2;
            work2 /= 10;
            dest[offset++] = (byte)('0' + work - work2 * 10);
        } while (work2 > 0);

        if (v < 0) {
            dest[offset++] = (byte)'-';
        }

        length = offset;
        // Digits were written least significant first, so reverse them in place
        for (i = destStart, offset -= 1; i < offset; i++, offset--) {
            byte wo = dest[i];
            dest[i] = dest[offset];
            dest[offset] = wo;
        }
        return length;
    }
    
    /**
     * FontString and RectString only tag a string, so savePrefs writes it with type 'F' or 'R' and
     * the typed getters select entries by this class.
     */
    static final class FontString extends PrefString {
        public FontString(String fontString) {
            super(fontString);
        }
    }
    
    static final class RectString extends PrefString {
        public RectString(String rectString) {
            super(rectString);
        }
    }

    private static class PrefString {
        String fData;
        public PrefString(String data) {
            fData = data;
        }
        
        public char charAt(int index) {
            return fData.charAt(index);
        }
        
        public boolean equals(Object obj) {
            return fData.equals(obj);
        }
        
        public int length() {
            return fData.length();
        }

        public int hashCode() {
            return fData.hashCode();
        }
        
        public String toString() {
            return fData;
        }
    }
}
