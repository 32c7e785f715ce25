/*
 * Declares static native bindings for disk queries, shell folders, shortcuts, the registry,
 * automation servers, file associations and system directories. The static block below loads their
 * native library when the class is initialized. Every member is static and the class cannot be
 * instantiated, so the first use of any binding runs that block before the call can link. Several
 * bindings return nothing and take a StringBuffer, which is then their only way to pass a result
 * back.
 */
package com.mathworks.installer;

import java.io.File;

public final class Win32 {
    public static final int MAX_PATH = 260;

    /**
     * Named drive-type codes, numbered 0 to 6 like the Windows drive-type constants, for comparing
     * against the int that GetDriveType returns.
     */
    public static final int DRIVE_UNKNOWN      = 0;
    public static final int DRIVE_NO_ROOT_DIR  = 1;
    public static final int DRIVE_REMOVABLE    = 2;
    public static final int DRIVE_FIXED        = 3;
    public static final int DRIVE_REMOTE       = 4;
    public static final int DRIVE_CDROM        = 5;
    public static final int DRIVE_RAMDISK      = 6;

    static native long GetDiskFreeSpace(String path);
    /**
     * The void return leaves returnPath as the only channel for the result, so the caller supplies
     * the buffer and reads it after the call.
     */
    static native void GetSpecialFolderPath(String shellFolderName, StringBuffer returnPath);

    static native void CreateMLRootShortcut(String shortcutName, String target,
                                            String arguments, String iconFile, String id, String fileType);
    static native void CreateStartMenuShortcut(String shortcutName, String target,
                                               String arguments, String workingDir, String iconFile, String id, boolean allUsers);
    static native void CreateQuickLaunchShortcut(String shortcutName, String target, String arguments, String workingDir, String iconFile);
    static native void CreateDesktopShortcut(String shortcutName, String target, String arguments, String workingDir, String iconFile);

    static native void GetPrefFilePath(StringBuffer fileName);
    public static native String GetSystemDirectory();
    static native String GetSystemWow64Directory();
    static native String getFirstDrive();
    static native int RegisterAutomationServer(String mwserv, String compName,
                                               String componentID);
    static native int UnRegisterAutomationServer(String compName, String componentID, String controlPath);
    public static native int GetDriveType(String drivePath);

    /* Registry Methods */
    static native int    deleteRegKey(String root, String path);
    /**
     * Registry calls take the root and the key path as separate strings, and value access also
     * takes the value name.
     */
    static native String getRegKeyValue(String root, String path, String name);
    static native void   setRegKeyValue(String root, String path, String name, String value);
    static native void   createRegKey(String root, String path);

    static native boolean AnyMatlabsRunning();
    static native void SendMessageAboutEnvironment();
    static native void NotifyShellofAssociationChange();

    static native boolean isHighContrast();

    static native boolean GetProductVersion(String filePath, StringBuffer runtimeVersion);
    static native boolean isWow64();
    static native boolean setMWFileAssociation(String category, String appName);
    static native boolean deleteMWFileAssociation(String category);

    public static native String getSupportedDotNetFramework();


    static {
        // A load failure is reported with false and not rethrown, so class initialization still
        // completes. Any native method here then throws UnsatisfiedLinkError when it is first
        // called.
        try {
            // Paths are built as temp source + "bin" + separator + arch + separator + file name.
            // For arch win32 this ends in bin\win32\haspds_windows.dll.
            String arch = util.getArch();

            if ("win32".equalsIgnoreCase(arch)) {
                // Only on win32 is this library loaded, and it is loaded before mwinstall.dll.
                System.load(util.getTempSource() + "bin" + File.separator + arch + File.separator + "haspds_windows.dll");
            }

            // Loaded on every architecture. mwinstall loads the same path, and a second
            // System.load of an already loaded library in the same class loader is ignored.
            System.load(util.getTempSource() + "bin" + File.separator + arch + File.separator + "mwinstall.dll");
        }
        catch (Throwable ex) {
            // should catch UnsatisfiedLinkError, SecurityException, and throwables thrown in the DLL
            Installer.getInstance().exception(ex, false);
        }
    }

    /**
     * Private, so the class serves only as a holder for static natives.
     */
    private Win32() {
    }
}
