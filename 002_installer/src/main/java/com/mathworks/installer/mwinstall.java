/*
 * Binds a set of native routines. When the class is first initialized it loads two libraries from
 * the bin\win32 folder under the temporary source path; every other member is a native declaration
 * with no Java body. A load failure is reported through MessageBox instead of being thrown, so
 * initialization still completes and a later call to an unbound method fails with
 * UnsatisfiedLinkError.
 */
package com.mathworks.installer;

final class mwinstall {

    static
    {
        try {
            // The path is joined by plain concatenation, so getTempSource must end with a
            // separator. hinstd loads first; if it fails, mwinstall.dll is not attempted because
            // both calls share one try.
            System.load(util.getTempSource() + "bin\\win32\\hinstd.dll");
            System.load(util.getTempSource() + "bin\\win32\\mwinstall.dll");
        } catch (Throwable e) {
            MessageBox.exception(e);
        }
    }

    /**
     * Each declaration below is resolved against the loaded libraries, not against Java code.
     */
    protected static native int DecipherPLP(String keyBuffer, int[] size);

    protected static native void GetShortCutTarget(String pathToFile, StringBuffer targetName);

    protected static native void GetPrefFilePath(StringBuffer prefFileLoc);
    protected static native int getCDVolNbr();

    protected static native int isConcurrent();
    protected static native int isDemo();
    public static native int isClasskit();
    protected static native int isDongle();
    protected static native int isDated();
    protected static native String getExpDate();
    protected static native int getLicenseNo();
    protected static native int CheckExpDate();

    protected static native void ModExe(String regKey, String destPath, String newInput);
    protected static native void MakeIt(String salt, StringBuffer buf, String hostId);
    protected static native void IntMakeIt(String salt, StringBuffer buf);
    protected static native int GetDongleID(StringBuffer dongID, String error);
    protected static native int InstallHASPDrivers(StringBuffer dongID);
    protected static native int DongleDriverExists();
    protected static native int RemoveHASPDrivers();
    protected static native int RunningAsAdministrator();
    protected static native int RunningAsPowerUser();
    protected static native int InstallFlexService(String destDir, StringBuffer error);
    protected static native int StopFlexService(StringBuffer error);
    protected static native int DeleteFlexService(StringBuffer error);
    protected static native int FlexServiceExists(String svcName, StringBuffer error);
    protected static native int ReplaceFileText(String fileName, String findThis, String replaceWithThis);
    protected static native int FindFileText(String fileName, String findThis);

    protected static native int WebSrvServiceExists();
    protected static native int DeleteWebSrvService();
    protected static native int StopWebSrvService();
    protected static native int InstallWebSrvService(String args);

    protected static native int DecodeBuffer(String encodedValue, StringBuffer decodedValue);
    protected static native int DecodeArchive(String filename, String prefix, int arch, StringBuffer newFile);

    protected static native int GetHostId(StringBuffer ID1, StringBuffer ID2, StringBuffer ID3, StringBuffer ID4);
    protected static native int GetClusterSize(String drive);
    protected static native void setFileTime(String cssName, int yr, int mo, int da,
                                               int hr, int mn, int sc);
    protected static native int createOptsFile(String progFile, String commandOptions);

    // Native installation of the multibyte character set language files.
    // Params: mbcl           character set language
    //         mbcLCID        language ID
    //         mbcCodePage    code page
    protected static native int installMBCSystemFiles(String mbcl, int mbcLCID, int mbcCodePage, 
		    int unInstall, StringBuffer regError);
	/**
	 * Takes the same parameters as installMBCSystemFiles, including the unInstall flag.
	 */
	protected static native int uninstallMBCSystemFiles(String mbcl, int mbcLCID, 
		    int mbcCodePage, int unInstall, StringBuffer regError);

    protected static native void changeFileAttribute(String archBuff, String sourceDir);
}
