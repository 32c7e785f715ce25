package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.VersionUtils;

import javax.swing.JOptionPane;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * Holds the installer's settings as static fields shared by every caller. Several getters fill in
 * a default on first use and cache it, so call order matters: set the source path before
 * getArchivePath, getTempSource or setWebInstall, and set the destination before any path built
 * from it.
 */
public final class util {
    static final int NR_CODES = 250;
    
    private static final String PASSCODE_VERSION = "17";
    private static final String RELEASE_LONG = "2007a";
    private static final String MATLAB_VERSION = "7.4";
    private static final String DEFAULT_COMMERCIAL_ROOT = "MATLAB" + File.separator + 'R' + RELEASE_LONG;
    private static final String DEFAULT_STUDENT_ROOT = DEFAULT_COMMERCIAL_ROOT + " Student";
    
    private static final String WILDCARD_CHAR = "*";
    
    private static String sourcePath      = "none";
    private static String archivePath     = "none";
    private static String licenseFileName = "";
    private static String destinationPath = "none";
    private static String tempSource      = "";
    private static String name            = "";
    private static String company         = "";
    private static boolean overwriteAll   = false;
    private static boolean webInstall     = false;
    private static boolean uninstalling   = false;
    private static String updatedProds    = "";
    private static String newProds        = "";
    private static boolean preExistingMatlab = false;
    private static boolean checkDependencies = true;
    private static String arch = "";
    private static int debugMode = 0;  // higher values log more, at most 2
    private static boolean licensemanager = false;
    private static boolean updateLicense  = false;
    private static boolean makeReadOnly   = false;
    private static boolean inBat          = false;
    private static boolean typical        = true;  // true until something tells us otherwise
    private static boolean agreeToLicense = false;
    
    private static boolean doDesktopShortcut = false;
    private static boolean doStartMenuShortcuts = false;
    private static boolean doMLRootShortcut = true;
    private static boolean doQuickLaunchShortcut = false;
    
    private static boolean mAssoc = false;
    private static boolean mexAssoc = false;
    private static boolean matAssoc = false;
    private static boolean mdlAssoc = false;
    private static boolean figAssoc = false;
    private static boolean pAssoc = false;
    
    /**
     * Initialized when the class loads, so Installer.getInstance() must already return a working
     * instance before any member of util is first touched.
     */
    private static final WIResourceBundle sRes = Installer.getInstance().getResources();
    
    private static final String [] CDPath = new String [5];
    private static boolean wait = false;
    
    //Register OCX methods option
    private static final boolean REGISTER_FILES = true;
    private static final boolean UNREGISTER_FILES = false;
    //System directory used for regsvr32
    private static final boolean USE_WOW64 = true;
    private static final boolean USE_NATIVE = false;
    
    private util() {
    } // Can't instantiate this
    
    // Provide access to shortcut button settings
    
    static boolean getDesktopShortcut() {
        return doDesktopShortcut;
    }
    
    static void setDesktopShortcut(boolean selected) {
        doDesktopShortcut = selected;

    }
    
    static boolean getStartMenuShortcuts() {
        return doStartMenuShortcuts;
    }
    
    static void setStartMenuShortcuts(boolean selected) {
        doStartMenuShortcuts = selected;
    }
    
    static boolean getMLRootShortcut() {
        return doMLRootShortcut;
    }
    
    static void setMLRootShortcut(boolean selected) {
        doMLRootShortcut = selected;
    }
    
    static boolean getQuickLaunchShortcut() {
        return doQuickLaunchShortcut;
    }
    
    static void setQuickLaunchShortcut(boolean selected) {
        doQuickLaunchShortcut = selected;
    }
    
    static void setShortcuts(boolean selected) {
        setDesktopShortcut(selected);
        setStartMenuShortcuts(selected);
    }

    static void setAllFileAssociations(boolean selected) {
        setM(selected);
        setMat(selected);
        setMdl(selected);
        setFig(selected);
        setP(selected);
        setMex(selected);
    }

    static void setTypical(boolean typicalVal) {
        typical = typicalVal;
    }
    
    static boolean isTypical() {
        return typical;
    }
    
    static void areInBat() {
        inBat = true;
    }
    
    public static boolean getBat() {
        return inBat;
    }
    
    /**
     * Gets debug message for when something cannot be done due to -bat
     */
    static String getSkippedInBatDebugMsg(final String msg) {
        // Outside -bat the message is returned unchanged.
        if (getBat()) {
            final MessageFormat mf = new MessageFormat(sRes.getString("log.skippedinbat"));
            return mf.format(new Object[] {msg});
        }
        return msg;
    }
    
    static void setAgreeToLicense(boolean agree) {
        agreeToLicense = agree;
    }
    
    static boolean getAgreeToLicense() {
        return agreeToLicense;
    }
    
    static void setArchive(int index, String file) {
        // An invalid file only shows an error dialog, and the archive slot keeps its previous
        // value.
        if (new File(file).isFile()) {
            silent.altArchiveArray[index] = file;
        }
        else {
            
            final String unintTitle = sRes.getString("uninstall.error.title2");
            final String unintMessage = sRes.getString("uninstall.error.msg2");
            final MessageFormat messageForm = new MessageFormat(unintMessage);
            final String msg = messageForm.format(new Object[] {file});
            WIOptionPane.show(Installer.getInstance(), msg, unintTitle,
                    JOptionPane.ERROR_MESSAGE, -1);
        }
    }
    
    //update license file only
    
    static void setUpdate(boolean update) {
        updateLicense = update;
    }
    
    public static boolean getUpdate() {
        return updateLicense;
    }
    
    // make files read-only
    
    static void setReadOnly(boolean readOnly) {
        makeReadOnly = readOnly;
    }
    
    public static boolean getReadOnly() {
        return makeReadOnly;
    }
    
    // a web install is assumed when neither encoded info file is in the source path
    static void setWebInstall() {
        // Call after setSourcePath. The names are appended directly and rely on its trailing
        // separator.
        String pathToCheck = getSourcePath();
        String jar = "matinfoxml.enc";
        File jarFile =  new File(pathToCheck + jar);
        String archive = "matinfo.enc";
        File archiveFile =  new File(pathToCheck + archive);
        
        webInstall = !jarFile.isFile() && !archiveFile.isFile();
    }
    
    public static boolean isWebInstall() {
        return webInstall;
    }
    
    static String getLicenseFileName() {
        return licenseFileName;
    }
    
    static void setLicenseFileName(String licFile) {
        // If a directory was passed in, provide the default file name
        String pathName;
        final File dir = new File(licFile);
        // Example: "C:\lic" names a directory and becomes "C:\lic\license.dat". A path that is not
        // an existing directory is kept as given.
        if (dir.isDirectory()) {
            if (licFile.charAt(licFile.length() - 1) == File.separatorChar) {
                pathName = licFile + "license.dat";
            } else {
                pathName = licFile + File.separatorChar + "license.dat";
            }
        } else {
            pathName = licFile;
        }
        licenseFileName = pathName;
    }
    
    static void setDebugMode(String debugLevel) {
        int debugModeInt;
        try {
            // Non-numeric input falls back to 0. Negative values pass through unchanged.
            debugModeInt = new Integer(debugLevel).intValue();
        }
        catch (Throwable t) {
            debugModeInt = 0;
        }
        
        // clamp to at most 2
        if (debugModeInt > 2) {
            debugModeInt = 2;
        }
        
        debugMode = debugModeInt;
    }
    
    static int getDebugMode() {
        return debugMode;
    }
    
    /**
     * Finds a reasonable default destination path. Here's how it works:
     * <ul>
     * <li>Looks in the registry to see if this version of MATLAB is installed.
     * <li>If so, and its student licensing matches the current license, it
     * uses that as the default.
     * <li>Otherwise, check to see if it's a student license, or not,
     * and come up with the default for that under Program Files.
     * <li>Return the values from the above.
     * </ul>
     *
     */
    static String getDefaultDestinationPath() {
        
        Installer app = Installer.getInstance();
        MWProduct prod = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        String matlabVersion;
        // Falls back to the built-in "7.4" when no MATLAB installer product is known.
        if ( prod!=null )
            matlabVersion = prod.getVersionNumber();
        else
            matlabVersion = util.getMATLABVersionString();
        
        String destPath;
        RegistryKey historic = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                ("SOFTWARE\\MathWorks\\MATLAB\\" + matlabVersion), "MATLABROOT");
        String rootPath = historic.getValue();
        File rootFile = rootPath == null ? null : new File(rootPath);
        // Does MATLABROOT exist in the registry, and is it a place on disk?
        // If so, let's use that.
        
        if (rootPath == null || ! rootFile.exists() ) {
            destPath = null;
        } else {
            // Temporarily point at the existing root to check its licenses,
            // then restore the previous destination path.
            String savedPath = destinationPath;
            // setDestinationPath normalizes the existing root, so InstalledList reads that root's
            // product list when it is reset. The student check below depends on that list.
            setDestinationPath(rootPath);
            Installer.resetInstalledList();
            boolean foundStudent = InstalledList.hasStudentLicenses();
            boolean isStudent = licenseUtil.isStudent();
            // An existing root is reused only when its student state matches the current license,
            // meaning both are student or neither is. A mismatch falls through to the Program
            // Files default.
            if ( (foundStudent && isStudent) ||
                    (!foundStudent && !isStudent) )
                destPath = rootPath;
            else
                destPath = null;
            // Restored by assigning the field directly, not through setDestinationPath, so a saved
            // "none" stays exactly "none" and is not turned into "none\".
            destinationPath = savedPath;
        }
        
        if (destPath == null) {
            String topLevelDirToUse;
            if (licenseUtil.isStudent()) {
                topLevelDirToUse = DEFAULT_STUDENT_ROOT;
            } else {
                topLevelDirToUse = DEFAULT_COMMERCIAL_ROOT;
            }
            
            RegistryKey key = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                    "SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
                    "ProgramFilesDir");
            String prName = key.getValue();
            
            // A usable value must be longer than two characters. Example: "C:\Program Files" gains
            // a separator and becomes "C:\Program Files\MATLAB\R2007a" for a commercial license.
            if (prName != null && prName.length() > 2) {
                if (prName.charAt(prName.length()-1) != File.separatorChar) {
                    prName += File.separator;
                }
                destPath = prName + topLevelDirToUse;
            } else {
                // Used when ProgramFilesDir is missing or too short to be a path.
                String firstDrive = Win32.getFirstDrive();
                destPath = firstDrive + topLevelDirToUse;
            }
        }
        
         
       return destPath;
    }
    
    public static String getDestinationPath() {
        String destDir = destinationPath;
        try {
            // The default is computed lazily on the first read. If that lookup throws, the error
            // is reported and whatever the field then holds is returned.
            if ("none".equals(destDir))
                setDestinationPath(getDefaultDestinationPath());
        }
        catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }
        return destinationPath;
    }
    
    static void setDestinationPath(String destinationDir) {
        // remove any double slashes
        String dest = destinationDir;
        
        // Each pass deletes one backslash from the first doubled pair found past position 0.
        // Example: "C:\\MATLAB\\\\R2007a" becomes "C:\MATLAB\R2007a" after two passes. A doubled
        // pair at position 0, as in a UNC path, ends the loop at once and is kept.
        for (int slashSlashIndex = dest.indexOf("\\\\"); slashSlashIndex > 0;
        slashSlashIndex = dest.indexOf("\\\\")) {
            StringBuffer changeDouble = new StringBuffer(dest);
            if (changeDouble.charAt(slashSlashIndex) == File.separatorChar
            && changeDouble.charAt(slashSlashIndex+1) == File.separatorChar) {
                changeDouble = changeDouble.deleteCharAt(slashSlashIndex);
            }
            dest = changeDouble.toString();
        }
        
        // strip surrounding double quotes
        if (dest.startsWith("\"") && dest.endsWith("\"")) {
            // Quotes are stripped before trimming, so a quoted value with spaces outside the
            // quotes keeps its quotes.
            dest = dest.substring(1, dest.length()-1);
        }
        
        dest = dest.trim();
        int len = dest.length();
        if (len > 0) {
            // Every non-empty destination ends with a separator, and getTempDir, getFlexPath and
            // the bin paths append to it directly. An empty value gets no separator.
            if (dest.charAt(len - 1) != File.separatorChar) {
                dest = dest + File.separator;
            }
        }
        
        // Make sure a drive letter is followed by a separator, e.g. C:foo -> C:\foo
        if (dest.length() > 2) {
            // Example: "C:foo" becomes "C:\foo\" after the trailing separator is also added. A
            // forward slash after the colon is accepted as it stands.
            if ((dest.charAt(1) == ':')
            && (dest.charAt(2) != File.separatorChar)
            && (dest.charAt(2) != '/')) {
                dest = dest.substring(0, 2) + File.separator +
                        dest.substring(2, dest.length());
            }
        }
        
        // windows file names are not case-sensitive.  Don't convert to lowercase.
        destinationPath = dest;
    }
    
    public static String getTempDir() {
        return (getDestinationPath() + "temp" + File.separator);
    }
    
    public static String getName() {
        String temp = name;
        // An empty cached value re-reads the registry on every call. A missing registry value
        // becomes "".
        if (temp.length() == 0) {
            Installer app = Installer.getInstance();
            RegistryKey key = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                    "SOFTWARE\\MathWorks", "Name");
            temp = key.getValue();
            if (temp == null) {
                temp = "";
            }
        }
        name = temp;
        return temp;
    }
    
    static void setName(String inStr) {
        name = inStr;
        
        // The value is written to the registry right away.
        
        Installer app = Installer.getInstance();
        RegistryKey nameKey = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                "SOFTWARE\\MathWorks", "Name");
        nameKey.setValue(name);
    }
    
    static String getCompany() {
        String temp = company;
        if (temp.length() == 0) {
            Installer app = Installer.getInstance();
            RegistryKey key = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                    "SOFTWARE\\MathWorks", "Company");
            temp = key.getValue();
            if (temp == null) {
                temp = "";
            }
        }
        company = temp;
        return temp;
    }
    
    static void setCompany(String inStr) {
        company = inStr;
        
        // The value is written to the registry right away.
        
        Installer app = Installer.getInstance();
        RegistryKey nameKey = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                "SOFTWARE\\MathWorks", "Company");
        nameKey.setValue(company);
    }

    
    public static String getFlexPath() {
        return (getDestinationPath() + "flexlm" + File.separator);
    }

    
    static void setSourcePath(String sourceDir) {
        if (!sourceDir.endsWith(File.separator)) {
            sourceDir += File.separator;
        }
        sourcePath = sourceDir;
    }
    
    public static String getSourcePath() {
        return sourcePath;
    }
    
    public static String getArchivePath() {
        String archivePathStr  = archivePath;
        // The default is cached on first call, so a later setSourcePath does not change it.
        if ("none".equals(archivePathStr)) {
            archivePathStr = getSourcePath() + "archives" + File.separator;
        }
        archivePath = archivePathStr;
        return archivePathStr;
    }
    
    static void setArchivePath(String dir) {
        if (dir.endsWith(File.separator)) {
            archivePath = dir;
        } else {
            archivePath = dir + File.separator;
        }
    }
    
    static void setUninstalling() {
        uninstalling = true;
    }
    
    public static boolean isUninstaller() {
        return uninstalling;
    }
    
    public static String getWinSystemPath() {
        return Win32.GetSystemDirectory();
    }
    
    public static boolean getOverwriteAll() {
        return overwriteAll;
    }
    
    public static void setOverwriteAll(boolean bool) {
        overwriteAll = bool;
    }
    
    /**
     * Gets the cluster size of the partition we are installing onto, using Win32 methods.
     * If there is no existing directory on the destination path, we return a default
     * size of 512 bytes.
     *
     * @return number of bytes per cluster
     */
    
    static int getClusterSize() {
        int clusterSize = 512;
        String dest = getDestinationPath();
        File destFile = new File(dest);
        
        // walk up to the nearest existing directory
        
        while (destFile != null && !destFile.isDirectory()) {
            destFile = destFile.getParentFile();
        }
        
        if (destFile == null) {
            // there is no directory, so there is no size
        } else {
            String destString = destFile.getAbsolutePath();
            clusterSize = mwinstall.GetClusterSize(destString);
        }
        return clusterSize;
    }
    
    
    /**
     * Gets free space available on a drive (identified by pathname).  Assume
     * any error is a result of inability to get free space, and return zero.
     */
    
    static long getFreeSpace(String thisPartition) {
        long space;
        try {
        	space = Win32.GetDiskFreeSpace(thisPartition);
        }
        catch (Throwable t) {
            // Callers see 0 free bytes when the query fails.
            space = 0;
            Installer.getInstance().exception(t, false);
        }
        return space;
    }
    
 
    // read the product version resource of a file and return it as a
    // string of numbers
    
    private static String getVerResource(String fileName) {     
        
        StringBuffer versionResource = new StringBuffer("");
        
        boolean result = Win32.GetProductVersion(fileName, versionResource);
        
        String verResource = versionResource.toString();
        // "0" marks an executable whose version resource could be read but was empty. An empty
        // result means the version could not be read at all, and the loop below treats that entry
        // as having no MATLAB.
        if (result && "".equalsIgnoreCase(verResource)) {
            verResource = "0";
        }
        
        return verResource;
	}
    
    static void addBintoPath() {
 	
        String destDir = getDestinationPath() + "bin";
        String destination = destDir + File.separator + getArch();
        
        Installer app = Installer.getInstance();
        RegistryKey pathKey = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                "Path");
        // The whole Path is lowercased, and this lowercased copy is what gets written back below.
        String path = pathKey.getValue().toLowerCase();
        
        // The trailing ';' means an entry counts as present only when a semicolon follows it. The
        // last entry of a Path that does not end in ';' is therefore not detected.
        String matlabBinPath = (destination + ';').toLowerCase();
        
        String oldPath;
        
        debugLevelZero(sRes.getString("install.bin"));
        
        //we check to see if this bin directory is already in the path
        //if it is, avoid duplicating it.
        if (path.indexOf(matlabBinPath) > -1) {
            //there is already a bin directory on the path
            
        } else {
            //we are installing to a directory and that directory does not yet
            //appear on the path
            String current_version = getVerResource(destination + File.separator + "MATLAB.exe");
            
            // StringTokenizer never returns empty tokens, so charAt below never sees an empty
            // string. Empty ";;" entries are dropped from the rewritten Path.
            StringTokenizer st = new StringTokenizer(path, ";");
            StringBuffer preStr = new StringBuffer("");
            StringBuffer postStr = new StringBuffer("");
            
            while (st.hasMoreTokens()) {
                String matlabBin = st.nextToken();
                
                String version;
				
                if (matlabBin.charAt(matlabBin.length()-1) == File.separatorChar) {
                    version = matlabBin;
                } else {
                    version = matlabBin + File.separator;
                }
                
                String mab = version + "MATLAB.exe";
                oldPath = getVerResource(mab);
                
                // the executable may sit in an architecture subdirectory of bin
                if ("".equalsIgnoreCase(oldPath)
                && (version.endsWith("bin" + File.separator))) {
                    // Tries the arch subdirectory as well, for example "...\bin\" followed by
                    // "win32\MATLAB.exe".
                    version += getArch() + File.separator;
                    String mabw32 = version + "MATLAB.exe";
                    oldPath = getVerResource(mabw32);
                                        
                }
                
                // read the version of the MATLAB executable on the path
                // and compare it with the version being installed
                
                if (!"".equalsIgnoreCase(oldPath)) {
                    final WIResourceBundle res = Installer.getInstance().getResources();
                    final MessageFormat mf = new MessageFormat(res.getString("path.log"));
                    final String msg = mf.format(new Object[] {oldPath, matlabBin});
                    
                    debugLevelTwo(msg);
                    
                    // Comparison is against the version of the executable being installed. An
                    // entry with no readable version never stops the scan.
                    int compare = VersionUtils.compareVersionNumbers(current_version, oldPath);
                    
                    // the new bin directories go in front of the first entry
                    // that is not newer than the version being installed
                    if (compare != -1) {
                        // The matching entry moves to postStr, so the new directories are inserted
                        // ahead of it.
                        postStr.append(matlabBin);
                        postStr.append(';');
                        break;                                            
                    }
                }
                preStr.append(matlabBin);
                preStr.append(';');
                
            } //while
            while (st.hasMoreTokens()) {
                postStr.append(st.nextToken());
                postStr.append(';');
            }
            
            // Example: "a;c:\old\bin\win32;b" with an older MATLAB in c:\old becomes
            // "a;<dest>\bin;<dest>\bin\win32;c:\old\bin\win32;b;". The result always ends with
            // ';'.
            path = preStr.toString() + destDir + ';' + destination + ';' + postStr.toString();
            
            pathKey.setValue(path);
            
            Win32.SendMessageAboutEnvironment();
        }
    }
    
    /**
     * Removes a directory from a semicolon-separated list of directories, if it
     * is in the list.
     *
     * @param path semicolon-separated PATH string
     * @param dir directory to remove from path
     * @return an updated copy of the path, with the directory removed.
     */
    private static String rmDirFromPathStr(String path, final String dir) {
        String newpath = path;
        if (path != null) {
            path = path.toLowerCase();
            String mlroot = dir.toLowerCase();
            // Matching is done on lowercased copies, but the cut is applied to the original
            // string, so the remaining entries keep their case. Only one occurrence is removed per
            // call, and a null path is returned unchanged.
            if (path.indexOf(mlroot) > -1) {
                if (path.endsWith(mlroot)) {
                    // Example: removing "c:\m\bin" from "a;c:\m\bin" leaves "a;". The separator
                    // before the removed entry stays.
                    newpath = newpath.substring(0, path.lastIndexOf(mlroot));
                } else if (path.endsWith(mlroot+';') ) {
                    newpath = newpath.substring(0, path.lastIndexOf(mlroot+';') );
                } else {
                    // The middle case needs "dir;", so "c:\m\bin" does not match inside
                    // "c:\m\bin\win32;". Example: "a;c:\m\bin;b" becomes "a;b".
                    int beginIdx = path.indexOf(mlroot+';');
                    if (beginIdx > -1) {
                        String start = newpath.substring(0, beginIdx);
                        String end = newpath.substring( (beginIdx+dir.length()+1) );
                        newpath = start + end;
                    }
                }
            }
        }
        return newpath;
    }
    
    public static void removeBinFromSystemPath() {
        String destDir = getDestinationPath() + "bin";
        String destination = destDir + File.separator + getArch();
        String[] path_names = { destDir, destination };
       
        boolean updatedPath = false;
        
        Installer app = Installer.getInstance();
        RegistryKey pathKey = new RegistryKey(app, "HKEY_LOCAL_MACHINE",
                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                "Path");
        String oldPath = pathKey.getValue();
        String newPath = oldPath;
        
        if (oldPath != null) {
            
            // bin is removed before bin\<arch>. While bin\<arch> is still the last entry, the
            // end-of-path checks for bin do not match it.
            for ( int ii=0; ii < path_names.length; ii++ ) {
                newPath = rmDirFromPathStr( newPath, path_names[ii] );
            }
            
            // The registry is written only when removal changed something, ignoring case.
            if ( ! newPath.equalsIgnoreCase(oldPath) ) {
                updatedPath = true;
            }
        } else {
            debugLevelTwo(sRes.getString("install.bin.notexist"));
        }
        
        if ( updatedPath) {
                Object[] oldPathParams = { oldPath } ;
                String msg = sRes.getString("install.bin.oldpath");
                msg = new MessageFormat(msg).format(oldPathParams);
                debugLevelTwo(msg);
                
                Object[] newPathParams = { newPath } ;
                msg = sRes.getString("install.bin.newpath");
                msg = new MessageFormat(msg).format(newPathParams);
                debugLevelTwo(msg);
                pathKey.setValue(newPath);
        }
    }
    
    public static boolean registerOcxs(String ocxs) {
        return callRegsvr(ocxs, REGISTER_FILES, USE_NATIVE);
    }
    
    // registers through the WOW64 system directory on 64-bit Windows
    public static boolean register32bitOcxsOn64(String orgOcxpath) {
        boolean result = false;
        // Does nothing and returns false unless the architecture is win64.
        if ( getArch().equalsIgnoreCase("win64") ) {
            result = callRegsvr(orgOcxpath, REGISTER_FILES, USE_WOW64);
        }
        return result;
    }
    
    public static void unRegisterOcxs(String orgOcxpath) {
        callRegsvr(orgOcxpath, UNREGISTER_FILES, USE_NATIVE);
    }
    
    public static void unRegister32bitOcxsOn64(String orgOcxpath) {
          if ( getArch().equalsIgnoreCase("win64") ) {
            callRegsvr(orgOcxpath, UNREGISTER_FILES, USE_WOW64);
          }
    }
    
    private static boolean callRegsvr(final String ocxFileName, final boolean registering,
                                      final boolean wow64Access) {
        boolean registerAllOcxsOnWildcard = true;
        String sysDir = "";
        if ( wow64Access ) {
            sysDir = Win32.GetSystemWow64Directory();
        } else {
            sysDir = Win32.GetSystemDirectory();
        }
        // regsvr32 "/s" suppresses its dialogs, and "/u" unregisters.
        final String options =  (registering ? " /s " : " /s /u ");
        final String commandName = sysDir + File.separator + "regsvr32.exe" + options;
        
        //get the ocx file
        final File ocxFile = new File(ocxFileName);
        
        // reject names without a valid three-letter extension or with a misplaced wildcard
        if (!checkOCXFile(ocxFile)) {
            final String title = sRes.getString((registering ? "ocx.title" : "ocx.unreg.title"));
            final String msg = sRes.getString((registering ? "ocx.errormsg" : "ocx.unreg.errormsg"));
            WIOptionPane.show(Installer.getInstance(), msg,
                    title, JOptionPane.ERROR_MESSAGE,  -1);
            return false;
        }
        
        final String extension = util.getExtension(ocxFileName);
        String ext = "*." + extension;
        // Only a name exactly equal to "*.<ext>" selects every matching file in the directory. Any
        // other name is registered as a single file.
        if ( ocxFile.getName().equals(ext)) {
            registerAllOcxsOnWildcard = true;
        }else {
            registerAllOcxsOnWildcard = false;
        }
        
        File [] files;
        // if we get a "*.ocx" then we register all of them, otherwise assume its a file
        try {
            if ( registerAllOcxsOnWildcard ) {
                // A bare "*.ocx" has no parent directory. The resulting exception is reported and
                // false is returned.
                files = ((ocxFile.getParentFile()).listFiles(
                        new util.ExtensionFileFilter(extension)));
            } else {
                files = new File[1];
                files[0] = ocxFile;
            }
            
        } catch (Throwable t) {
            Installer.getInstance().exception(t, false);
            return false;
        }
        
        boolean registered = true;
        // A null listing, for example when the parent is not a directory, or an empty listing
        // registers nothing and returns true.
        if (files != null) {
            // save the current directory
            String saveDir = System.getProperty("user.dir");
            // point user.dir at the MATLAB bin directory for this architecture
            String NEW_PROCESS_DIR = getDestinationPath() + "bin" +
                    File.separator + getArch();
            // Exec failures are caught inside the loop, so the restore after it is always reached.
            System.setProperty("user.dir", NEW_PROCESS_DIR);
            
            // Stops at the first file whose regsvr32 exit code is non-zero or whose exec throws.
            for (int i = 0; i < files.length && registered; i++) {
                if ( checkOCXFile(ocxFile) ) {
                    final String command;
                    command = commandName + '"' + files[i].getAbsolutePath() + '"';
                    
                    if (registering) {
                        debugLevelTwo(getSkippedInBatDebugMsg("Registering: " + files[i].getAbsolutePath()));
                    } else {
                        debugLevelTwo(getSkippedInBatDebugMsg("Unregistering: " + files[i].getAbsolutePath()));
                    }
                    // With -bat nothing is executed, and the method returns true.
                    if (!getBat()) {
                        try {
                            Process proc = Runtime.getRuntime().exec(command);
                            int succVal = proc.waitFor();
                            if (succVal != 0) {
                                // this won't throw an exception, the return code
                                // was non-zero.
                                registered = false;
                            }
                        } catch (Throwable t) {
                            registered = false;
                            Installer.getInstance().exception(t, false);
                        }
                    }
                }
            }
            // restore the user directory
            System.setProperty("user.dir", saveDir);
        }
        return registered;
    }
    
    
    /**
     * Changes all forward slashes / to the file separator character.
     *
     * @param origNameStr unmodified path name
     * @return a path name that uses directory separator characters
     */
    static String fixSlashes(final String origNameStr) {
        final String newNameStr = origNameStr.replace('/', File.separatorChar);
        return newNameStr;
    }
    
    static void deleteDirectory(final File origDir) {
        deleteFiles(origDir, "directory");
    }
    
    /**
     * Deletes files which match a filter.
     * @param file
     * @param filter Only understands the pattern *.<somestring>.  A filter string of *.*
     * deletes everything inside the directory; the word "directory" also deletes
     * the directory itself.
     */
    static void deleteFiles(final File file, final String filter) {
        final String wildcardNamePrefix = WILDCARD_CHAR + '.';
        boolean deleteDir = false;
        String extension = null;
        
        // "*.*" empties the directory, including its subdirectories, but keeps the directory
        // itself. "directory", in any case, removes the directory too.
        if  ("*.*".equals(filter)) {
            deleteDir = true;
        }
        
        final boolean wholeDirectory = "directory".equalsIgnoreCase(filter);
        if (wholeDirectory) {
            deleteDir = true;
        }
        
        // This method is intended for deleting files in a directory, so if that's
        // not what we got, forget it.
        if (!file.isDirectory()) {
            // Non-directories are ignored whatever the filter.
            return;
        }
        
        // Yank off the "*" and use the rest of the string as a matching expression
        if (filter.startsWith(wildcardNamePrefix)) {
            if (!deleteDir) {
                // substring(1) keeps the dot, so "*.dll" matches names ending in ".dll". Extension
                // filters touch only files directly in this directory and do not recurse.
                extension = filter.substring(1);
            }
        }
        
        // If an inappropriate filter was sent in, match nothing.
        else if (!deleteDir) {
            // Any other filter deletes nothing.
            return;
        }
        
        final String[] files = file.list();
        for (int i = 0; i < files.length; i++) {
            final String outPathName = file + File.separator + files[i];
            final File thisFile = new File(outPathName);
            
            if (thisFile.isFile()) {
                if (deleteDir || (extension != null && outPathName.endsWith(extension))) {
                    deleteSingleFile(thisFile);
                }
            } else {  // This is a directory -- recurse.  Exceptions are . and ..
                if ((outPathName.endsWith(File.separator + '.') ||
                        outPathName.endsWith(File.separator + ".."))) {
                } else {
                    if (file.isDirectory()) {
                        if (deleteDir) {
                            // Subdirectories are always removed whole, even under "*.*".
                            deleteFiles(thisFile, "directory");
                        }
                    }
                }
            }
        }
        
        if (wholeDirectory) {
            deleteSingleFile(file);
        }
    }
    
    /**
     * Deletes a single file, reporting any exception.  The file is made writeable
     * first so that read-only files can be deleted as well.
     *
     * @param file file to delete.
     */
    public static void deleteSingleFile(final File file) {
        boolean deleted = true;
        final Installer app = Installer.getInstance();
        
        try {
            // A missing file counts as deleted, so no retry is made.
            if (file.exists()) {
                util.setFileWriteable(file, true);
                deleted = file.delete();
            }
        } catch (Throwable t) {
            deleted = false;
            app.exception(t, false);
        }
        
        // If we failed, wait a little while and try again, in case another
        // process still holds a lock on the file.
        if (!deleted) {
            // The retry happens once after 500 ms, and its result is not checked or reported.
            try {
                Thread.sleep(500);
                file.delete();
            } catch (Throwable t) {
                app.exception(t, false);
            }
        }
    }
    
    /**
     * Copies all objects from one directory to another directory.
     *
     * @param source where we are copying from.
     * @param dest where we are copying to.
     */
    static void copyFiles(File source, File dest) {
        // A source that is not a directory copies nothing. Individual copy failures are shown by
        // copySingleFile and do not stop the walk.
        if (source.isDirectory()) {
            // This will create missing pieces of the path
            dest.mkdirs();
            final String[] fileList = source.list();
            for (int i = 0; i < fileList.length; i++) {
                final String inPathName = source.getAbsolutePath() + File.separator + fileList[i];
                final File thisFile = new File(inPathName);
                final String outPathName = dest.getAbsolutePath() + File.separator + fileList[i];
                final File nextFile = new File(outPathName);
                if (thisFile.isFile()) {
                    final StatusPanel control = StatusPanel.getInstance();
                    // The progress label shows the destination path before each file is copied.
                    control.getProgressUpdater().setFileLabel(nextFile.getAbsolutePath());
                    copySingleFile(thisFile, nextFile);
                } else {  // This is a directory -- recurse
                    // If we have a . or .. then don't bother
                    if ((inPathName.endsWith(File.separator + '.') ||
                            inPathName.endsWith(File.separator + ".."))) {
                        continue;
                    }
                    if (thisFile.isDirectory()) {
                        copyFiles(thisFile, nextFile);
                    }
                }
            }
        }
    }
    
    private static boolean copySingleFile(final File source, final File destination) {
        int status = 1;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // Copying a file onto itself, or a source that is not a file, copies nothing and still
            // counts as success.
            if (!source.equals(destination)) {
                if (source.isFile()) {
                    // Makes an existing read-only target writable so FileOutputStream can
                    // overwrite it.
                    util.setFileWriteable(destination, true);
                    final byte[] buf = new byte[2048];
                    in = new FileInputStream(source);
                    out = new FileOutputStream(destination);
                    final StatusPanel control = StatusPanel.getInstance();
                    int bytesRead = in.read(buf, 0, buf.length);
                    
                    // bytesRead shall be -1 when there is no more data
                    while (bytesRead != -1) {
                        // Blocks on the StatusPanel monitor until another thread calls notify on
                        // it. Cancellation is checked after waking.
                        if (control.isSuspended()) {
                            synchronized(control) {
                                control.wait(); //wake up per suspend condition change
                            }
                        }
                        // On cancel the partial file keeps the bytes written so far, still gets
                        // the source timestamp, and the method returns true.
                        if (control.cancelled()) {
                            break;
                        } else {
                            out.write(buf, 0, bytesRead);
                            control.updateBytes(bytesRead);
                        }
                        bytesRead = in.read(buf, 0, buf.length);
                    }
                    // Copy the date and timestamp
                    destination.setLastModified(source.lastModified());
                    
                    // Make the copy read-only if requested.
                    if (util.getReadOnly()) {
                        // Read-only is applied last, after the timestamp has been set.
                        util.setFileWriteable(destination, false);
                    }
                }
            }
            
        }
        catch (Throwable t) {
            status = -1;
            Installer.getInstance().exception(t, false);
        }
        finally  {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        // Any failure shows a dialog naming the destination. Failures while closing the streams
        // are only reported and do not change the result.
        if (status == 1) {
            return true;
        } else {
            final Object[] objs = {destination};
            final String title = sRes.getString("install.error.title");
            final String msg  = sRes.getString("install.copy.msg");
            final MessageFormat mf = new MessageFormat(msg);
            final String message = mf.format(objs);
            WIOptionPane.show(Installer.getInstance(), message, title,
                    JOptionPane.ERROR_MESSAGE, -1);
            return false;
        }
    }
    
    /**
     * Copies a file and if it gets copied okay, adds it to the install list.
     */
    public static void copySingleFile(File source, File destination, final int listIndex) {
        // Only files that copied successfully are added to the installed list.
        if (copySingleFile(source, destination)) {
            InstalledList.addFileToList(destination.getPath(), listIndex);
        }
    }
    
    static void setFileWriteable(File file, boolean val) {
        try {
            if (file.exists()) {
            	String path = file.getAbsolutePath(); 
                if (val) {
                	mwinstall.changeFileAttribute(path,"w");
                } else {
                	mwinstall.changeFileAttribute(path,"r");
                }
            }
        }
        catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }
    }
    
    /**
     * Recursively sets all the files in the supplied directory to be writeable or
     * not writeable.
     *
     * @param dirName a directory
     * @param writeValue write access.  True means giving write permission, false means remove write permission
     * @param dirOnly whether to touch plain files (false) or just directories (true).
     */
    static void setFilesInDirectoryWriteable(final File dirName, final boolean writeValue, final boolean dirOnly) {
        
        // dirName must be a directory, because list() returns null otherwise.
        final String[] fileList = dirName.list();
        for (int i = 0; i < fileList.length; i++) {
            final File current = new File(dirName.getAbsolutePath() + File.separator + fileList[i]);
            
            // If we are setting all the directories & files, just do that recursively.
            // Else, set the directory-delete privilege and recurse, but don't set the
            // files themselves.
            if (current.isDirectory()) {
                // Contents are changed before the directory that holds them, and the top directory
                // is changed last. With dirOnly set, only directories are touched.
                setFilesInDirectoryWriteable(current, writeValue, dirOnly);
                setFileWriteable(current, writeValue);
            } else {
                if (!dirOnly) {
                    setFileWriteable(current, writeValue);
                }
            }
        }
        setFileWriteable(dirName, writeValue);
    }
    
    static void setInstallLmFiles( boolean output) {
        licensemanager = output;
    }
    
    public static boolean getInstallLmFiles() {
        return licensemanager;
    }
    
    static void setUpdatedProds(String list) {
        updatedProds = list;
    }
    
    static String getUpdatedProds() {
        return updatedProds;
    }
    
    static void setNewProds(String list) {
        newProds = list;
    }
    
    static String getNewProds() {
        return newProds;
    }
    
    static boolean getM() {
        return mAssoc;
    }
    
    static void setM(boolean selected) {
        mAssoc = selected;
    }
    
    static boolean getMex() {
        return mexAssoc;
    }
    
    static void setMex(boolean selected) {
        mexAssoc = selected;
    }
    
    static boolean getP() {
        return pAssoc;
    }
    
    static void setP(boolean selected) {
        pAssoc = selected;
    }
    
    static boolean getMat() {
        return matAssoc;
    }
    
    static void setMat(boolean selected) {
        matAssoc = selected;
    }
    
    static boolean getMdl() {
        return mdlAssoc;
    }
    
    static void setMdl(boolean selected) {
        mdlAssoc = selected;
    }
    
    static boolean getFig() {
        return figAssoc;
    }
    
    static void setFig(boolean selected) {
        figAssoc = selected;
    }
    
    static String getCDPath(int index) {
        String path = "";
        try {
            // An index outside 0-4 is reported and "" is returned. A slot that was never set
            // returns null.
            path = CDPath[index];
        }
        catch (Throwable t) { 
            Installer.getInstance().exception(t, false);
        }
        return path;
    }
    
    static void setCDPath(int index, String value) {
        // An index outside 0-4 throws ArrayIndexOutOfBoundsException, which is not caught here.
        CDPath[index] = value;
    }

    
    public static void debugLevelZero(final String message) {
        // A negative debug mode suppresses even level-zero output.
        if (util.getDebugMode() >= 0) {
            silent.outputData(message);
        }
    }
    
    static void debugLevelOne(final String message) {
        if (util.getDebugMode() >= 1) {
            debugLevelZero(message);
        }
    }
    
    public static void debugLevelTwo(final String message) {
        if (util.getDebugMode() >= 2) {
            debugLevelZero(message);
        }
    }
    
    /**
     * Registers the MATLAB automation server through mlautoregister.dll.
     * Shows a warning if the registration fails.
     */
    
    static void regOLEServer() {
        boolean success = true;
        final String destination = getDestinationPath();
        
        debugLevelZero(util.getSkippedInBatDebugMsg(sRes.getString("install.oleserver")));
        
        try {
            String version = Installer.getProductContainer().getSelectedMatlabVersion();
            final String myExecutable = destination + "bin" + File.separator + getArch();
            final String rootStr = myExecutable;
            // Under -bat nothing is registered, success stays true and no warning is shown. A
            // failure only warns and does not stop the install.
            if (!util.getBat()) {
                success = Win32.RegisterAutomationServer(
                        myExecutable + File.separator + "mlautoregister.dll",
                        rootStr, version) != 0;
            }
        }
        catch (Throwable t) {
            success = false;
        }
        
        if (!success) {
            final String title = sRes.getString("install.oleserver.title");
            final String msg   = sRes.getString("install.oleserver.errormsg");
            WIOptionPane.show(Installer.getInstance(), msg, title,
                    JOptionPane.WARNING_MESSAGE, -1);
        }
    }
    
    /**
     * Unreg's the MATLAB OLE (dcom) server.  A failure is not reported.
     *
     */
    
    public static void unRegOLEServer() {
        boolean success = true;
        final String destination = getDestinationPath();
        
        
        debugLevelZero(util.getSkippedInBatDebugMsg(sRes.getString("uninstall.oleserver")));
        
        try {	        	
            String version = Installer.getProductContainer().getSelectedMatlabVersion();
            String myExecutable = destination + "bin" + File.separator + getArch();
            final String rootStr = myExecutable;
            if (!util.getBat()) {
                success = Win32.UnRegisterAutomationServer(
                        myExecutable + File.separator + "mlautoregister.dll",
                        rootStr, version) != 0;
            }
        }
        catch (Throwable t) {
            success = false;
        }
    }
    
    /**
     * See if the display is using a high contrast display scheme
     * @return true if Windows reports high contrast or the scheme name says so
     */
    static boolean highContrast() {
        boolean largeFonts = false;
        String displayScheme = getDisplayScheme();
        
        // A missing appearance value in the registry is treated as not high contrast.
        if (Win32.isHighContrast()
        || (displayScheme != null && displayScheme.indexOf("High Contrast") != -1)) {
            largeFonts = true;
        }
        return largeFonts;
    }
    
    private static String getDisplayScheme() {
        Installer app = Installer.getInstance();
        RegistryKey displayPref = new RegistryKey(app, "HKEY_CURRENT_USER",
                "Control Panel\\Appearance", "Current");
        return displayPref.getValue();
    }
    
    /**
     * Given an exception, get the stack trace as a single string so we can report
     * it in a string or output to the log file.
     * @param t exception
     * @return single string that contains one entry per line.
     */
    static String getStackTrace(final Throwable t) {
        final String s = System.getProperty("line.separator");
        String stackTrace = "";
        
        // Only the frames are included, not the message or the cause.
        final StackTraceElement[] traceElements = t.getStackTrace();
        
        for (int i = 0; i < traceElements.length; i++) {
            stackTrace = stackTrace.concat(traceElements[i].toString() + s);
        }
        
        return stackTrace;
    }
    
    /**
     * Checks whether a character lies outside the printable ASCII range.
     *
     * @param ch character passed in
     * @return a flag indicating whether the character is non-English
     */
    static boolean isNonEnglishCharacter(char ch) {
        final char firstChar = 0x0020;  // hex 32 space
        final char lastChar = 0x007E; // tilde
        // Example: tab (0x09) and 'é' (0xE9) both count as non-English, while space and '~' do
        // not.
        return (ch < firstChar) || (ch > lastChar);
    }
    
    
    /**
     * MATLAB exists if /bin/$this_arch exists and it is in the installed product list.
     */
    
    static boolean checkMatlabExists() {
        String MATLABROOT = getDestinationPath();
        String destination = MATLABROOT + "bin" + File.separator + getArch();
        File binFile = new File(destination);
        
        // Both the bin\<arch> directory and the installed-list check are required.
        if (binFile.exists() && InstalledList.isInProductList(1)) {
            return(true);
        } else {
            return(false);
        }
    }
    
    static void setMLAlreadyExists(boolean exists) {
        preExistingMatlab = exists;
    }
    
    static boolean getMLAlreadyExists() {
        return preExistingMatlab;
    }
    
        static void setTempSource(final String tempSourceStr) {
        String tempStr = tempSourceStr;
        if (!tempStr.endsWith(File.separator)) {
            tempStr += File.separator;
        }
        tempSource = tempStr;
    }
    
    public static String getTempSource() {
        String tempStr = tempSource;
        // The source path is cached on first call, so a later setSourcePath does not change it.
        if ("".equals(tempStr)) {
            tempStr = getSourcePath();
        }
        tempSource = tempStr;
        return tempStr;
    }
    
    static void setWait(final boolean tempWait) {
        wait = tempWait;
    }
    
    static boolean getWait() {
        return wait;
    }
    
    static boolean checkDependencies() {
        return checkDependencies;
    }
    
    static void setDependencyCheck(boolean dependencyFlag) {
        checkDependencies = dependencyFlag;
    }
    
    public static String getExtendedRelease() {
        return RELEASE_LONG;
    }
    
   static void setArch(String architecture) {
        arch = architecture;
    }
    
    public static String getArch() {
        String arch1 = arch;
        if ("".equals(arch1)) {
            String osArch = System.getProperty("os.arch");
            
            // os.arch reports the JVM's architecture, so a 32-bit JVM on 64-bit Windows yields
            // win32. Unknown values also map to win32, and the result is cached.
            if ("x86".equalsIgnoreCase(osArch)) {
                arch1 = "win32";
            } else if ("amd64".equalsIgnoreCase(osArch)) {
                arch1 = "win64";
            } else {
                arch1 = "win32";
            }
        }
        arch = arch1;
        return(arch1);
    }
    
    
    
    // the passcode version as a number
    static int getPasscodeVersionNumber() {
            // Parses PASSCODE_VERSION, giving 17.
            return Integer.parseInt(PASSCODE_VERSION);
    }
    
    public static String getPasscodeVersionString() {
        return PASSCODE_VERSION;
    }
    
    // get the MATLAB version string
    static String getMATLABVersionString() {
        return MATLAB_VERSION;
    }
    
    /**
     * @return the extension for the given given file path. An extension is
     * defined as any thing after the rightmost DOT. For example, if filePath is
     * "C:\test.jar.gz", getExtension(filePath) will return "gz".  Returns an
     * empty string if filePath has no extension (e.g., "test") or ends in a
     * DOT (e.g., "test.").
     *
     * @throws IllegalArgumentException if filePath is null or a directory
     */
    static String getExtension(final String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("Argument filePath cannot be null");
        }
        
        final File file = new File(filePath); 
        if (file.isDirectory()) {
            throw new IllegalArgumentException("Argument filePath cannot be a directory");
        }
        
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // Example: "test." and "test" both give "".
        if (dot < 0 || dot == (fileName.length() - 1))
            return "";
        else
            return fileName.substring(dot + 1, fileName.length());
    }
    
    /**
     * A filter for files of a particular extension.   This filter doesn't
     * mutate the state of the passed in file.</br>
     *
     * </br><code>
     * // Returns a list of *.mdl files in the current directory.
     *
     * File dir = new File("./");
     * File[] files = dir.listFiles(new util.ExtensionFileFilter("mdl"));
     * for (int i = 0; i < files.length; i++) {
     *      System.out.println("Processing: " + files[i].getName());
     * }
     *
     * </code></br>
     * </br>
     * Note: Standalone class designed for reuse.</br>
     *
     */
    static final class ExtensionFileFilter implements FileFilter {
        
        private final String extension;
        
        ExtensionFileFilter(final String extension) {
            if (extension == null) {
                throw new IllegalArgumentException("Argument ext cannot be null");
            }
            if (extension.equals("")) {
                throw new IllegalArgumentException("Argument ext cannot be an empty string");
            }
            this.extension = extension;
        }
        
        public boolean accept(final File file) {
            boolean valid = false;
            if (file == null) {
                return valid;
            }
            if  (file.isDirectory()) {
                return valid;
            }
            // The comparison is case-sensitive, so "a.OCX" does not match "ocx".
            if (extension.equals(util.getExtension(file.getName()))) {
                valid = true;
            } else {
                valid = false;
            }
            return valid;
        }
    }
    static String getMexExtension() {
        // Every architecture other than win32 gets ".mexw64".
        if ( util.getArch().equalsIgnoreCase("win32") ) {
            return ".mexw32";
        } else {
            return ".mexw64" ;
        }
    }
    
    
    /**
     * OCX file name checks:
     * the name must have a three-letter extension after a non-leading dot,
     * the extension must not contain "*",
     * and a "*" in the name is only allowed in the form *.extension
     * @param ocxfile
     * @return true if the name passes the checks
     */
    private static boolean checkOCXFile(File ocxfile) {
        if (ocxfile == null) {
            throw new IllegalArgumentException("Argument file cannot be null");
        }
        if (ocxfile.isDirectory()) {
            throw new IllegalArgumentException("Argument file cannot be a directory");
        }
        
        final String name = ocxfile.getName();
        final String star = "*";
        String extension;
        
        // The dot must not be the first or last character. Example: ".ocx" and "a." are rejected,
        // while "a.ocx" and "*.ocx" pass.
        if (name.indexOf(".") > 0  && name.lastIndexOf(".") != (name.length() - 1)) {
            extension = util.getExtension(ocxfile.getAbsolutePath());
        }else {
            return false;
        }
        
        // Exactly three letters are required, so "a.tlb2" is rejected.
        boolean ist = (extension.length() != 3);
        boolean isNameStar = (name.indexOf(star) >= 0);
        boolean isExtStar =  (extension.indexOf(star) >=0);
        boolean valid=true;
        
        if ( ist ) {
            return false;
        }
        
        if ( isExtStar ) {
            return false;
        }
        // A star is allowed only as the whole base name. Example: "a*.ocx" is rejected.
        if ( isNameStar ) {
            String ext = star+"."+extension;
            if ( !name.equals(ext) ) {
                return false;
            }
        }
        return valid;
    }
    
}
