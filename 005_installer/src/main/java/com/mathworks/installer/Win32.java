package com.mathworks.installer;

import java.io.File;

/**
 * The purpose of this class is to gather together all callbacks
 * to windows EXE functions. Methods are grouped roughly by
 * the module through which they are accessed.
 */
public final class Win32 {
    // Mimic windows API calls; don't change from this name
    public static final int MAX_PATH = 260;

    // From winbase
    public static final int DRIVE_UNKNOWN = 0;
    public static final int DRIVE_NO_ROOT_DIR = 1;
    public static final int DRIVE_REMOVABLE = 2;
    public static final int DRIVE_FIXED = 3;
    public static final int DRIVE_REMOTE = 4;
    public static final int DRIVE_CDROM = 5;
    public static final int DRIVE_RAMDISK = 6;

    static {
        // No separator is added before "bin", so getTempSource must end with one. Example:
        // "C:\tmp\" with arch "win32" loads "C:\tmp\bin\win32\mwinstall.dll".
        try {
            String arch = util.getArch();
            System.load(util.getTempSource() + "bin" + File.separator +
                        arch + File.separator + "mwinstall.dll"); //$NON-NLS-1$
        } catch (Throwable t) {
            // A load failure is reported, not rethrown. The class still initialises, and each
            // native call below then throws UnsatisfiedLinkError.
            final Installer app = Installer.getInstance();
            app.exception(t, false);
        }
    }

    // Do not instantiate
    private Win32() {
    }

    /**
     * JNI binds these methods by class and method name. Renaming, moving or changing the package
     * needs a matching change in mwinstall.dll.
     */
    static native long GetDiskFreeSpace(String pathName);

    /**
     * Fills the caller's StringBuffer in place instead of returning a string.
     */
    static native void GetSpecialFolderPath(String folder, StringBuffer path);

    static native void CreateMLRootShortcut(String workingDir, String name,
                                            String ico, String installPath,
                                            String desc);

    static native void CreateStartMenuShortcut(String workingDir, String name,
                                               String ico, String target,
                                               String desc, boolean runAsAdmin);

    static native void CreateDesktopShortcut(String workingDir, String name,
                                             String ico, String target);

    static native void GetPrefFilePath(StringBuffer pathBuf);

    public static native String GetSystemDirectory();

    static native String GetSystemWow64Directory();

    static native String getFirstDrive();

    static native int RegisterAutomationServer(String dllName, String idl,
                                               String tlb);

    static native int UnRegisterAutomationServer(String dllName, String idl,
                                                 String tlb);

    public static native int GetDriveType(String rootPathName);

    static native boolean AnyMatlabsRunning();

    static native void SendMessageAboutEnvironment();

    public static native void NotifyShellofAssociationChange();

    /* Get the version number of the given binary.
     */
    static native boolean GetProductVersion(String strBinaryName,
                                            StringBuffer strVersion);

    static native boolean isWow64();

    /**
       Associates file extension with matlab
     */
    public static native boolean setMWFileAssociation(String fileType,
                                                      String ext);

    /**
       Removes file extension associations
     */
    public static native boolean deleteMWFileAssociation(String ext);

    /**
       Retrieves the supported .NET framework version.
     */
    public static native String getSupportedDotNetFramework();

    /**
       Checks to see if operating system is Vista.
     */
    public static native boolean isVista();
}
