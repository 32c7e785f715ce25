/*
 * Static native entry points into two libraries for Windows tasks: free disk space, special
 * folders, shortcuts, registry keys and values, automation server registration, file attributes,
 * drive types, file versions, shell notifications, and a process check. The static initializer
 * loads both libraries the first time the class is used, before any native method can run.
 */
package com.mathworks.installer;

// native methods provided by hinstd.dll and mwinstall.dll

final class Win32 {
	/**
	 * Equals the Windows MAX_PATH path-length limit.
	 */
	static final int MAX_PATH = 260;

	/**
	 * The DRIVE_ values match the Windows drive-type codes, which callers compare with the int
	 * returned by GetDriveType.
	 */
	protected static final int DRIVE_UNKNOWN = 0;

	protected static final int DRIVE_NO_ROOT_DIR = 1;

	protected static final int DRIVE_REMOVABLE = 2;

	protected static final int DRIVE_FIXED = 3;

	protected static final int DRIVE_REMOTE = 4;

	protected static final int DRIVE_CDROM = 5;

	protected static final int DRIVE_RAMDISK = 6;

	// Statically load the libraries
	static {
		// Each path is built by appending directly to getTempSource, so that value must end in a
		// path separator. An Exception thrown during loading is shown through MessageBox, and
		// initialization still completes.
		try {
			System.load(util.getTempSource() + "bin\\win32\\hinstd.dll");
			System.load(util.getTempSource() + "bin\\win32\\mwinstall.dll");

		} catch (Exception e) {
			MessageBox.exception(e);
		}
	}

	/**
	 * Returns a long, so free space above the int maximum of 2147483647 bytes can be represented.
	 */
	protected static native long GetDiskFreeSpace(String path);

	/**
	 * The void methods that take a StringBuffer have no return value, so data can come back only
	 * through the buffer argument.
	 */
	protected static native void GetSpecialFolderPath(String folder,
			StringBuffer path);

	protected static native void CreateMLRootShortcut(String linkName,
			String linkDest, String linkParams, String linkDesc);

	protected static native void CreateStartMenuShortcut(String linkName,
			String linkDest, String linkParams, String linkDesc);

	protected static native void CreateQuickLaunchShortcut(String linkName,
			String linkDest, String linkParams);

	protected static native void CreateDesktopShortcut(String linkName,
			String linkDest, String linkParams);

	protected static native void GetPrefFilePath(StringBuffer prefFilePath);

	protected static native boolean isWinNT();

	protected static native String GetSystemDirectory();

	protected static native String getFirstDrive();

	protected static native int RegisterAutomationServer(String classID,
			String progID, String version);

	protected static native int UnRegisterAutomationServer(String classID,
			String progID, String version);

	protected static native int GetDriveType(String rootPath);

	protected static native void GetShortCutTarget(String shortCutName,
			StringBuffer shortCutTarget);

	/**
	 * Returns an int status code that callers must check themselves.
	 */
	protected static native int deleteRegKey(String rootKeyName,
			String subKeyName);

	protected static native String getRegKeyValue(String rootKeyName,
			String subKeyName, String valName);

	protected static native void setRegKeyValue(String rootKeyName,
			String subKeyName, String valName, String valData);

	protected static native void deleteRegKeyValue(String rootKeyName,
			String subKeyName, String valName);

	protected static native void createRegKey(String rootKeyName,
			String subKeyName);

	protected static native int changeFileAttribute(String fileName,
			String fileAttr);

	protected static native boolean AnyMatlabsRunning();

	protected static native void SendMessageAboutEnvironment();

	protected static native void NotifyShellofAssociationChange();

	protected static native boolean isHighContrast();

	protected static native boolean GetProductVersion(String fileName,
			StringBuffer fileVersion);
}
