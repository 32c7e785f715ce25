/*
 * Declares the Java side of native functions from two Windows DLLs, which the static initializer
 * loads from the installer's temporary source folder when the class first initializes. Callers
 * reach disk, shortcut, registry, file and process helpers through these static methods, which
 * need both libraries loaded.
 */
package com.mathworks.installer;

/**
 * Interface to the native modules hinstd.dll and mwinstall.dll.
 *
 */

final class Win32 {

/**
 * Windows' maximum path length, in characters.
 */
static final int MAX_PATH = 260;
/**
 * The value the Win32 GetDriveType call reports for a CD-ROM drive.
 */
static final int DRIVE_CDROM = 5;

// Class initializer.
static {
 	try {
		// System.load needs an absolute file name, so both DLLs are located under the temporary
		// source root; hinstd.dll loads before mwinstall.dll.
		System.load(util.getTempSource() + "bin\\win32\\hinstd.dll");
 		System.load(util.getTempSource() + "bin\\win32\\mwinstall.dll");
	} catch (Exception e) {
		// An exception thrown while loading is reported to the user, and class initialization
		// still completes.
		MessageBox.exception(e);
	}
}


// Native library related methods.
protected static native long GetDiskFreeSpace(String drive);
/**
 * With a void return, this method can only pass its result back by filling the StringBuffer, as
 * can the other void methods taking one.
 */
protected static native void GetSpecialFolderPath(String moduleName, StringBuffer path);
protected static native void CreateMLRootShortcut(String workingDir, String fileName, String iconFile, String targetPipe);
protected static native void CreateStartMenuShortcut(String workingDir, String description, String fileName, String iconFile, int iconNumber);
protected static native void CreateQuickLaunchShortcut(String workingDir, String fileName, String iconFile);
protected static native void CreateDesktopShortcut(String workingDir, String description, String fileName, int iconNumber);
protected static native void GetPrefFilePath(StringBuffer filePath);
protected static native boolean isWinNT();
protected static native String GetSystemDirectory();
protected static native String getFirstDrive();
protected static native int RegisterAutomationServer(String root, String MATLABPath, String workingDir);
protected static native int UnRegisterAutomationServer(String root, String MATLABPath, String workingDir);
protected static native int GetDriveType(String drive);
protected static native void GetShortCutTarget(String workingDir, StringBuffer fileName);
protected static native int deleteRegKey(String root, String path);
protected static native String getRegKeyValue(String regRoot, String value, String path);
protected static native void setRegKeyValue(String regRoot, String value, String path, String data);
protected static native void deleteRegKeyValue(String regRoot, String value, String path);
protected static native void createRegKey(String regRoot, String path);
protected static native int changeFileAttribute(String workingDir, String fileName);
protected static native int CopyFile(String fileName, String targetName);
protected static native boolean AnyMatlabsRunning();
protected static native void NotifyShellofAssociationChange();
protected static native boolean isHighContrast();
protected static native boolean GetProductVersion(String moduleName, StringBuffer buffer);

} // end Win32
