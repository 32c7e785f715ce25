/*
 * Loads the installer's native Windows library when the class is first used and declares the
 * functions it exports. These cover shortcuts, system and special folders, registry access,
 * automation server registration, file associations and system checks. All members are static, and
 * the private constructor blocks instances.
 */
package com.mathworks.installer;

import java.io.File;

public final class Win32
{
    /**
     * Loads util.getTempSource() plus bin, the arch folder and mwinstall.dll. A load failure goes
     * to Installer's exception handler, and any native method called after that throws
     * UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            String arch = util.getArch();
            System.load(util.getTempSource() + "bin"+File.separator+ arch+File.separator+"mwinstall.dll");
        }
        catch (Throwable t)
        {
            Installer.getInstance().exception(t, false);
        }
    }

    private Win32()
    {
    }

    /**
     * Fills the buffer with the requested special folder path.
     */
    static native void GetSpecialFolderPath(String path, StringBuffer sb);
    static native void CreateMLRootShortcut(String link, String objPath, String args, String dir, String icon);
    static native void CreateStartMenuShortcut(String link, String objPath, String args, String dir, String icon, boolean iconIsIndex);
    static native void CreateDesktopShortcut(String link, String objPath, String args, String dir);

    static native void GetPrefFilePath(StringBuffer sb);

    public static native String GetSystemDirectory();
    static native String GetSystemWow64Directory();
    static native String getFirstDrive();

    static native int RegisterAutomationServer(String exeFile, String tlbPath, String dialog);
    static native int UnRegisterAutomationServer(String exeFile, String tlbPath, String dialog);
    
    /**
     * The classic Windows maximum path length in characters.
     */
    public static final int MAX_PATH = 260;

    /**
     * Drive type codes as returned by the Windows GetDriveType function, for comparing with
     * GetDriveType's result.
     */
    public static final int DRIVE_UNKNOWN = 0;
    public static final int DRIVE_NO_ROOT_DIR = 1;
    public static final int DRIVE_REMOVABLE = 2;
    public static final int DRIVE_FIXED = 3;
    public static final int DRIVE_REMOTE = 4;
    public static final int DRIVE_CDROM = 5;
    public static final int DRIVE_RAMDISK = 6;
    
    public static native int GetDriveType(String root);

    /* Registry Methods */
    static native int    deleteRegKey(String root, String path);
    static native String getRegKeyValue(String root, String path, String name);
    static native void   setRegKeyValue(String root, String path, String name, String value);
    static native void   createRegKey(String root, String path);
    
    /**
     * WelcomePanel's Next action treats an exception from this call as no programs running.
     */
    static native boolean AnyMatlabsRunning();

    static native void SendMessageAboutEnvironment();
    public static native void NotifyShellofAssociationChange();
    public static native boolean GetProductVersion(String vsVersionClassId, StringBuffer productVersion);
    static native boolean isWow64();
    public static native boolean setMWFileAssociation(String extension,String className);
    public static native boolean deleteMWFileAssociation(String extension);
    public static native boolean isDotNetFrameworkVersionTwoInstalled();
    public static native boolean isVista();

}
