package com.mathworks.installer;

import java.io.File;

/**
 * Native installer functions loaded from mwinstall.dll.
 */
public final class mwinstall {

    private mwinstall() {
        // Does nothing
    }

    static {
        // Runs once, when the class is first initialized. A load failure is reported, not
        // rethrown, so the class still loads and a later native call fails with
        // UnsatisfiedLinkError.
        try {
            final String arch = util.getArch();
            final String fSep = File.separator;
            // The path is built by plain concatenation, so the temp source path must end with a
            // separator.
            System.load(util.getTempSource() +
                        "bin" + fSep +
                        arch + fSep +
                        "mwinstall.dll");
        } catch (final Throwable e) {
            Installer.getInstance().exception(e, false);
        }
    }

    /**
     * Get license server number.
     *
     * @return The license server number
     */
    native static int getLicenseNo();

    /**
     * Make a particular directory contain special entries required by MathWorks.
     *
     * @param strDir      the directory to modify
     */
    public native static void MakeIt(String strDir, StringBuffer strBuf, String szCreatedBy);

    /**
     * Finds if user running as administrator (Windows)
     */
    native static int RunningAsAdministrator();

    /**
     * Installs lmgrd service (Windows)
     */
    native static int InstallFlexService(String strFlexPath,
                                         StringBuffer strBuf);

    /**
     * Stops lmgrd service (Windows)
     */
    public static native int StopFlexService(StringBuffer strBuf);

    public static native int StopService(String strServiceName,
                                         StringBuffer strBuf);

    /**
     * Deletes only lmgrd service (Windows)
     */
    public static native int DeleteFlexService(StringBuffer strBuf);

    /**
     * Deletes the named service (Windows)
     *
     * @param serviceName Name of the service
     * @param strBuf      Message from deletion
     */
    public static native int DeleteNamedService(String serviceName,
                                                StringBuffer strBuf);

    /**
     * licenseUtil treats 1 as "exists" and negative values as errors. The message is left in
     * strBuf.
     */
    public static native int FlexServiceExists(String strPath,
                                               StringBuffer strBuf);

    public static native int ServiceExists(String serviceName,
                                           String displayName,
                                           StringBuffer strBuf);

    /**
     * replace text in a file.
     *
     * @param file the full path to the file to modify.
     * @param find the string to find in the file.
     * @param repl the string to replace the 'find' string with.
     */
    static native int ReplaceFileText(String file, String find, String repl);

    public static native void getKey(int KeyIndex, StringBuffer buffer);

    static native int getKeyLength();

    static native int getKeyCount();

    static native int GetClusterSize(String pathname);

    static native boolean checkForMLFeature(String pathname);

    public static native int installMBCSystemFiles(String pszWinDir,
                                                   int major,
                                                   int minor,
                                                   int bRemoveInvalid,
                                                   StringBuffer strBuf);

    public static native int uninstallMBCSystemFiles(String pszWinDir,
                                                     int major,
                                                     int minor,
                                                     int bRemoveInvalid,
                                                     StringBuffer strBuf);

    static native int DecipherFIK(String fik, FIK fik_obj, int[] ulProducts);
}
