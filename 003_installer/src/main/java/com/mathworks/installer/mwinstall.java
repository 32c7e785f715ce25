package com.mathworks.installer;

/**
 * Native entry points only; every method below is implemented in the two libraries loaded by the
 * static block, and none of them can run unless that load succeeded.
 */
final class mwinstall
{
  /**
   * Runs once, when the class is first used. Both library paths are built with Windows separators.
   */
  static
  {
    try
    {
        // util.getTempSource() is joined without adding a separator, so it must already end with
        // one. hinstd.dll is loaded before mwinstall.dll, and if it fails, mwinstall.dll is not
        // attempted.
        System.load(util.getTempSource() + "bin\\win32\\" + "hinstd.dll");
        System.load(util.getTempSource() + "bin\\win32\\" + "mwinstall.dll");
      }
    catch (Throwable t)
    {
      // A load failure is reported and swallowed, so the class still initializes. The first native
      // call after that throws UnsatisfiedLinkError.
      MessageBox.exception(t);
    }
  }

  // USED BY THE MATLAB INSTALLER =======================================================

  // get the specification number from the licensing file

  protected static native int DecipherPLP(String filePath, int[] serialNumber);

  // get the target executable of a shortcut

  protected static native void GetShortCutTarget(String shortCutPath, StringBuffer shortCutTarget);

  // gets the full path to the pref file 		

  protected static native void GetPrefFilePath(StringBuffer prefFilename);

  protected static native int getCDVolNbr();

  // is concurrent licensing

  protected static native int isConcurrent();

  // is demo licensing 

  protected static native int isDemo();

  // is classkit licensing 

  public native static int isClasskit();

  // is dongle licensing

  protected static native int isDongle();

  // is dated licensing

  protected static native int isDated();

  // get the dated license expiration date

  protected static native String getExpDate();

  // get the license number

  protected static native int getLicenseNo();

  // dated license expired?

  protected static native int CheckExpDate();

  protected static native void ModExe(String exePath, String oldText, String newText);

  /* =======================================================================================
   * Function:		MakeIt
   * Description:	Creates a makeit dll from the given one.
   *
   * Input:			StateMakeItPath	path of the makeit dll to be modified
   * Output:        MakeItOut       name of the newly created dll
   * Return:		none
   *
   */

  protected static native void MakeIt(String StateMakeItPath, StringBuffer MakeItOut, String TreeOpt);

  /* =======================================================================================
   * Function:		IntMakeIt
   * Description:	Installs makeit.m and a debugging version makeit32.dll
   * Input:		        inPath		path to ${matlabroot}
   * Output:            outVersion      version of makeit32.dll
   * Return:		none
   *
   */

  protected static native void IntMakeIt(String inPath, StringBuffer outVersion);

  /* =======================================================================================
   * Function:		GetDongleID
   * Description:	reads the serial number from the hardware dongle
   * 				The DLG file is needed to obtain the Hasp OEM code
   * Input:			char pszDLGPath[_MAX_PATH]
   * Output:			PSZ dongle id
   * 					
   * Return:			bool success
   */
  protected static native int GetDongleID(StringBuffer pszDongleID, String pszDLGPath);

  /**
   * From here on, the StringBuffer parameters are filled by the native side and are read by
   * callers after the call returns.
   */
  protected static native int InstallHASPDrivers(StringBuffer pszResults);

  protected static native int DongleDriverExists();

  protected static native int RemoveHASPDrivers();

  protected static native int RunningAsAdministrator();

  protected static native int RunningAsPowerUser();

  protected static native int InstallFlexService(String pszServicePath, StringBuffer pszResult);

  protected static native int StopFlexService(StringBuffer pszResult);

  protected static native int DeleteFlexService(StringBuffer pszResult);

  protected static native int FlexServiceExists(String pszTargetCmd, StringBuffer pszResult);

  protected static native int ReplaceFileText(String pszPath, String pszOrig, String pszRepl);

  protected static native int WebSrvServiceExists();

  protected static native int DeleteWebSrvService();

  protected static native int StopWebSrvService();

  /* =======================================================================================
   * Function:		InstallWebSrv
   * Description:	Register MathWorks Web Server
   * Input:			path to service image
   * Output:			
   * Return:			bool success
   */
  protected static native int InstallWebSrvService(String pszServicePath);

  // decodes data read from a file
  // input:  char pszPath[_MAX_PATH]
  // output: PSZ decoded data
  protected static native int DecodeBuffer(String pszPath, StringBuffer pszDecodedData);

  // reads a key into a buffer
  //  input: an index to the key
  // return:  char key[_MAX_PATH]
  protected static native void getKey(int index, StringBuffer pszKey);

  // determines how long the key is
  //  input: void
  //  return:  int length
  protected static native int getKeyLength();

  // determines how many keys there are
  // input: void
  // return: number of keys
  protected static native int getKeyCount();

  // obtain the machine ID
  protected static native int GetHostId(StringBuffer pszETHERType,
      StringBuffer pszETHERData,
      StringBuffer pszSCSIType,
      StringBuffer pszSCSIData);

  // get the cluster size
  // input:  char pszPath[_MAX_PATH]

  protected static native int GetClusterSize(String pszPath);

  // set the time of the file called pszPath to Y, M, D, Hr, Min, Sec

  protected static native void setFileTime(String pszPath, int uiYear, int uiMonth, int uiDay, int uiHour,
      int uiMin, int uiSec);

  protected static native int createOptsFile(String target, String installDrive);

  protected static native int installMBCSystemFiles(String pszInstallPath, int cd, int numDisksTotal,
      int j, StringBuffer pszReturn);

  protected static native int uninstallMBCSystemFiles(String pszInstallPath, int cd, int numDisksTotal,
      int j, StringBuffer pszReturn);

  protected static native void changeFileAttribute(String pszInstallPath, String oper);
}
