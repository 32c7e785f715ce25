package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.FileIO;
import com.mathworks.instutil.FilePermissions;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Machine;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instutil.SystemPath;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.arch.ArchGui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileSystemUtils;

/**
 * This class defines a set of constants and utility methods for use by other classes
 * in the installer.
 * <br><br>
 * This class is not meant to be instantiated.
 */
public final class util {

    final static int NR_CODES = 250;

    /**
     * Absolute path of the directory containing source files for MATLAB and
     * toolboxes.
     */
    private static String sourcePath = "none";

    /**
     * Absolute path of the directory containing archive files for MATLAB and
     * toolboxes.
     */
    private static String archivePath = "none";

    /**
     * Name of the license file appropriate for this machine.
     */
    private static String licenseFileName = "";

    /**
     * String representation of the license file currently in use
     */
    private static String licenseString = "";

    /**
     * Absolute path of the directory into which MATLAB and its toolboxes will be
     * installed.
     */
    private static String destinationPath = "none";
    private static final Object destPathLock = new Object();

    /**
     * Source path set separately so we don't overwrite the sourcePath.
     * Falls back to the source path when not set.
     */
    private static String tempSource = "";

    /**
     * Whether all existing files should be overwritten.
     */
    private static boolean overwriteAll = false;

    /**
     * Flag indicating that we're doing a web install.
     */
    private static boolean webInstall = false;

    /**
     * Flag that indicates that we are uninstalling.
     */
    private static boolean uninstalling = false;

    /**
     * List of updated products.
     */
    private static String updatedProds = "";

    /**
     * List of new products.
     */
    private static String newProds = "";

    /**
     * Flag that indicates whether MATLAB was installed before
     * this instance of the installer was run.
     */
    private static boolean preExistingMatlab = false;

    /**
     * Flag that indicates whether the installer will do a dependency check.
     */
    private static boolean checkDependencies = true;

    /**
     * Architecture on which we are running.
     */
    private static String arch = "";

    /**
     * Whether to install the license manager files.
     */
    private static boolean licensemanager = false;
    private static String name = "";
    private static String company = "";
    private static boolean updateLicense = false;

    /**
     * If the application is to be read-only, this flag should be true.
     */
    private static boolean makeReadOnly = false;

    /**
     * Whether we are running in bat mode.
     */
    private static boolean inBat = false;

    /**
     * Whether this is a typical (not custom) install.
     */
    private static boolean typical = true;

    /**
     * Whether the user agrees to the license.
     */
    private static boolean agreeToLicense = false;
    
    /**
     * Whether the user wants a desktop shortcut.
     */
    private static boolean doDesktopShortcut = false;

    /**
     * Whether the user wants start menu shortcuts.
     */
    private static boolean doStartMenuShortcuts = false;

    /**
     * Whether to add a root shortcut on the menus.  The default
     * is to add one.
     */
    private static boolean doMLRootShortcut = true;
    
    /**
     * The instance of the application singleton.
     */
    private static final InstWizard sApp = Installer.getInstance();
    /**
     * The resource bundle.
     */
    private static final InstUtilResourceBundle sRes = Installer.getInstance().getResources();

    /**
     * The path names of all the CD's in the order they are to be used
     */
    private static final String[] CDPath = new String[5];

    /**
     * Flag for the wait option.
     */
    private static boolean wait = false;

    /**
     * An object which contains identifying information about this machine.
     */
    private static Machine info = null;

    /**
     * Create commercial activation shortcut
     */
    private static boolean createActivateShortcut = true;
    /**
     * Create commercial de-activation shortcut
     */
    private static boolean createDeactivateShortcut = true;

    /**
     * File containing properties used to activate the product.
     */
    private static String activationPropertiesFile;

    /**
     * Flags whether to activate the product.
     */
    private static boolean startCommercialActivation = false;

    /**
     * DotNet Utility instance
     */
    private static DotNetUtility sDotNetUtil = null;

    /*
     * Make the constructor private because this class is not designed to be created.
     */
    private util() {
    }

    /**
     * Do we want to add a desktop shortcut?
     * @return  do we want to add desktop shortcut
     */
    static boolean getDesktopShortcut() {
        return doDesktopShortcut;
    }
    
    /**
     * Set whether we want to add a desktop shortcut
     * @param b do we want to add the shortcut
     */
    static void setDesktopShortcut(boolean b) {
        doDesktopShortcut = b;
    }
    
    /**
     * Do we want to add a start menu shortcut?
     * @return  do we want to add start menu shortcut
     */
    static boolean getStartMenuShortcuts() {
        return doStartMenuShortcuts;
    }

    /**
     * Set whether we want to add a start menu shortcut
     * @param b do we want to add the shortcut
     */
    static void setStartMenuShortcuts(boolean b) {
        doStartMenuShortcuts = b;
    }

    /**
     * Do we want to add a start menu root shortcut?
     * @return  do we want to add start menu root shortcut
     */
    static boolean getMLRootShortcut() {
        return doMLRootShortcut;
    }

    /**
     * Set whether we want to add a start menu root shortcut
     * @param b do we want to add the shortcut
     */
    static void setMLRootShortcut(boolean b) {
        doMLRootShortcut = b;
    }

    /**
     * Set whether we want to add shortcuts.
     * @param b do we want to add the shortcuts
     */
    static void setShortcuts(boolean b) {
        setDesktopShortcut(b);
        setStartMenuShortcuts(b);
    }

    /**
     * Did the user pick typical install instead of custom?
     * @param t Is typical install
     */
    static void setTypical(boolean t) {
        typical = t;
    }

    /**
     * Is this a typical install?
     * @return is typical install
     */
    public static boolean isTypical() {
        return typical;
    }

    
    /**
     * Set the bat mode
     */
    static void areInBat() {
        inBat = true;
    }
    
    /**
     * If the instance was run in bat mode
     * @return in bat mode
     */
    public static boolean getBat() {
        return inBat;

    }

    /**
     * Get a message appropriate for the point at which
     * code is skipped in bat mode.
     * @param str
     */
    public static String getSkippedInBatDebugMsg(String str) {
        String errMsg = str;
        if (util.getBat()) {
            MessageFormat mf = new MessageFormat(sRes.getString("log.skippedinbat"));
            errMsg = mf.format(new Object[]{errMsg});
        }
        return errMsg;
    }

    public static void debugLevelTwo(final String message) {
        sApp.logFiner(message);
    }

    static void debugLevelZero(final String message) {
        sApp.logInfo(message);
    }

    public static boolean getUpdate() {
        return updateLicense;
    }

    public static String getName() {
        String temp = name;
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

    /**
     * Did the user agree to license ?
     * @param b
     */
    static void setAgreeToLicense(boolean b) {
        agreeToLicense = b;
    }

    /**
     * Whether the user agreed to the license.
     * @return agreed to the license
     */
    static boolean getAgreeToLicense() {
        return agreeToLicense;
    }

    /**
     * Set the alternate archive file as specified by the command line.
     * @param index the index into the archive array
     * @param name the name of the alternate archive file
     */
    static void setArchive(int index, String name) {
        File tempFile = new File(name);
        if (tempFile.isFile()) { // make sure file exists
            silent.altArchiveArray[index] = name;
        } else {
            String errMsg = sRes.getString("uninstall.error.title2");
            String msg = sRes.getString("uninstall.error.msg2");
            Object[] args = {name};
            // Create and format a string for error display.
            MessageFormat mf = new MessageFormat(msg);
            String errorMsg = mf.format(args);
            // Show error message.
            int optionType = JOptionPane.DEFAULT_OPTION;
            int messageType = JOptionPane.ERROR_MESSAGE;
            WIOptionPane.show(Installer.getInstance(), errorMsg, errMsg,
                    messageType, optionType);
        }
    }

    /**
     * Set readonly flag
     * @param b
     */
    static void setReadOnly(boolean b) {
        makeReadOnly = b;
    }

    /**
     * Are we doing a readonly install?
     * @return  is a read only install
     */

    public static boolean getReadOnly() {
        return makeReadOnly;
    }

    /**
     * do setting for web installer.
     */
    static void setWebInstall() {
        // It is a web install when neither info file is in the source path.
        String temp = getSourcePath();
        File f = new File(temp + "matinfo.enc");
        File f2 = new File(temp + "matinfoxml.enc");
        webInstall = ((!f2.isFile()) && (!f.isFile()));

    }

    /**
     * Answer whether we're doing a web install.
     * @return  is web install
     */
    public static boolean isWebInstall() {
        return webInstall;
    }

    /**
     * Returns absolute path name of the file containing MATLAB license data.
     * @return the license file name
     */
    static String getLicenseFileName() {
        return licenseFileName;
    }

    /**
     * Sets the name of the file containing the license information.
     * @param f the name of the file containing MATLAB license data
     */
    static void setLicenseFileName(String f) {

        licenseFileName = f;
        // create a String representation of the license
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(licenseFileName));
            StringWriter sw = new StringWriter();
            String line;
            String dos = System.getProperty("line.separator");
            while ((line = br.readLine()) != null) {
                sw.write(line + dos);
            }
            licenseString = sw.toString();
        } catch (Throwable t) {
            licenseString = "";
            sApp.exception(t, false);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    sApp.exception(ioe, false);
                }
            }
        }

    }

    /**
     * Returns String representation of the license file.
     * @return String the contents of the license file.
     */
    static String getLicenseString() {
        return licenseString;
    }

    /**
     * Returns the default absolute path of the directory into which MATLAB and
     * its toolboxes will be installed.
     * @return String the default absolute path of the MATLAB destination directory
     */
    static String getDefaultDestinationPath() {

        String defaultDestPath = null;

        String matlabversion = null;
        
        // Punchout the matlabroot registry value
        MWProduct matinstall = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        if (matinstall == null) {
            matlabversion = getMATLABVersionString();
        } else {
            matlabversion = matinstall.getVersionNumber();
        }
        
        RegKey keyFinder = new RegKeyImpl(Installer.getInstance(),
                "HKEY_LOCAL_MACHINE",
                "SOFTWARE\\MathWorks\\MATLAB\\"+matlabversion, 
                "MATLABROOT");

        String root = keyFinder.getValue();
        // Factor into the matlabroot verification if it is a Student or Commercial 
        // installer and match that against the respective install flavor 
        if (root != null && new File(root).exists()) {
            
            boolean isStudentMatlab = InstalledList.readIn(
                    Installer.getInstance(), root).hasStudentLicenses();
            boolean isStudentInstaller = licenseUtil.isStudent();
            
            // do not touch the existing installation if trying to install
            // student release over commercial release
            // and
            // do not touch the existing installation if trying to install
            // commercial release over student release
            if( (isStudentMatlab && isStudentInstaller) || !(isStudentMatlab || isStudentInstaller) ) {
                defaultDestPath = root;
            }
        } 

        if (defaultDestPath == null) {
            String mlpath = "MATLAB" + File.separator + getExtendedRelease();

            // Check for Student install
            if (licenseUtil.isStudent()) {
                //modify mlpath to put "Student" in
                mlpath = mlpath + " Student";   // NON-NLS
            }

            keyFinder = new RegKeyImpl(Installer.getInstance(), 
                    "HKEY_LOCAL_MACHINE",
                    "SOFTWARE\\Microsoft\\Windows\\CurrentVersion", 
                    "ProgramFilesDir");
            
            String pf = keyFinder.getValue();

            if ((pf == null) || (pf.length() <= 2)) {
                defaultDestPath = Win32.getFirstDrive() + mlpath;
            } else {
                if (pf.charAt(pf.length() - 1) != File.separatorChar) {
                    defaultDestPath = pf + File.separator + mlpath;
                } else {
                    defaultDestPath = pf + mlpath;
                }
            }
        }

        return defaultDestPath;
    }

    /**
     * Returns the absolute path of the directory into which MATLAB and its
     * toolboxes will be installed.
     * @return String the absolute path of the MATLAB destination directory
     */
    public static String getDestinationPath() {
        try {
            synchronized (destPathLock) {
                if ("none".equals(destinationPath)) {
                    cleanAndSetDestinationPath(getDefaultDestinationPath());
                }
            }
        } catch (Throwable t) {
            Installer.getInstance().exception(t, false);
        }
        return destinationPath;
    }

    /**
     * Clean whitespace, extra slashes and surrounding quotes,
     * and assure a trailing slash.
     *
     * @param path def the destinationpath that needs cleaning.
     * @return String the cleaned path.
     */
    public static String cleanPotentialDestinationPath(String path) {
        char slash = File.separatorChar;
        String doubleSlash = File.separator + File.separator;
        String cleaned = path.trim();

        //
        // Remove double slash // or \\ after the first path character(s)
        //
        int idx = cleaned.indexOf(doubleSlash);
        while (idx > 0) {
            // slashes at index 0 and 1 spots are okay
            StringBuffer sb = new StringBuffer(cleaned);
            if (sb.charAt(idx) == slash && sb.charAt(idx + 1) == slash) {
                sb = sb.deleteCharAt(idx);
            }
            cleaned = sb.toString();
            idx = cleaned.indexOf(doubleSlash);
        }

        //
        // Remove leading and trailing quotes
        //
        if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            cleaned = cleaned.substring(1, cleaned.length() - 1);
        }

        //
        // Assure we end with one slash, trim whitespace
        //
        String dest = cleaned.trim();
        int len = dest.length();
        char slash2 = File.separatorChar;
        String osSlash = File.separator;
        if (len > 0) {
            if (dest.charAt(len - 1) != slash2) {
                dest = dest + osSlash;
            } else {
                dest = dest.substring(0, len - 1);
                dest = dest.trim();
                dest = dest + osSlash;
            }
        }

        // Make sure that there is a slash after the drive
        // IE:, c:blah.blah must become c:\blah.blah
        // and exclude network path such as //localhost/
        // or \\localhost\
        if (dest.length() > 2 // for c:Foo
            && (dest.charAt(1) == ':'
            &&
            dest.charAt(2) != slash2
            && dest.charAt(2) != '/')) {
            dest = dest.substring(0, 2) + osSlash
                    + dest.substring(2);
        }

        return dest;
    }

    /**
     * Set a clean destination in one call
     * @param newDest Raw new dest
     */
    public static void cleanAndSetDestinationPath(String newDest) {
        String cleaned = cleanPotentialDestinationPath(newDest);
        setDestinationPath(cleaned);
    }

    /**
     * Sets the absolute path of the directory into which MATLAB and its toolboxes
     * will be installed.
     *
     * @param path the absolute path of the MATLAB destination directory
     */
    public static void setDestinationPath(String path) {
        synchronized (destPathLock) {
            destinationPath = path;
        }        
    }

    /**
     * Returns the absolute path of the temporary directory where the installer
     * saves temporary files.
     * @return String the absolute path of the installer's temp directory
     */
    public static String getTempDir() {
        return getDestinationPath() + "temp" + File.separator;
    }

    public static String getFlexPath() {
        return getDestinationPath() + "flexlm" + File.separator;
    }

    /**
     * Sets the absolute path of the directory containing source files for MATLAB
     * and its toolboxes.
     *
     * @param path the absolute path of the directory containing the source files
     */
    public static void setSourcePath(String path) {
        String cleaned = path;

        if (!cleaned.endsWith(File.separator)) {
            cleaned = cleaned + File.separator;
        }

        sourcePath = cleaned;
    }

    /**
     * Gets the absolute path of the directory containing source files for MATLAB
     * and its toolboxes.
     *
     * @return the absolute path of the directory containing the source files
     */
    public static String getSourcePath() {
        return sourcePath;
    }

    /**
     * Returns the absolute path of the directory containing archive files for MATLAB
     * and its toolboxes if the archives exist locally.
     * @return The path to the local archives if they exist.
     */
    public static String getArchivePath() {
        String local = archivePath;
        if ("none".equals(archivePath)) {
            // Default to the archives directory under the source path
            local = getSourcePath() + "archives" + File.separator;
        }
        archivePath = local;
        return local;
    }

    /**
     * Sets the absolute path of the directory containing archive files for MATLAB
     * and its toolboxes.
     * @param path Absolute path.
     */
    static void setArchivePath(String path) {
        if (path.endsWith(File.separator)) {
            archivePath = path;
        } else {
            archivePath = path + File.separator;
        }
    }

    /**
     * Sets a flag indicating that we are uninstalling.
     */
    static void setUninstalling() {
        uninstalling = true;
    }

    /**
     * Answers whether we are uninstalling.
     * @return true if we're uninstalling or false otherwise
     */
    public static boolean isUninstaller() {
        return uninstalling;
    }

    /**
     * Returns the system directory on a Windows machine.
     *
     * @return The system directory (typically ..\Windows\System) on a Windows machine.
     */
    public static String getWinSystemPath() {

        return Win32.GetSystemDirectory();

    }

    /**
     * Returns the value of the flag indicating if we overwrite existing files.
     * @return true if we are overwriting or false if we're not
     */
    public static boolean getOverwriteAll() {
        return overwriteAll;
    }

    /**
     * Sets the flag indicating if we overwrite existing files.
     * @param b the value we should set the flag to
     */
    public static void setOverwriteAll(boolean b) {
        overwriteAll = b;
    }

    /**
     * determines the cluster size for the path that we are installing to
     * @return the cluster size
     */
    static int getClusterSize() {
        int clusterSize = 512;

        String dirName = getDestinationPath();

        File theDir = new File(dirName);

        // The directory may not yet exist, keep getting parent directories
        // until there is one that does exist
        while ((theDir != null) && (!theDir.isDirectory())) {
            theDir = theDir.getParentFile();
        }

        if (theDir != null) {
            String pathName = theDir.getAbsolutePath();
            clusterSize = mwinstall.GetClusterSize(pathName);
        }

        return clusterSize;
    }

    /**
     * Returns the amount of free space in megabytes on the volume specified by
     * dest.
     * @param dest the volume we want to get the amount of free space on
     * @return the amount of free space, or 0 if it cannot be determined
     */
    static long getFreeSpace(String dest) {
        long freeSpace = 0L;
        try {
            freeSpace = FileSystemUtils.freeSpaceKb(dest) / 1024;
        } catch (IOException | IllegalArgumentException ioe) {
            // Free space could not be read (or the folder is not made yet); report 0.
        }  catch (Throwable e) {
            Installer.getInstance().exception(e, false);
        }

        return freeSpace;
    }

    /**
     * Adds the MATLAB directory to the system path.
     */
    static void addBintoPath() {
        // Get reference to the model
        InstWizard instwiz = Installer.getInstance();
        // Get a reference to the environment path.
        ArchGui model = instwiz.getArchGui();
        SystemPath path = model.getSystemPath();
        //Add the "bin" directory to the system path.
        instwiz.logInfo(util.sRes.getString("install.bin"));

        String destDir = getDestinationPath() + "bin";  // NON-NLS
        String arch = getArch();
        String binDir = destDir + File.separator + arch + File.separator + "MATLAB.exe";

        path.addElementBeforeOlderAndSameProductVersions(destDir,
                model.getProductVersionFinder().getVerResource(binDir));
        Win32.SendMessageAboutEnvironment();
    }

    /**
     * Removes the MATLAB directory from the system path.
     */
    static public void removeBinFromSystemPath() {
        String destDir = getDestinationPath() + "bin";

        InstWizard instwiz = Installer.getInstance();
        SystemPath path = instwiz.getArchGui().getSystemPath();
        //Check the registry for a system path value
        String oldPath = path.getValue();
        if (oldPath != null) {
            path.removeElement(destDir);
            String newPath = path.getValue();

            if (!newPath.equalsIgnoreCase(oldPath)) {
                Object[] args = new Object[1];
                // Log the old value of the system path.
                args[0] = oldPath;
                instwiz.logFiner(MessageFormat.format(util.sRes.getString("install.bin.oldpath"), args));
                // Log the new value of the system path.
                args[0] = newPath;
                instwiz.logFiner(MessageFormat.format(util.sRes.getString("install.bin.newpath"), args));
            }
        } else {
            instwiz.logFiner(util.sRes.getString("install.bin.notexist"));
        }
    }

    /**
     * Convert all forward-slashes in the supplied string to the platform-specific
     * file separator.
     * @param pathString def the path with the /
     * @return path converted to the appropriate format
     */
    static String fixSlashes(String pathString) {
        return pathString.replace('/', File.separatorChar);
    }

    /**
     * Deletes the files within a directory and the directory
     *
     * @param remDir The thing to remove.
     */
    static void deleteDirectory(File remDir) {
        deleteFiles(remDir, "directory");
    }

    /**
     * Recursively deletes all the files within a directory.
     *
     * @param remDir the directory to delete
     */
    static void deleteFiles(File remDir, String filter) {
        // *.* is all
        boolean all = "*.*".equals(filter);
        boolean alldir = "directory".equalsIgnoreCase(filter);
        if (alldir) {
            all = true;
        }
        if (remDir.isDirectory() && (filter.startsWith("*.") || alldir)) {
            String ext = null;
            // Determine extension by the filter.
            if (filter.startsWith("*.") && (all != true)) {
                ext = filter.substring(1);
            }

            // Get a list of files in the top-level directory.
            String[] fileList = remDir.list();

            // Loop through the list of files.
            // Take each filename x and look in remDir/x
            for (String filename : fileList) {
                String remFile = remDir + File.separator + filename;
                File testFile = new File(remFile);

                //If the remFile is a file, is not a directory
                if (testFile.isFile() && (all || // and filename ends in correct extension, delete it
                        ((ext != null) && (remFile.endsWith(ext)))))  {
                    deleteSingleFile(testFile);
                } else if ((!remFile.endsWith(File.separator + '.')) && // or it is a dir and not ending in . or .., and we're a dir
                        (!remFile.endsWith(File.separator + ".."))) {
                    if (remDir.isDirectory() && all) {
                        // call recursively to delete any
                        // subdirectories that might be in this directory
                        deleteFiles(testFile, "directory");
                    }
                }
            }

            // Now delete the directory itself
            if (alldir) {
                deleteSingleFile(remDir);
            }

        }

    }

    /**
     * Function to delete one file.
     */
    public static void deleteSingleFile(File f) {
       final Installer installerBean = Installer.getInstance();
       try {
           if (f.exists()) {
               setFileWriteable(f, true);
               FileIO.deleteSingleFile(f, installerBean.getLogger(), installerBean.getResources());
           }
       } catch (Throwable e) {
           installerBean.exception(e, false);
       }

    }

    /**
     * Recursively copies all files and directories under src and puts the contents
     * into destDir
     *
     * @param srcDir Recursively copies all files and directories under srcDir and
     *                puts the contents into destDir
     * @param destDir destination directory
     */
    static void copyFiles(File srcDir, File destDir) {
        if (srcDir.isDirectory()) {
            destDir.mkdirs();

            // Get a list of the directories & files in the top-level directory.
            String[] fileList = srcDir.list();

            // Loop through the files and recurse over the directories
            for (String filename : fileList) {
                File testFile = new File(srcDir.getAbsolutePath() +
                        File.separator + filename);
                File srcFile = testFile;
                File dstFile = new File(destDir.getAbsolutePath() +
                        File.separator + filename);
                if (srcFile.isFile()) {
                    StatusPanel statusPanel = StatusPanelImpl.getInstance();
                    ProgressUpdater progressUpdater = statusPanel.getProgressUpdater();
                    pauseIfNecessary(statusPanel, progressUpdater);
                    progressUpdater.setFileLabel(dstFile.getAbsolutePath());
                    copySingleFile(srcFile, dstFile);
                } else {
                    String src = srcFile.getAbsolutePath();
                    if ((!src.endsWith(File.separator + '.')) && // dont copy . or ..
                            (!src.endsWith(File.separator + ".."))) {
                        if (srcFile.isDirectory()) {
                            //copy the directory.
                            copyFiles(srcFile, dstFile);
                        }
                    }
                }
            }
        }
    }

    /*
     * Allows the user to pause installation of the current toolbox
     */
    static void pauseIfNecessary(StatusPanel statusPanel, ProgressUpdater progressUpdater) {
        if (statusPanel.isSuspended()) {
            synchronized (statusPanel) {
                progressUpdater.pause();
                try {
                    statusPanel.myWait();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                if (!statusPanel.cancelled()) {
                    progressUpdater.unpause();
                }
            }
        }
    }

    /**
     * Copy a single file from the source file to destination name.
     * @param source             Source file reference.
     * @param destination        Destination file reference.
     * @return true if the file was copied successfully, false otherwise
     */
    private static boolean copySingleFile(File source, File destination) {

        long numBytes = -1;
        Installer installerBean = Installer.getInstance();

        if (!source.equals(destination)) {
            // Can copy if the source is a readable file
            if (source.isFile()) {
                // Make sure the destination is writeable before writing to it.
                setFileWriteable(destination, true);
                numBytes = FileIO.copySingleFile(source, destination);
                if (numBytes > 0) {
                    StatusPanelImpl statusPanel = StatusPanelImpl.getInstance();
                    statusPanel.updateBytes((int)numBytes);
                }

                destination.setLastModified( source.lastModified());

                if (getReadOnly()) {
                    setFileWriteable(destination, false);
                }
            }
        }

        if (numBytes == -1) {
            Object[] args = {destination};
            String title = util.sRes.getString("install.error.title");
            String body = util.sRes.getString("install.copy.msg");
            MessageFormat mf = new MessageFormat(body);
            String errorMsg = mf.format(args);

            int optionType = JOptionPane.DEFAULT_OPTION;
            int messageType = JOptionPane.ERROR_MESSAGE;

            WIOptionPane.show(installerBean, errorMsg, title, messageType, optionType);

        }
        return (numBytes != -1);
    }

    /**
     * Copies a single file from one place to another.
     * @param src      the file to be copied
     * @param dst      the destination file including the name
     * @param destNum  the destination number
     */
    public static void copySingleFile(File src, File dst, int destNum) {
        if (copySingleFile(src, dst)) {
            String dstFileName = dst.getPath();
            Installer.getInstalledList().addFileToList(dstFileName, destNum);
        }
    }

    static void CopySingleFile(File srcFile, File destFile, String logTag) {
        copySingleFile(srcFile, destFile, Installer.getInstalledList().getProductByName(logTag).getProductNumber());
    }

    /**
     * Uses JNI to set whether a file is writeable.
     * @param f file to change
     * @param b whether the file should be writeable
     */
    static void setFileWriteable(File f, boolean b) {
        LicenseFileWriter installerBean = Installer.getInstance();
        FilePermissions filePermUtil = installerBean.getFilePermissionsUtility();
        try {
            filePermUtil.setFileWriteable(f, b);
        } catch (JNIException je) {
            installerBean.exception(je, false);
        }
    }

    /**
     * Sets the writeable attribute on the files within directory.
     *
     * @param directory The top level directory to drill down to set the attribute on.
     * @param b The value we want to use for writeable.
     * @param subdirFlag false to change files and directories, true to change
     *                only the directories
     */
    static void setFilesInDirectoryWriteable(File directory, boolean b, boolean subdirFlag) {
        // Create the list of files and directories below root.  
        String list[] = directory.list();
        for (String entry : list) {
            String newPath = directory.getAbsolutePath() + File.separator + entry;

            File f = new File(newPath);            
            if (f.isDirectory()) {
                setFilesInDirectoryWriteable(f, b, subdirFlag);
                setFileWriteable(f, b);
            } else {
                if (!subdirFlag) {
                    setFileWriteable(f, b);
                }
            }
        }
        setFileWriteable(directory, b);
    }

    /**
     * Set the license manager
     * @param b
     */
    static void setInstallLmFiles(boolean b) {
        licensemanager = b;
    }

    /**
     * Return whether to install the license manager
     * @return  whether to install the license manager
     */
    public static boolean getInstallLmFiles() {
        return licensemanager;
    }

    /**
     *        Sets the value of updateProds.
     */
    static void setUpdatedProds(String p) {
        updatedProds = p;
    }

    /**
     * Return the list of newly updated prods.
     * @return  list of updated prods
     */
    static String getUpdatedProds() {
        return updatedProds;
    }

    /**
     * Set the new prods
     * @param p
     */
    static void setNewProds(String p) {
        newProds = p;
    }

    /**
     * return the new prods
     * @return  new prods
     */
    static String getNewProds() {
        return newProds;
    }

    /**
     * Returns the path name of the specified CD, or an empty string if the index
     * is invalid.
     * @param dest path to the CD
     * @return String representing the CD path
     */
    static String getCDPath(int dest) {
        try {
            return CDPath[dest];
        } catch (Throwable e) {
            Installer.getInstance().exception(e, false);
        }
        return "";
    }

    /**
     * Sets the path name of the specified CD to the given path name.
     * @param dest which cd path
     * @param path String representing the CD path
     */
    static void setCDPath(int dest, String path) {
        CDPath[dest] = path;
    }

    /**
     * Registers the OLE server using mlautoregister.dll
     */
    static void regOLEServer() {
        String idestr = getDestinationPath();
        String mess = util.sRes.getString("install.oleserver");
        sApp.logInfo(util.getSkippedInBatDebugMsg(mess));
        int ret = 0;
        try {
            // Get the selected verstion of matlab.  The user may have
            // updated' AND 'installed' from a previous version of matlab.
            String matlabversion = Installer.getProductContainer().getSelectedMatlabVersion();
            String binArchDir = idestr + "bin" + File.separator + getArch();
            if (!getBat()) {
                ret = Win32.RegisterAutomationServer(binArchDir +
                        File.separator + "mlautoregister.dll", binArchDir,
                        matlabversion);
            } else {
                ret = 1;
            }
        } catch (Throwable e) {
            ret = 0;
        }
        if (ret == 0) {
            String title = util.sRes.getString("install.oleserver.title");
            String msg = util.sRes.getString("install.oleserver.errormsg");
            int optionType = JOptionPane.DEFAULT_OPTION;
            int messageType = JOptionPane.WARNING_MESSAGE;

            WIOptionPane.show(Installer.getInstance(), msg, title, messageType, optionType);

        }
    }

    /**
     * Unregisters the OLE server using mlautoregister.dll
     */
    static public void unRegOLEServer() {
        String idestr = getDestinationPath();
        String mess = util.sRes.getString("uninstall.oleserver");
        sApp.logInfo(util.getSkippedInBatDebugMsg(mess));
        int ret = 0;
        try {
            // Get the selected verstion of matlab.  The user may have
            // updated' AND 'installed' from a previous version of matlab.
            String matlabversion =Installer.getProductContainer().getSelectedMatlabVersion();
            String binArchDir = idestr + "bin" + File.separator + getArch();
            if (!getBat()) {
                ret = Win32.UnRegisterAutomationServer(binArchDir +
                        File.separator + "mlautoregister.dll", binArchDir,
                        matlabversion);
            } else {
                ret = 1;
            }
        } catch (Throwable e) {
            ret = 0;
        }
    }

    static boolean RegisterOcxs(String filename) {
        return new DllRegistererImpl(sApp, sRes).registerOcxs(filename);
    }

    static void UnRegisterOcxs(String filename) {
        new DllRegistererImpl(sApp, sRes).unRegisterOcxs(filename);
    }

    /** The files of a folder that match a "*.ext" pattern. */
    static final class FileEnumerator implements FilenameFilter {

        private File[] fileList = null;
        private String filenamePattern = "";
        private String pathName = "";

        FileEnumerator(String pathnPattern) {
            File f = new File(pathnPattern);
            pathName = f.getParent();

            String s = f.getName();
            if (s.startsWith("*.") && (s.length() > 2)) {
                filenamePattern = s.substring(1);
                File theDir = new File(pathName);

                // Fetch the list of files that match the named pattern
                fileList = theDir.listFiles(this);
            }
        }

        public final boolean accept(File dir, String s) {
            if (dir.toString().equalsIgnoreCase(pathName) && s.endsWith(filenamePattern)) {
                return true; // file is part of the list
            }
            return false;  // file is not part of the list
        }

        final String getName(int index) { return fileList[index].getName(); }

        final int length() { return fileList.length; }
    }

  static String getStackTrace(Throwable throwable) {
    String crlf = System.getProperty("line.separator");
    String trace = "";
    StackTraceElement[] elements = throwable.getStackTrace();
    int count = elements.length;
    for (int i = 0; i < count; i++) {
      trace = trace.concat(elements[i].toString() + crlf);
    }
    return trace;
  }

  static boolean isNonEnglishCharacter(char theChar) {
    if ((theChar < 32) || (theChar > 126)) {
      return true;
    } else {
      return false;
    }
  }

    /**
     * Check if the bin architecture directory exists in the destination directory.
     * @return Returns true if a valid installation exists, otherwise false.
     */
    static boolean checkMatlabExists() {
        
        String destDir = getDestinationPath();
        
        String matlabbin = destDir 
                + "bin" + File.separator + getArch();
        File matbin = new File(matlabbin);
        
        return matbin.exists();
    }

    /**
     * Check if mwinstall.dll exists in the destination directory.
     * @return Returns true if a valid installation exists, otherwise false.
     */
    static boolean checkInstallerExists() {
        
        String destDir = getDestinationPath();
        
        String installerbin2 = destDir 
                + "bin" + File.separator + getArch() 
                + File.separator + "mwinstall.dll";
        
        File instbin2 = new File(installerbin2);

        return instbin2.exists();
    }

    /**
     * Sets flag to note whether matlab was installed before this installer
     * was run.
     *
     * @param theFlag def true / false
     */
    static void setMLAlreadyInstalled(boolean theFlag) {
        preExistingMatlab = theFlag;
    }

    /**
     * Whether matlab was installed before this installer was run.
     * 
     * @return got installed
     */
    static boolean getMLAlreadyInstalled() {
        
        return preExistingMatlab;
    }

    /**
     * This sets the temporary path to the source, with a trailing separator.
     *
     * @param path New source path.
     */
    static void setTempSource(String path) {
        if (!path.endsWith(File.separator)) {
            tempSource = path + File.separator;
        } else {
            tempSource = path;
        }
    }

    /**
     * Returns the temporary source path, falling back to the source path
     * if none was set.
     */
    public static String getTempSource() {
        String local = tempSource;
        if ("".equals(tempSource)) {
            local = getSourcePath();
            tempSource = local;
        }
        return local;
    }

    /**
     * Sets the wait flag.
     *
     * @param value The value you set the wait to.
     */
    static void setWait(boolean value) {
        wait = value;
    }

    /**
     * Returns the wait flag.
     *
     * @return wait.
     */
    static boolean getWait() {
        return wait;
    }

    static boolean isInteractive() {
        return sApp.isInteractive();
    }

    /**
     * Should a matlab dependency check be done?
     *
     * @return value of flag.
     */
    static boolean checkDependencies() {
        return checkDependencies;
    }

    /**
     * Sets whether a dependency check should be done.
     *
     * @param value New flag.
     */
    static void setDependencyCheck(boolean value) {
        checkDependencies = value;
    }

    /**
     * Gets the extended release name.
     *
     * @return extended release
     */
    public static String getExtendedRelease() {
        return (util.sRes.getString("releasenum.text"));
    }

    /**
     * Sets the architecture of the current platform.
     *
     * @param archchoice mainly for testing purposes
     */
    static void setArch(String archchoice) {
        arch = archchoice;
    }

    /**
     * Return the architecture of the current platform, win32 or win64.
     * This will return which one the installer is running on.
     *
     * @return arch either win32 of win64
     */
    public static String getArch() {

        String archstring = arch;
        if ("".equals(arch)) {
            String ret = System.getProperty("os.arch");
            if ("x86".equalsIgnoreCase(ret)) {
                archstring = "win32";
            }
            else if ("amd64".equalsIgnoreCase(ret)){
                archstring = "win64";
            }
            else {
                // for unexpected value default to win32
                archstring = "win32";
            }
        }
        arch = archstring;
        return archstring;
    }

    /**
     *
     * @return A version number for verification of other file versions
     */
    static int getPasscodeVersionNumber() {
        return Integer.parseInt(getPasscodeVersionString());
    }

    /**
     * Returns the version of the registry passcodes table.  This
     * serves as a 'back-checking mechanism so we know if we are looking
     * up something from a newer version of MATLAB
     * @return string representation of the version
     */
    public static String getPasscodeVersionString() {
        return (util.sRes.getString("passcodeversion.text"));
    }

    /**
     * Returns the MATLAB version identifier - "6.5", for example.
     *
     * @return A MATLAB version identifier, like: "6.5"
     */
    static String getMATLABVersionString() {
        return (util.sRes.getString("matlabversion.text"));
    }

    public static boolean checkSpace(boolean uninstalling, boolean readonly) {
        // Get required space.
        long required = Installer.getProductContainer().getSpaceRequired(
                Installer.getInstalledList());

        // Get available space.
        long available = getFreeSpace(getDestinationPath());

        // Only detect the lack of space if the available space
        // is > 0 because getFreeSpace() returns 0 when the free
        // space cannot be determined.
        boolean canInstall = true;
        if ((available > 0) && // pause for messages if space required > space avail
                (required >= available)) {

            InstWizard app = Installer.getInstance();
            String title = util.sRes.getString("installspace.title");
            
            if (checkMatlabExists() && app.isInteractive()) {
                // MATLAB is installed and there is a GUI dialog display
                
                String msg = util.sRes.getString("installspace.question");

                int selectedOption = WIOptionPane.show(app, msg, title,
                        JOptionPane.QUESTION_MESSAGE,
                        JOptionPane.YES_NO_OPTION);

                canInstall = selectedOption == JOptionPane.YES_OPTION;
            } else {
                // MATLAB is not installed or the installer is non-interactive.
                if (!uninstalling && readonly) {
                    String msg = util.sRes.getString("installspace.option");

                    int selectedOption = WIOptionPane.show(app, msg, title,
                            JOptionPane.ERROR_MESSAGE,
                            JOptionPane.YES_NO_OPTION);

                    canInstall = selectedOption == JOptionPane.YES_OPTION;
                } else {
                    // Not enough room, cannot continue
                    String msg = 
                       util.sRes.getString("installspace.message");
                    
                    WIOptionPane.show(app, msg, title, JOptionPane.ERROR_MESSAGE,
                            JOptionPane.DEFAULT_OPTION);
                    canInstall = false;
                }
            }
        }
        Object[] args = {required};

        String msg = util.sRes.getString("product.spaceproduct");
        MessageFormat mf = new MessageFormat(msg);
        String str = mf.format(args);
        sApp.logFiner(str);
        Object[] args2 = {available};

        String msg2 = util.sRes.getString("product.spaceavail");
        MessageFormat mf2 = new MessageFormat(msg2);
        String str2 = mf2.format(args2);
        sApp.logFiner(str2);
        return canInstall;
    }

    static Machine getMachineInfo() {
        if (info == null) {
            String path = getSourcePath() + "bin" + File.separator + MachineInfo.getArch();
            try {
                info = new MachineInfo(path);
            } catch (JNIException e) {
                sApp.exception(e, true);
            }
        }
        return info;
    }

    static void setMachineInfo(Machine info) {
        util.info = info;
    }

    /**
     * Return to create activate shortcut.
     * @return create activate shortcut.
     */
    public static boolean isCreateActivateShortcut() {
        return createActivateShortcut;
    }

    /**
     * Set to create activate shortcut.
     * @param activateShortcut sets this value.
     */
    public static void setCreateActivateShortcut(boolean activateShortcut) {
        createActivateShortcut = activateShortcut;
    }

    /**
     * Return to create de-activate shortcut.
     * @return create de-activate shortcut.
     */
    public static boolean isCreateDeactivateShortcut() {
        return createDeactivateShortcut;
    }

    /**
     * Set to create de-activate shortcut.
     * @param deactivateShortcut sets this value.
     */
    public static void setCreateDeactivateShortcut(boolean deactivateShortcut) {
        createDeactivateShortcut = deactivateShortcut;
    }

    /**
     * Getter for the file contains the information to be used to 
     * activate the product.
     * @return
     */
    public static String getActivationPropertiesFile() {
        return activationPropertiesFile;
    }

    /**
     * Setter for the file contains the information to be used to activate
     * the product.
     * @param file
     */
    public static void setActivationPropertiesFile(String file) {
        activationPropertiesFile = file;
        
        if (null != activationPropertiesFile && false == "".equalsIgnoreCase(activationPropertiesFile)) {
            setStartCommercialActivation(true);
        } else {
            setStartCommercialActivation(false);
        }
    }

    public static boolean isStartCommercialActivation() {
        return startCommercialActivation;
    }

    /**
     * Setter for the flag which signifies whether we need to start 
     * the product activation.
     * @param start
     */
    public static void setStartCommercialActivation(boolean start) {
        startCommercialActivation = start;
    }

    /**
     * Getter for the Dot Net utility instance
     * @return
     */
    public static DotNetUtility getDotNetUtility() {
        if (null == sDotNetUtil) {
            sDotNetUtil = new DotNetUtilityImpl(sApp.getArchGui());
        }
        return sDotNetUtil;
    }

    /**
     * Setter for the Dot Net utility instance
     * @param dotNetUtil
     */
    public static void setDotNetUtility(DotNetUtility dotNetUtil) {
        sDotNetUtil = dotNetUtil;
    }
}
