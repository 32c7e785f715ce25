/*
 * Declares a second set of static native bindings, covering license-string decoding, dongle
 * drivers, Windows services, host identification, key lists and file utilities. They are backed by
 * the same native library file that Win32 loads. The static block repeats Win32's loading steps,
 * so the libraries are loaded whichever class is initialized first. Most calls return an int
 * status and pass error text back through a caller-supplied StringBuffer.
 */
package com.mathworks.installer;

import java.io.File;

public final class mwinstall {

    /**
     * Return an int status and pass error text back through errorMessage, which the caller creates
     * and reads afterwards.
     */
    public static native int installMBCSystemFiles(String matlab, int requestType, int option, int bitness, StringBuffer errorMessage);
    public static native int uninstallMBCSystemFiles(String matlab, int requestType, int option, int bitness,  StringBuffer errorMessage);
    
    
    static {
        // A load failure is reported, not thrown, so later calls to these natives throw
        // UnsatisfiedLinkError.
        try {
            String arch = util.getArch();
            String fileSeparator = File.separator;
            // only the 32-bit windows version loads haspds_windows.dll
            if (arch.equalsIgnoreCase("win32")) {
                // Loaded before mwinstall.dll, and only on win32.
                System.load(util.getTempSource() + "bin" + fileSeparator + arch + fileSeparator + "haspds_windows.dll");
            }

            // Same file as Win32 loads. If Win32 already loaded it in this class loader, this call
            // is ignored.
            System.load(util.getTempSource() + "bin" + fileSeparator + arch + fileSeparator + "mwinstall.dll");
        }
        catch (Throwable ex) {
            // should catch UnsatisfiedLinkError, SecurityException, and throwables thrown in the DLL
            Installer.getInstance().exception(ex, false);
        }
    }

    /* Dongle Methods */
    static native int DecipherPLP(String serial, int[] results);
    /**
     * License queries return int values, not booleans. Callers must compare them against the
     * native side's codes.
     */
    static native int getCDVolNbr();
    static native int isConcurrent();
    static native int isDemo();
    static public native int isClasskit();
    static native int isDongle();
    static native int isDated();
    static native String getExpDate();
    static native int getLicenseNo();
    static native int CheckExpDate();
    /**
     * Returns nothing, so any failure inside the native call is not reported to the Java side.
     */
    static native void ModExe(String plp, String exeName, String exePath);

    /* Service Methods */
    static native int InstallHASPDrivers(StringBuffer ErrMsg);
    /**
     * Driver calls also return int codes. Only InstallHASPDrivers passes error text back.
     */
    static native int DongleDriverExists();
    static native int RemoveHASPDrivers();
    static native int RunningAsAdministrator();
    static native int InstallFlexService(String path, StringBuffer ErrMsg);
    static public native int StopFlexService(StringBuffer ErrMsg);
    /**
     * WindowsService treats a return of 1 from StopService, DeleteNamedService and ServiceExists
     * as success.
     */
    static public native int StopService(String Name, StringBuffer ErrMsg);
    static public native int DeleteFlexService(StringBuffer ErrMsg);
    static public native int DeleteNamedService(String Name, StringBuffer ErrMsg);
    static public native int FlexServiceExists(String Name, StringBuffer ErrMsg);
    /**
     * Unlike FlexServiceExists, this also takes a path. WindowsService passes the installation
     * destination path.
     */
    static public native int ServiceExists(String Name, String path, StringBuffer ErrMsg);
    static native int ReplaceFileText(String letter, String file, String oldString);
    static public native void getKey(int index, StringBuffer key);
    static native int getKeyLength();
    static native int getKeyCount();
    /**
     * Four output buffers are filled by one call, and the int is its status.
     */
    static public native int GetHostId(StringBuffer hostId, StringBuffer hostName, StringBuffer hostIdType, StringBuffer errorDescription);
    static native int GetClusterSize(String sz);
    /**
     * Takes the timestamp as separate int fields, in the order year, month, day, hour, minute,
     * second.
     */
    static native void setFileTime(String p, int Y, int M, int D, int h, int m, int s);
    static native int createOptsFile(String base, String optsFile);
    static native boolean checkForMLFeature(String feature);

    /**
     * Result text comes back through outParam, and the void return reports no status.
     */
    static public native void MakeIt(String plp, StringBuffer outParam, String keyListPath);
    static public native void IntMakeIt(String serial, StringBuffer outParam);
    static public native int GetDongleID(StringBuffer dongleIDBuf, String keyListPath);
    
    static native void changeFileAttribute(String newEntry, String pathdef);


    // prevent creating an instance
    private mwinstall() {
    }
}
