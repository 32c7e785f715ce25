/*
 * Loads a native Windows helper library once, when the class is first used, and exposes its
 * functions as static native methods for license service control, dongle drivers, file text
 * replacement and license-key decoding. Results come back as int status codes, and any message
 * text is written into a caller-supplied StringBuffer.
 */
package com.mathworks.installer;

import java.io.File;

public final class mwinstall {

    //===================================
    static {
        // If the load fails, the error is reported without rethrowing, so the class still
        // initializes and the failure only shows up when a native method is first called.
        try {
            final String arch = util.getArch();
            final String sep = File.separator;
            // The path is built by plain concatenation, so the temp source path must already end
            // with a separator before "bin" is appended.
            System.load(util.getTempSource() + "bin" + sep + arch + sep + "mwinstall.dll");
        } catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }
    }

    private mwinstall() {}

    public static native void MakeIt(String sourcename, StringBuffer targetname, String params);
    static native int RunningAsAdministrator();

    // Flexlm interface
    static native int InstallFlexService(String flexpath, StringBuffer errorbuf);
    public static native int StopFlexService(StringBuffer errorbuf);
    public static native int StopService(String svcName, StringBuffer errorbuf);
    public static native int DeleteFlexService(StringBuffer errorbuf);
    public static native int DeleteNamedService(String svcName, StringBuffer errorbuf);
    /**
     * licenseUtil.findandStopFlex treats 1 as "service exists" and -1 or other negatives as
     * errors, and shows the errorbuf text to the user.
     */
    public static native int FlexServiceExists(String flexexe_path, StringBuffer errorbuf);
    public static native int ServiceExists(String svcName, String binaryPath, StringBuffer errorbuf);
    public static native void getKey(int position, StringBuffer szKey);

    static native int isDongle();
    protected static native int InstallHASPDrivers(StringBuffer pszResults);

    protected static native int ReplaceFileText(String pszPath, String pszOrig, String pszRepl);

    protected static native int WebSrvServiceExists();
    protected static native int DeleteWebSrvService();
    protected static native int StopWebSrvService();
    protected static native int InstallWebSrvService(String pszServicePath);

    static native int   GetClusterSize(String path);
    static native boolean checkForMLFeature(String checkfor);
    public static native int installMBCSystemFiles(String oldPath, int PCOffset, int a86Offset, int platformOffset, StringBuffer outstr);
    public static native int uninstallMBCSystemFiles(String oldPath, int PCOffset, int a86Offset, int platformOffset, StringBuffer outstr);

    static native int DecipherFIK(String szFIK, FIK FIKObj, int outProdArray[]);

    static native int getKeyCount();

    static native int getKeyLength();
}
