package com.mathworks.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

final class util {

  static final int NR_CODES       = 250;  // number of feature codes supported

  public static final String RELEASE = "14";
  private static final String extendedRELEASE = "14SP2";

  // The current MATLAB version number.
  public static final String MATLABversion = "7.0.4";

  // If false, any additional questions will not be asked.  (e.g.
  // XW_1.0-x, XW_1.0-x is installed.  Are you sure...)
  private static boolean Interactive = true;

  // Default Directory names, used if no existing MATLAB root is found.
  private static final String defaultCommDirectory = new String("MATLAB704");
  private static final String defaultStuDirectory = new String("MATLAB_SV704");

  // Path to system directory
  private static String winSystemPath = new String("none");

  // Source path of the installation.
  private static String SourcePath = new String("none");

  // Path to the archives
  private static String ArchivePath = new String("none");

  private static String LicenseFileName = new String("");

  // Destination Path used to place the end MATLAB files
  private static String DestinationPath = new String("none");

  // Path to the FlexLM directory
  private static String FlexPath = new String("none");

  /**
   * Empty means unset; getTempSource then uses the source path.
   */
  private static String tempSource = "";

  // User Name and Company Name
  private static String Name = new String("");
  private static String Company = new String("");

  // Determines if the user doesn't want to be asked again if they want to overwrite files.
  private static boolean overwriteAll = false;

  // Determines if this is a Web or local CD installation
  private static boolean webInstall = false;

  // Determines if this installation is an uninstallation
  private static boolean uninstalling = false;

  // Determines if license file has updated products that aren't installed (Informational)
  private static String updatedProds = new String("");

  // Determines if license file has new products that have not been installed
  private static String newProds = new String("");

  private static boolean bothSyms = false;

  private static boolean PreExistingMatlab = false;
  
  private static boolean checkDependencies = true;
  
  // This object is used to store the results from checking for updates.
  private static UpdateCheck updateChecker = new UpdateCheck();

  // Determines the debug level
  //  0 = standard output
  //  1 = some additional output
  //  2 = *lots* of output
  private static int DebugMode = 0;

  //Determines if LicenseManager is to be installed or uninstalled
  private static boolean licensemanager = false;

  // Determines if everything is just updating the license
  private static boolean updateLicense = false;

  // Determines if files should be marked as read-only as they are copied over.
  private static boolean makeReadOnly = false;

  /**
   * Constant, so getCheckUpdate always returns true.
   */
  private static final boolean checkForWebUpdates = true;

  // Determines if installation was called from a bat file
  private static boolean inBat = false;

  // Informs the installer of a typical or custom install
  private static boolean typical = true;

  // Informs the installer that the user agreed to the license agreement
  private static boolean agreeToLicense = false;

  /**
   * Of the four shortcuts only the root-folder one is on by default.
   */
  private static boolean doDesktopShortcut = false;
  private static boolean doStartMenuShortcuts = false;
  private static boolean doMLRootShortcut = true;
  private static boolean doQuickLaunchShortcut = false;

  private static boolean mAssoc = false;
  private static boolean matAssoc = false;
  private static boolean mdlAssoc = false;
  private static boolean figAssoc = false;
  private static boolean pAssoc = false;

  // Reference to the Installer’s string resources.
  private static final ResourceBundle sRes = Installer.getResources();

  // Paths to the 5 CDs.
  private static final String CDPath[] = new String[5];

  private static boolean visible = true;
  
  private static boolean wait = false;

  static boolean getDesktopShortcut() { return doDesktopShortcut; }

  static void setDesktopShortcut(boolean b) {
    doDesktopShortcut = b;
  }

  static boolean getStartMenuShortcuts() { return doStartMenuShortcuts; }

  static void setStartMenuShortcuts(boolean b) {
    doStartMenuShortcuts = b;
  }

  static boolean getMLRootShortcut() { return doMLRootShortcut; }

  static void setMLRootShortcut(boolean b) {
    doMLRootShortcut = b;
  }

  static boolean getQuickLaunchShortcut() { return doQuickLaunchShortcut; }

  static void setQuickLaunchShortcut(boolean b) {
    doQuickLaunchShortcut = b;
  }

  static void setShortcuts(boolean b) {
    // Covers desktop and Start menu only. The root-folder and Quick Launch shortcuts keep their
    // own settings.
    setDesktopShortcut(b);
    setStartMenuShortcuts(b);
  }

  static void setAllFileAssociations(boolean b) {
    setM(b);
    setMat(b);
    setMdl(b);
    setFig(b);
    setP(b);
  }
  
  static void setTypical(boolean b) {
    typical = b;
  }

  static boolean isTypical() { return typical; }

  static void areInBat() { inBat = true; }

  static boolean getBat() { return inBat; }

  static void setAgreeToLicense(boolean b) {
    agreeToLicense = b;
  }

  static boolean getAgreeToLicense() { return agreeToLicense; }

  static void setArchive(int i, String s) {
    File f = new File(s);
    // Only an existing file is stored. Otherwise an error alert is shown and the slot keeps its
    // old value.
    if (f.isFile()) {
      silent.altArchiveArray[i] = s;
    } else {
      MessageBox.errorAlert( sRes.getString("uninstall.error.title2"),
                       sRes.getString("uninstall.error.msg2") + " " + s, 99);
    }
  }

  static void setUpdate(boolean b) {
    updateLicense = b;
  }

  static boolean getUpdate() { return updateLicense; }

  static void setReadOnly(boolean b) {
    makeReadOnly = b;
  }

  static boolean getReadOnly() { return makeReadOnly; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Checks whether or not to prompt the user to select No or Yes if there are similar files/ add-ons.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean isInteractive() { return Interactive; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the Flag to perform the installation silently.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void setSilent() { Interactive = false; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the Flag to perform a web or CD install.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void setWebInstall() {
    // Reads the source path, so this must be called after setSourcePath. A web install is assumed
    // when neither matinfo.enc nor matinfoxml.enc is in the source directory.
    String sourcePath = getSourcePath();
    File f1 = new File(sourcePath+"matinfo.enc");
    File f2 = new File(sourcePath+"matinfoxml.enc");
    webInstall = (!f2.isFile() && !f1.isFile());
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns true if it is a Web-based installation.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean isWebInstall() { return webInstall; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the license.dat file
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getLicenseFileName() { return LicenseFileName; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the licensefilename variable in the installer, using the path
//         provided.  If a directory is provided,
//         license.dat is appended to the given directory.  If a filename is
//         provided, it is left as is.
//INPUTS:  filename or path
////////////////////////////////////////////////////////////////////////////////
  static void setLicenseFileName(String s) {
    File f = new File(s);
    if (f.isDirectory()) {
      if (s.endsWith("\\")) {
        LicenseFileName = new String(s + "license.dat");
      } else {
        LicenseFileName = new String(s + "\\license.dat");
      }
    } else {
      // Anything that is not an existing directory, even a missing path, is stored unchanged.
      LicenseFileName = s;
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the Debug Mode level.
//INPUTS:  value
////////////////////////////////////////////////////////////////////////////////
  static void setDebugMode(String value) {
    try {
      // Non-numbers give 0. Values above 2 are cut to 2; negatives are kept and act like 0 in the
      // debug output methods.
      DebugMode = new Integer(value).intValue();
    } catch (Exception e) {
      DebugMode = 0;
    }
    if (DebugMode > 2) { DebugMode = 2; }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the debug mode level.
//INPUTS:  <none>
////////////////////////////////////////////////////////////////////////////////
  static int getDebugMode() {
    return DebugMode;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the Destination Path.  If it is "none", we go in
//         search of matlabroot, followed by Program Files.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getDestinationPath() {
    try {
      // "none" means not resolved yet. A resolved value is stored, so the registry is read again
      // only while resolution keeps failing.
      if (DestinationPath.equals("none")) {
        // Uses the root recorded for the newest version known to productArray, but only if that
        // directory still exists.
        RegistryKey temp = new RegistryKey("HKEY_LOCAL_MACHINE","SOFTWARE\\MathWorks\\MATLAB\\"+
                                           productArray.getInstance().getLatestMatlabVersionAvailable(),
                                           "MATLABROOT");
        String MataLabRoot = temp.getValue();
        if ((MataLabRoot != null) && (new File(MataLabRoot).exists())) {
          DestinationPath = MataLabRoot;
        } else {
          String MATLABDirectory;
          if (licenseUtil.isStudent()) {
            MATLABDirectory = defaultStuDirectory;
          } else {
            MATLABDirectory = defaultCommDirectory;
          }
          RegistryKey p = new RegistryKey( "HKEY_LOCAL_MACHINE",
                                   "SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
                                   "ProgramFilesDir");
          String path = p.getValue ();
          // A missing or bare-drive value such as "C:" falls back to the first drive.
          if (path == null || path.length() <= 2) {
            String drive = Win32.getFirstDrive();
            DestinationPath = new String(drive + MATLABDirectory);
          } else {
            if (!path.endsWith("\\")) { path += "\\"; }
            DestinationPath = new String(path + MATLABDirectory);
          }
        }
      }

      // Runs on every call, including for paths given to setDestinationPath, so callers can append
      // names like "bin\win32" directly. If resolution throws, the exception is shown and the
      // current value, possibly "none", is returned.
      DestinationPath = DestinationPath.trim();
      if (!DestinationPath.endsWith("\\")) {
        DestinationPath += "\\";
      }

    } catch (Throwable t) { MessageBox.exception(t); }
    
    return DestinationPath;
  }

  ///////////////////////////////////////////////////////////////////////////////
  //PURPOSE: Sets the DestinationPath
  //INPUTS:  destination path
  ////////////////////////////////////////////////////////////////////////////////
  static void setDestinationPath(String s) {

    // Search for, and remove, any duplicate '\' characters. A pair at the very
    // start of the path stops the search.
    int i = s.indexOf("\\\\");
    // Each pass removes one backslash, so "C:\dir\\\sub" needs two passes to become "C:\dir\sub".
    while ( i > 0 ) {
      StringBuffer sb = new StringBuffer(s);
      if ((sb.charAt(i) == '\\') &&(sb.charAt(i+1) == '\\')) {
        sb = sb.deleteCharAt(i);
      }
      s = sb.toString();
      i = s.indexOf("\\\\");
    }
    // Trimming comes after collapsing, and the trailing '\' is added before the drive check below.
    s = s.trim();

    // Make sure that it ends with a '\'.
    if ( !s.endsWith("\\")) { s += "\\"; }

    // Sometimes silent user specifies the destination.path=M:Silent but it needs to be M:\Silent
    if ((s.length() > 2) && (s.charAt(1) == ':') && ((s.charAt(2)!= '\\') && (s.charAt(2)!= '/')) ) {
      s = s.substring(0,2) + '\\' + s.substring(2);
    }
    DestinationPath = s;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the Temp Directory used when downloading files.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getTempDir() { return getDestinationPath() + "temp\\"; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the Username and Company Name.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getName() {
    // An empty value is read from the registry again on every call until a non-empty one is found.
    // A missing key gives "".
    if (Name.length() == 0) {
      Name = new RegistryKey("HKEY_LOCAL_MACHINE","SOFTWARE\\MathWorks", "Name").getValue();
      if (Name == null) { Name = ""; }
    }
    return Name;
  }

  static void setName(String s) {
    Name = s;
    // The registry is written at once, not only when the install ends.
    RegistryKey temp = new RegistryKey("HKEY_LOCAL_MACHINE","SOFTWARE\\MathWorks", "Name");
    temp.setValue(Name);
  }

  static String getCompany() {
    if (Company.length() == 0) {
      Company = new RegistryKey("HKEY_LOCAL_MACHINE","SOFTWARE\\MathWorks", "Company").getValue();
      if (Company == null) { Company = ""; }
    }
    return Company;
  }

  static void setCompany(String s) {
    Company = new String(s);
    RegistryKey temp = new RegistryKey("HKEY_LOCAL_MACHINE","SOFTWARE\\MathWorks", "Company");
    temp.setValue(Company);
  }



////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the Path to FlexLM directory, defaulting to flexlm under the
//         destination path.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getFlexPath() {
    // Derived from the destination path on first use only; setting the destination later does not
    // change it.
    if (FlexPath.equals("none")) {
      String flexPath = new String(getDestinationPath() + "flexlm\\");
      FlexPath = flexPath;
    }
    return FlexPath;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Set the source path, and add a \ character to the end if missing.
//INPUTS:  source path
////////////////////////////////////////////////////////////////////////////////
  static void setSourcePath(String s) {
    if (!s.endsWith(File.separator)) {
      SourcePath = s + File.separator;
    } else {
      SourcePath = s;
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the source path
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getSourcePath() { return SourcePath; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the path to the archives
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getArchivePath() {
    // Fixed from the source path on first call, so setSourcePath must come before it.
    if (ArchivePath.equals("none")) {
      ArchivePath = getSourcePath() + "archives" + File.separator;
    }
    return ArchivePath;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores the Path to the archives
//INPUTS:  archive path
////////////////////////////////////////////////////////////////////////////////
  static void setArchivePath(String s) {
    if (!s.endsWith(File.separator)) {
      ArchivePath = s + File.separator;
    } else {
      ArchivePath = s;
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the Uninstallation Flag
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void setUninstalling() { uninstalling = true; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: If true, an uninstallation is taking place
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean isUninstaller() { return uninstalling; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the path to System directory
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getWinSystemPath() {
    if (winSystemPath.equals("none")) {
      winSystemPath = Win32.GetSystemDirectory();
    }
    return winSystemPath;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns true or false depending on whether the user selected
//         "overwrite all files"
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean getOverwriteAll() { return overwriteAll; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the overwriteall variable
//INPUTS:  boolean
////////////////////////////////////////////////////////////////////////////////
  static void setOverwriteAll(boolean b) { overwriteAll = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets the cluster size where matlab will be installed.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static int getClusterSize() {
    String s = getDestinationPath();
    // Keeps the drive root, e.g. "C:\" from "C:\Program Files\X\". Shorter paths are passed whole.
    s = s.substring(0,Math.min(3,s.length()));
    return mwinstall.GetClusterSize(s);
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Calculates the free space on the disk drive
//INPUTS:  drive
////////////////////////////////////////////////////////////////////////////////
  static long getFreeSpace(String drive) {
    long freespace = 0L;
    try {
      // A failure shows the exception and returns 0, which callers see as no free space.
      freespace = Win32.GetDiskFreeSpace(drive);
    } catch (Throwable t) { MessageBox.exception(t); }
    return freespace;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the product version from the resources of the exe,
//         "0" if the version is empty.
//INPUTS:  String - the path to the file
////////////////////////////////////////////////////////////////////////////////
  private static String GetVerResource(String filename) {
    StringBuffer ver = new StringBuffer("");
    // A successful read of an empty version becomes "0". A MATLAB.exe without a version then still
    // counts as found and sorts below real versions. After a failed read the buffer is returned as
    // the native call left it.
    if ( Win32.GetProductVersion(filename,ver) &&
         ver.toString().equalsIgnoreCase("") ) {
      ver.append("0");
    }
    return ver.toString();
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Adds bin to the system path, ahead of the first MATLAB on the path
//         that is not newer than this one.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void addBintoPath() {
    // Puts bin\win32 into the system Path just ahead of the first entry holding a MATLAB.exe whose
    // version is not newer than the one being installed. Newer copies stay ahead of it and older
    // ones behind. Example: with 6.5 in D:\old and 7.0.4 being installed,
    // "C:\A;D:\old\bin\win32;C:\B" becomes "C:\A;<dest>bin\win32;D:\old\bin\win32;C:\B;". The
    // rebuilt value always ends with ';'.
    String destPath = getDestinationPath();
    RegistryKey path = new RegistryKey("HKEY_LOCAL_MACHINE","SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment","Path");

    String value = path.getValue();
    String bindir = new String(destPath + "bin\\win32;");

    debugLevelZero(sRes.getString("install.bin"));

    // Check if MATLAB's bin already exists.
    if (value.toLowerCase().indexOf(bindir.toLowerCase()) > -1) {
      return;
    }

    String newver = GetVerResource(destPath + "bin\\win32\\MATLAB.exe");
    StringTokenizer st = new StringTokenizer(value,";");
    StringBuffer newpath1 = new StringBuffer("");
    StringBuffer newpath2 = new StringBuffer("");

    while (st.hasMoreTokens()) {
      String dir = st.nextToken();
      String dirWithSlash = dir;
      if (!dir.endsWith("\\")) { dirWithSlash = dir + "\\"; }

      String ver = GetVerResource(dirWithSlash + "MATLAB.exe");
      // An empty string means no version was read from that directory, so the entry is kept ahead
      // of the new one.
      if (!ver.equalsIgnoreCase("") ) {
        debugLevelTwo("Found a MATLAB in " + dir + ".  Version " + ver.toString()) ;
        // A result of zero or more means the new version is equal or newer. The matched entry goes
        // to the second half so it ends up after the new bin directory.
        if ( compareVersionNumbers(newver, ver) >= 0 ) {
          newpath2.append(dir + ";");
          break;
        }
      }

      newpath1.append(dir + ";");
    }

    // Copies the entries left after the break unchanged. When no older entry was found the
    // tokenizer is already empty and the new directory ends up last.
    while (st.hasMoreTokens()) {
      String dir = st.nextToken();
      newpath2.append(dir + ";");
    }

    String newval = new String(newpath1.toString() + destPath + "bin\\win32;" + newpath2.toString());
    path.setValue(newval);

    // Runs after setValue, so the new Path is already stored when this is sent.
    Win32.SendMessageAboutEnvironment();
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Removes the bin directory from the system path.
//INPUTS:  <none>
////////////////////////////////////////////////////////////////////////////////
  static void removeBinFromSystemPath() {
    // Matching runs on lower-cased copies while the cut is made on the original value, so the
    // remaining entries keep their case.
    String destPath = getDestinationPath().toLowerCase();
    String bindir = new String(destPath + "bin\\win32");
    String newval = new String();

    boolean madeChange = false;
    RegistryKey path = new RegistryKey("HKEY_LOCAL_MACHINE","SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment","Path");
    String value = path.getValue();

    // Check if MATLAB's bin already exists.
    if ((value != null) && (value.length() >= bindir.length()) && ((value.toLowerCase()).indexOf(bindir) > -1)) {
      String lValue = value.toLowerCase();
      // Examples with bin = d:\ml\bin\win32: "C:\A;D:\ML\bin\win32" and "C:\A;D:\ML\bin\win32;"
      // both become "C:\A;", and "C:\A;D:\ML\bin\win32;C:\B" becomes "C:\A;C:\B".
      if (lValue.endsWith(bindir)) {
        int k = lValue.lastIndexOf(bindir);
        newval = value.substring(0,k);
        madeChange = true;
      } else if (lValue.endsWith(bindir +";")) {
        int k = lValue.lastIndexOf(bindir+";");
        newval = value.substring(0,k);
        madeChange = true;
      } else {
        // In the middle the entry is cut together with the ';' that follows it.
        int start = lValue.indexOf(bindir+";");
        if (start > -1) {
          int end = start + bindir.length() + 1;
          String part1 = value.substring(0,start);
          String part2 = value.substring(end);
          newval = part1 + part2;
          madeChange = true;
        }
      }
      debugLevelOne("Removed the bin directory from the system path.\n");
    } else {
      madeChange = false;
      debugLevelTwo("Tried to remove the bin directory from the system path, but it did not exist.\n");
    }

    // The registry is written only when one of the three cases matched.
    if (madeChange) {
      path.setValue(newval);
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Register ocx files
//INPUTS:  filename - name of the ocx file to be registered
////////////////////////////////////////////////////////////////////////////////
  static boolean RegisterOcxs(String filename) {

    // Registers one file, or for a name like "C:\dir\*.ocx" every file in C:\dir whose last three
    // characters match "ocx" ignoring case, running regsvr32 /s and waiting for each run. The name
    // must be at least five characters long.
    Runtime r = Runtime.getRuntime();
    Process p = null;
    boolean success = true;
    boolean wildcard = false;
    int i = 0;            // counter
    String[] list = null; // list of files in directory path
    String regpath = null; // fully-qualified path of single file to register
    String[] temppath;    // command to register a file

    // In a batch run nothing is registered and success is reported.
    if (getBat()) return true;

    // Only the last three characters count as the extension, so a longer extension is compared by
    // its last three letters.
    String extension = filename.substring(filename.length() -3, filename.length());

    if ((filename.substring(filename.length() -5, filename.length() -3)).equals("*.")) {
      wildcard = true;      // if true, then we know that there is a wildcard
    }
    String path = filename.substring(0,filename.lastIndexOf("\\") + 1);

    try {
      if (wildcard) {
        list = new File(path).list();
      } else {
        regpath = filename;
      }
    } catch (Throwable t) { MessageBox.exception(t); return false; }

    String userDir = System.getProperty("user.dir");
    // user.dir points at bin\win32 while registering and is restored before each return below.
    System.setProperty ("user.dir", getDestinationPath()+"bin\\win32");

    if (regpath != null) {
      String filenamehere = regpath.substring(regpath.length() - 3, regpath.length());
      if (filenamehere.equalsIgnoreCase(extension)) {
        temppath = new String[] { getWinSystemPath() + "\\regsvr32", "/s", regpath };
        try {
          p = r.exec(temppath);
          p.waitFor();
        } catch (Throwable t) { success = false; MessageBox.exception(t); }
      }
      System.setProperty ("user.dir", userDir);
      return success;
    } else {
      // Stops at the first failed registration. The unregister loop below tries every file
      // instead.
      while ((list != null) && (i < list.length) && success) {
        String filenamehere = list[i++];
        filenamehere = filenamehere.substring(filenamehere.length() - 3, filenamehere.length());
        if (filenamehere.equalsIgnoreCase(extension)) {
          // fully-qualified path of the found file
          temppath = new String[] { getWinSystemPath() + "\\regsvr32", "/s", path + list[i-1] };
          try {
            p = r.exec(temppath);
            p.waitFor();
          } catch (Throwable t) { success = false; MessageBox.exception(t); }
        }
      }
    }

    System.setProperty ("user.dir", userDir);
    return success;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: UnRegister ocx files
//INPUTS:  filename - name of the ocx file to be UnRegistered
////////////////////////////////////////////////////////////////////////////////
  static void UnRegisterOcxs(String filename) {

    // Same matching as RegisterOcxs, with /u added. Unlike it, this also runs in a batch install,
    // leaves user.dir alone, returns nothing and never stops early.
    Runtime r = Runtime.getRuntime();
    Process p = null;
    boolean wildcard = false;
    int i = 0;            // counter
    String[] list = null; // list of files in directory path
    String unregpath = null; // fully-qualified path of single file to unregister
    String[] command;     // command to unregister a file

    String extension = filename.substring(filename.length() -3, filename.length());

    if ((filename.substring(filename.length() -5, filename.length() -3)).equals("*.")) {
      wildcard = true;
    }
    String path = filename.substring(0,filename.lastIndexOf("\\") + 1);

    try {
      if (wildcard) {
        list = new File(path).list();
      } else {
        unregpath = filename;
      }
    } catch (Throwable t) { MessageBox.exception(t); return; }

    if ((unregpath != null)) {
      String filenamehere = unregpath.substring(unregpath.length() - 3, unregpath.length());
      if (filenamehere.equalsIgnoreCase(extension)) {
        command = new String[] { getWinSystemPath() + "\\regsvr32", "/s", "/u", unregpath };
        try {
          p = r.exec(command);
          p.waitFor();
        } catch (Throwable t) { MessageBox.exception(t); }
      }
      return;
    } else {
      while ((list != null ) && i<list.length) {
        String filenamehere = list[i++];
        filenamehere = filenamehere.substring(filenamehere.length() - 3, filenamehere.length());
        if (filenamehere.equalsIgnoreCase(extension)) {
          command = new String[] { getWinSystemPath() + "\\regsvr32", "/s", "/u", path + list[i-1] };
          try {
            p = r.exec(command);
            p.waitFor();
          } catch(Throwable t) { MessageBox.exception(t); }
        }
      }
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Replaces every forward slash in a path with a backslash
//INPUTS:  filename - the filename to change
////////////////////////////////////////////////////////////////////////////////
  static String fixSlashes(String filename) {
    return filename.replace('/','\\');
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Deletes a directory and all files within it, including subdirectories
//INPUTS:  file - the directory to delete
////////////////////////////////////////////////////////////////////////////////
  static void DeleteDirectory(File file) {
    DeleteFiles(file, "directory");
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Deletes all files that match the given pattern in a directory, including all subdirectories
//INPUTS:  file - the directory on which to operate
//         filespec - wildcard specification for files to delete
////////////////////////////////////////////////////////////////////////////////
  static void DeleteFiles(File file, String filespec) {

    // "directory" deletes all files and subdirectories, then the directory itself. "*.*" deletes
    // all files and removes every subdirectory entirely but keeps the directory. "*.ext" deletes
    // only files directly inside whose names end in ".ext", case-sensitive, without entering
    // subdirectories. Any other filespec, or a file that is not a directory, does nothing.
    String filename = null;
    boolean StarDotStar = filespec.equals("*.*");
    boolean isDirectory = filespec.equalsIgnoreCase("directory");
    if (isDirectory) { StarDotStar = true; }

    if (file.isDirectory() && (filespec.startsWith("*.") || isDirectory)) {
      if (filespec.startsWith("*.") && !StarDotStar) {
        filename = filespec.substring(1);
      }
      String[] fileList = file.list();
      for (int i = 0; (i<fileList.length) ; i++) {
        String fname = file + "\\" + fileList[i];
        File deleteFile = new File(fname);

        // Delete single file if it is a file AND matches the requestion file extension
        if (deleteFile.isFile() &&
            (StarDotStar || ((filename != null) && (fname.endsWith(filename))))){
          DeleteSingleFile(deleteFile);
        } else if (!fname.endsWith("\\.") && !fname.endsWith("\\..") && file.isDirectory()) {
          if (StarDotStar) {
            DeleteFiles(deleteFile, "directory");
          }
        }
      }
      // The directory goes last because its contents must be gone before it can be deleted.
      if (isDirectory) {
        DeleteSingleFile(file);
      }
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Deletes a single file, retrying once after a short pause.
//INPUTS:  File - the file to delete
////////////////////////////////////////////////////////////////////////////////
  static void DeleteSingleFile(File file) {
    // Read-only is cleared first because Windows refuses to delete read-only files. A failed
    // delete is retried once after 500 ms, and a second failure is silent. A missing file counts
    // as success and is not retried.
    boolean successful = true;
    try {
      if (file.exists()) {
        util.setFileWriteable(file, true);
        successful = file.delete();
      }
    } catch (Throwable t) {
      successful = false;
      MessageBox.exception(t);
    }

    if (!successful) {
      try {
        Thread.sleep(500);
        file.delete();
      } catch (Throwable t) { MessageBox.exception(t); }
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Copies the entire contents of a directory, including subdirectories
//INPUTS:  src
//         dest
////////////////////////////////////////////////////////////////////////////////
  static void copyFiles(File srcFile, File destFile) {
    // A source that is not a directory copies nothing. Subdirectories recurse with the matching
    // destination, so the whole tree is rebuilt under destFile.
    if (srcFile.isDirectory()) {
      destFile.mkdirs();
      String[] fileList = srcFile.list();
      for (int i = 0; (i<fileList.length) ; i++) {
        String fname = srcFile.getAbsolutePath() + "\\" + fileList[i];
        File deleteFile = new File(fname);
        File copyFile = new File(destFile.getAbsolutePath() + "\\" + fileList[i]);
        if (deleteFile.isFile()) {
          StatusPanel.getInstance();
          StatusPanel.setFileLabel(copyFile.getAbsolutePath());
          CopySingleFile(deleteFile, copyFile);
        }
        if (!fname.endsWith("\\.") && !fname.endsWith("\\..") && deleteFile.isDirectory()) {
          copyFiles(deleteFile, copyFile);
        }
      }
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Copies a single file
//INPUTS:  src - the filename to copy from
//         dest - the filename to copy to
//RETURNS: boolean - true if the copy was successful, false otherwise
////////////////////////////////////////////////////////////////////////////////
  private static boolean CopySingleFile(File srcFile, File destFile) {
    boolean successful = true;
    try {
      // A file is never copied onto itself, because opening the output would truncate the source.
      // Such calls, and sources that are not files, still return true.
      if (!srcFile.equals(destFile)) {
        if (srcFile.isFile()) {
          // Made writable first so an existing read-only copy can be overwritten.
          util.setFileWriteable(destFile, true);
          byte buffer[] = new byte[2048];
          FileInputStream inStream = new FileInputStream(srcFile);
          FileOutputStream outStream = new FileOutputStream(destFile);
          StatusPanel sp = StatusPanel.getInstance();
          // Read data from input and write to output until the end of input is reached.
          int bytesRead;
          while ((bytesRead = inStream.read(buffer, 0, 2048)) != -1) {
            // While the panel is suspended the copy blocks on the panel's monitor until another
            // thread notifies it. wait() needs that lock, hence the synchronized block.
            if (sp.isSuspended()) {
              synchronized (sp) {
                sp.wait();
              }
            }
            outStream.write(buffer, 0, bytesRead);
            // Progress advances by the bytes of each chunk, at most 2048.
            StatusPanel.updateProgress(new Long(bytesRead).longValue());
          }
          // Close the streams.
          inStream.close();
          // Closed before the timestamp is copied, so no pending write can change it afterwards.
          outStream.close();
          // Give the output file the same last-modified as the input file.
          destFile.setLastModified(srcFile.lastModified());
          if (getReadOnly()) { util.setFileWriteable(destFile, false); }
        }
      }
    } catch (Throwable t) {
      successful = false;
      MessageBox.exception(t);
    }
    // On any failure the destination is named in an error alert and false is returned.
    if (!successful) {
      Object[] messageData = { destFile };
      MessageFormat form = new MessageFormat(sRes.getString("install.copy.msg"));
      String m = form.format(messageData);
      MessageBox.errorAlert(sRes.getString("install.error.title"), m, 99);
      return false;
    }
    return true;
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Copies a single file, with InstalledList logging.
//INPUTS:  src - source file
//         dest - destination file
//         logTag - tells which InstalledList array to log the file to
////////////////////////////////////////////////////////////////////////////////
  static void CopySingleFile(File srcFile, File destFile, String logTag) {
    // Only a successful copy is logged under logTag.
    if (CopySingleFile(srcFile, destFile)) {
      Installer.getInstalledList();
      InstalledList.addFileToList(destFile.getPath(), logTag);
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets the writeable attribute of a file as specified by the 'write' flag.
//INPUTS:  file - the file
//         write - set to true to make the file writeable, false to make it read-only
////////////////////////////////////////////////////////////////////////////////
  static void setFileWriteable(File file, boolean write) {
    try {
      if (file.exists()) {
        if (write) {
          mwinstall.changeFileAttribute(file.getAbsolutePath(), "w");
        } else {
          mwinstall.changeFileAttribute(file.getAbsolutePath(), "r");
        }
      }
    } catch (Throwable t) { MessageBox.exception(t); }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Set the licensemanager flag
//INPUTS:  true or false
////////////////////////////////////////////////////////////////////////////////
  static void setInstallLmFiles(boolean b) { licensemanager = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Returns the licensemanager flag
//INPUTS:  none
////////////////////////////////////////////////////////////////////////////////
  static boolean getInstallLmFiles() { return licensemanager; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Set the updated products
//INPUTS:  string
////////////////////////////////////////////////////////////////////////////////
  static void setUpdatedProds(String s) { updatedProds = s; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Get the updated products
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getUpdatedProds() { return updatedProds; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Set the New products
//INPUTS:  string
////////////////////////////////////////////////////////////////////////////////
  static void setNewProds(String s) { newProds = s; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets the New products
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static String getNewProds() { return newProds; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Check for updates to the installer.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean getCheckUpdate() { return checkForWebUpdates; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets .m assoc
//INPUTS: NONE
////////////////////////////////////////////////////////////////////////////////
  static boolean getM() { return mAssoc; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores .m assoc
//INPUTS: boolean
////////////////////////////////////////////////////////////////////////////////
  static void setM(boolean b) { mAssoc = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets .p assoc
//OUTPUTS: .p assoc
////////////////////////////////////////////////////////////////////////////////
  static boolean getP() { return pAssoc; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores .p assoc
//INPUTS: boolean
////////////////////////////////////////////////////////////////////////////////
  static void setP(boolean b) { pAssoc = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets .mat assoc
//OUTPUTS: .mat assoc
////////////////////////////////////////////////////////////////////////////////
  static boolean getMat() { return matAssoc; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores .mat assoc
//INPUTS: boolean
////////////////////////////////////////////////////////////////////////////////
  static void setMat(boolean b) { matAssoc = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets .mdl assoc
//OUTPUTS: .mdl assoc
////////////////////////////////////////////////////////////////////////////////
  static boolean getMdl() { return mdlAssoc; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores .mdl assoc
//INPUTS: boolean
////////////////////////////////////////////////////////////////////////////////
  static void setMdl(boolean b) { mdlAssoc = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Gets .fig assoc
//OUTPUTS: .fig assoc
////////////////////////////////////////////////////////////////////////////////
  static boolean getFig() { return figAssoc; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Stores .fig assoc
//INPUTS: boolean
////////////////////////////////////////////////////////////////////////////////
  static void setFig(boolean b) { figAssoc = b; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Accessor method to retrieve the path of a CD.
//INPUTS:   index - the CD number
////////////////////////////////////////////////////////////////////////////////
  static String getCDPath(int i) {
    try {
      // Valid indexes are 0 to 4. Other indexes show the exception and return "", and unset
      // entries return null.
      return CDPath[i];
    } catch (Throwable t) {
      MessageBox.exception(t);
    }

    return "";
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Sets a cd path
//INPUTS:  index - cd number
//         Path - path where the CD resides
////////////////////////////////////////////////////////////////////////////////
  static void setCDPath(int index, String path) { CDPath[index] = path; }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Output debug messages at zero level
//INPUTS:  message
////////////////////////////////////////////////////////////////////////////////
  static void debugLevelZero(String s) {
    // Always written; the timestamp prefix is added only from level 1 up.
    if (getDebugMode() >= 1) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ");
      String date = dateFormat.format(new Date());
      s = date.concat(s);
    }
    silent.OutputData(s);
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Output debug messages at debug level one
//INPUTS:  message
////////////////////////////////////////////////////////////////////////////////
  static void debugLevelOne(String s) {
    // Written only from level 1 up, unlike debugLevelZero.
    if (getDebugMode() >= 1) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ");
      String date = dateFormat.format(new Date());
      s = date.concat(s);
      silent.OutputData(s);
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Output debug messages at debug level two
//INPUTS:  message
////////////////////////////////////////////////////////////////////////////////
  static void debugLevelTwo(String s) {
    if (getDebugMode() >= 2) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ");
      String date = dateFormat.format(new Date());
      s = date.concat(s);
      silent.OutputData(s);
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Registers the OLE server.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void RegOLEServer() {
    int i = 0;
    boolean success = true;
    String destinationpath = getDestinationPath();

    // Skipped in a batch run.
    if (getBat()) return;

    debugLevelZero(sRes.getString("install.oleserver"));

    try {
      String file = destinationpath + "bin\\win32\\mlautoregister.dll";
      String path = destinationpath + "bin\\win32";
      displayArray.getInstance();
      i = Win32.RegisterAutomationServer(file, path, displayArray.getSelectedMatlabVersion());
    } catch (Throwable t) { i = 0; }
    // A zero result or any exception counts as failure but gives only a warning, so the install
    // goes on.
    if (i == 0) {
      success = false;
    }
    if (!success) {
      MessageBox.warningAlert( sRes.getString("install.oleserver.title"),
                               sRes.getString("install.oleserver.errormsg"),99);
    }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: UnRegisters the OLE server.
//INPUTS:  NONE
////////////////////////////////////////////////////////////////////////////////
  static void unRegOLEServer() {
    int i = 0;
    String destinationpath = getDestinationPath();
    debugLevelZero(sRes.getString("uninstall.oleserver"));

    // Result and exceptions are ignored, so uninstalling never stops here.
    try {
      displayArray.getInstance();
      i = Win32.UnRegisterAutomationServer( destinationpath + "bin\\win32\\mlautoregister.dll",
                                            destinationpath + "bin\\win32",
                                            displayArray.getSelectedMatlabVersion());
    } catch (Throwable t) { i = 0; }
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Checks if High Contrast is on or off
//INPUTS:  <none>
////////////////////////////////////////////////////////////////////////////////
  static boolean highContrast() {
    // The native flag is checked only on non-NT systems. Otherwise, or if it is off, the
    // appearance scheme name is searched for "High Contrast", case-sensitive.
    if (!Win32.isWinNT() && Win32.isHighContrast()) {
      return true;
    }
    String scheme = getDisplayScheme();
    return (scheme != null) && (scheme.indexOf("High Contrast") != -1);
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Retrieves the current Display Scheme
//INPUTS:  <none>
////////////////////////////////////////////////////////////////////////////////
  private static String getDisplayScheme() {
    RegistryKey key = new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Appearance", "Current");
    return key.getValue();
  }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Compares two MathWorks version numbers.  Version numbers have one
//     of the following forms:
//        ver_rel_pr
//        ver_rel_pralpha_yrmondd
//        ver_rel_alpha_yrmondd
//     ver rel and pr are decimal digits, yr is 4 digits, mon is a three letter
//     month and dd are two decimal digits.
//INPUTS:  the two version numbers
////////////////////////////////////////////////////////////////////////////////
  static int compareVersionNumbers( String no1, String no2 ) {

    // Returns a negative, zero or positive value for no1 below, equal to or above no2. The size
    // can be any value from String.compareTo, so callers should test only the sign. Strings equal
    // ignoring case return 0 at once.
    if (no1.equalsIgnoreCase(no2)) { return 0; }

    int apha_tok1 = no1.indexOf("alpha");
    int apha_tok2 = no2.indexOf("alpha");
    int beta_tok1 = no1.indexOf("beta");
    int beta_tok2 = no2.indexOf("beta");
    String no11[];
    String no22[];
    // The part before "alpha", or else before "beta", is the numeric part. A string with neither
    // keeps its whole text in element 0.
    if (apha_tok1 > -1) {
      no11 = no1.split("alpha");
    } else {
      no11 = no1.split("beta");
    }
    if (apha_tok2 > -1) {
      no22 = no2.split("alpha");
    } else {
      no22 = no2.split("beta");
    }
    StringTokenizer st1 = new StringTokenizer(no11[0],".");
    StringTokenizer st2 = new StringTokenizer(no22[0],".");
    // Dot-separated fields are compared in pairs. When all shared fields match, the string with
    // more fields ranks higher, so "7.0.1" > "7.0".
    while (st1.hasMoreTokens() || st2.hasMoreTokens()) {
      if (st1.hasMoreTokens() && !st2.hasMoreTokens()) { return 1; }
      if (!st1.hasMoreTokens() && st2.hasMoreTokens()) { return -1; }
      String tok1 = st1.nextToken();
      String tok2 = st2.nextToken();
      int compare;
      // Numeric fields compare as numbers, so "7.0.10" > "7.0.4". If either field is not a number,
      // the pair compares as text.
      try {
        compare = Long.valueOf(tok1).compareTo(Long.valueOf(tok2));
      } catch (NumberFormatException e) {
        compare = tok1.compareTo(tok2);
      }
      if (!(compare==0)) { return compare; }
    }

    // At this point we know that v1 and v2 have the same numeric part, so we
    // compare the alpha/beta suffixes.
    if ( apha_tok1>-1 ) {
      if ( apha_tok2>-1 ) {
        // alpha and alpha
        return no11[1].compareTo(no22[1]);
      }
      // alpha < pr or beta in ascii
      return -1;
    } else if ( beta_tok1>-1) {
      // beta > alpha, beta and pr
      if ( apha_tok2 > -1) {
        return 1;
      }
      if ( beta_tok2 > -1) {
        return no11[1].compareTo(no22[1]);
      }
      // A beta ranks below a plain release with the same numeric part.
      return -1;
    } else if ( (apha_tok2>-1) || (beta_tok2>-1)) {
      // the only way we get this far is if first is just pr and 2nd
      // is pr+alpha or pr+beta
      return 1;
    }
    // Reached when the numbers match but the text differs, e.g. "7.0.4" and "7.00.4", which count
    // as equal.
    return 0;
  }

////////////////////////////////////////////////////////////////////////////////////////////
//PURPOSE:    A utility class which allows us to fetch a list of files which match the
//            wildcard given
//INPUTS:     path with wildcard pattern
//OUTPUTS:    array of filenames which match the filter
////////////////////////////////////////////////////////////////////////////////////////////
  static final class FileEnumerator implements FilenameFilter {

    private File[] fileList = null;
    private String filenamePattern = "";
    private String pathName = "";

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Constructor
//INPUTS:  string
////////////////////////////////////////////////////////////////////////////////
    FileEnumerator (String pathnPattern) {
      File f = new File(pathnPattern);
      pathName = f.getParent();

      String s = f.getName();
      // Only "*.ext" with something after the dot builds a list. For any other name fileList stays
      // null, and length() and getName() must not be called.
      if (s.startsWith("*.") && (s.length() > 2)) {
        filenamePattern = s.substring(1);
        File theDir = new File(pathName);

        // Fetch the list of files that match the named pattern
        fileList = theDir.listFiles(this);
      }
    }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE: Decides whether a file belongs to the list
//INPUTS:  File, string
////////////////////////////////////////////////////////////////////////////////
    public final boolean accept(File dir, String s) {
      // The directory must equal the parent ignoring case, while the suffix test is
      // case-sensitive.
      if (dir.toString().equalsIgnoreCase(pathName) && s.endsWith(filenamePattern)) {
        return true; // file is part of the list
      }
      return false;  // file is not part of the list
    }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE:  Returns the filename for a given index
//INPUT:    the index
//OUTPUT:   the filename
////////////////////////////////////////////////////////////////////////////////
    final String getName(int index) { return fileList[index].getName(); }

////////////////////////////////////////////////////////////////////////////////
//PURPOSE:  Returns the number of filenames contained in this list
//INPUT:    None
//OUTPUT:   the number of filenames
////////////////////////////////////////////////////////////////////////////////
    final int length() { return fileList.length; }
  }

  static void setVisible(boolean b) {
    visible = b;
  }

  static boolean isVisible() { return visible; }

  static boolean isNonEnglishCharacter(char c) {
    // Anything outside printable ASCII, space to tilde, counts, including tab and newline.
    if (c < '\u0020' || (c > '\u007E')) {
      return true;
    } else {
      return false;
    }
  }

  static boolean checkMatlabExists() {
    // Requires both the bin\win32 folder under the destination and a MATLAB entry in the installed
    // list.
    File file = new File(util.getDestinationPath() + "bin\\win32");
    if (file.exists()) {
      Installer.getInstalledList();
      if (InstalledList.isInProductList("MATLAB")) {
        return true;
      }
    }
    return false;
  }

  static void setMLAlreadyExists(boolean MATLAB) { PreExistingMatlab = MATLAB; }
  static boolean getMLAlreadyExists() { return PreExistingMatlab; }
  static void setbothSyms(boolean b) { bothSyms = b; }
  static boolean isbothSyms() { return bothSyms; }

  static void setTempSource(String s) {
    if (!s.endsWith(File.separator)) {
      tempSource = s + File.separator;
    } else {
      tempSource = s;
    }
  }

  static String getTempSource() {
    // Falls back to the source path while no temp source has been set.
    if (tempSource.equalsIgnoreCase("")) {
      return getSourcePath();
    } else {
      return tempSource;
    }
  }

  static void setWait(boolean b) { wait = b; }
  static boolean getWait() { return wait; }

    static boolean checkDependencies() {
      return checkDependencies;
    }

    static void setDependencyCheck(boolean b) {
      checkDependencies = b;
    }

  static UpdateCheck getWebUpdateChecker() {
    return updateChecker;
  }
  
  static String getExtendedRelease() {
    return extendedRELEASE;  
  }
}
