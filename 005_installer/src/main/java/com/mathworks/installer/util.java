/*
 * Keeps the installer's settings in static fields that any part of the program reads and writes
 * through plain getters and setters, and provides the file, path and registry helpers that work on
 * them. The destination path is the hub: getDestinationPath fills it on first use from the
 * registry or the Program Files folder, normalizes it, and the temp, license-manager, bin and
 * architecture folders are all built by appending to it. The source path must be set before
 * setWebInstall, getArchivePath, getTempSource or getMachineInfo are first called, since each
 * builds on it and some cache their result. Other helpers edit the machine Path registry value,
 * register components through regsvr32, copy and delete file trees with progress updates, and
 * compare free disk space against the space the products need.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.FilePermissionsUtil;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.ChannelUser;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.LicenseFileWriter;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.util.VersionUtils;

import javax.swing.JOptionPane;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Static utility methods shared by the installer and the batch mode.
 */

public final class util implements ChannelUser {

    static final int NR_CODES = 250;

    //path names
    private static final String    WILDCARD_CHAR         = "*";
    /**
     * "none" is a sentinel checked with equals; getArchivePath swaps it for the default under the
     * source path.
     */
    private static String           sourcePath            = "none";   //default source path is "none" until set
    private static String           archivePath           = "none";   //default archive path is "none" until set
    private static String           licenseFileName       = "";
    /**
     * Stays "none" until getDestinationPath computes a default or setDestinationPath stores a
     * normalized value; each stored value ends with a separator unless the input was empty.
     */
    private static String           destinationPath       = "none";   //default dest path is "none" until set
    /**
     * Guards the check-then-set in getDestinationPath so that two threads racing on first use
     * compute and store the default only once.
     */
    private static final Object     destPathLock          = new Object();
    /**
     * An empty value makes getTempSource fall back to the source path and cache it here.
     */
    private static String           tempSource            = "";
    private static boolean          overwriteAll          = false;
    private static boolean          webInstall            = false;
    private static boolean          uninstalling          = false;

    //product info
    private static String           updatedProds          = "";
    private static String           newProds              = "";
    private static boolean          preExistingMatlab     = false;
    private static boolean          checkDependencies     = true;
    /**
     * An empty value makes getArch derive the architecture from the os.arch property and cache it;
     * setArch("") forces it to be derived again.
     */
    private static String           arch                  = "";

    private static boolean          licensemanager        = false;
    private static boolean          updateLicense         = false;
    private static boolean          makeReadOnly          = false;
    private static boolean          inBat                 = false;
    private static boolean          typical               = true;
    private static boolean          agreeToLicense        = false;
    private static boolean          doDesktopShortcut     = false;
    private static boolean          doStartMenuShortcuts  = false;
    private static boolean          doMLRootShortcut      = true;

    /**
     * Both are read while the class is initialized, so Installer.getInstance() must already return
     * a usable instance the first time any member of this class is touched.
     */
    private static final InstWizard           sApp               = Installer.getInstance();
    private static final WIResourceBundle     sRes               = Installer.getInstance().getResources();

    //CD path for all CDs
    private static final String[]   CDPath                = new String[5];

    private static boolean          wait                  = false;

    /**
     * Named flags passed to callRegsvr so that its call sites read as register or unregister,
     * native or WOW64 system folder.
     */
    private static final boolean    REGISTER_FILES = true;
    private static final boolean    UNREGISTER_FILES = false;
    private static final boolean    USE_WOW64 = true;
    private static final boolean    USE_NATIVE = false;

    /**
     * Built lazily by getMachineInfo; it stays null after a failed build, so the next call tries
     * again.
     */
    private static MachineInfo info;

    private util()
    {
    }

    /** getter and setters */

    static boolean getDesktopShortcut()
    {
        return doDesktopShortcut;
    }

    static void setDesktopShortcut(boolean doDesktopShortcut)
    {
        util.doDesktopShortcut = doDesktopShortcut;
    }

    static boolean getStartMenuShortcuts()
    {
        return doStartMenuShortcuts;
    }

    static void setStartMenuShortcuts(boolean doStartMenuShortcuts)
    {
        util.doStartMenuShortcuts = doStartMenuShortcuts;
    }

    static boolean getMLRootShortcut()
    {
        return doMLRootShortcut;
    }

    static void setMLRootShortcut(boolean doMLRootShortcut)
    {
        util.doMLRootShortcut = doMLRootShortcut;
    }

    /**
     * Covers only the desktop and Start menu flags; the root-folder shortcut flag is left as it
     * was.
     */
    static void setShortcuts(boolean enable)
    {
        setDesktopShortcut(enable);
        setStartMenuShortcuts(enable);
    }

    static void setTypical(boolean typical)
    {
        util.typical = typical;
    }

    public static boolean isTypical()
    {
        return typical;
    }

    /**
     * One-way switch: no shown method clears it. Once it is set, callRegsvr and the
     * automation-server methods log what they would do but run nothing.
     */
    static void areInBat()
    {
        inBat = true;
    }

    public static boolean getBat()
    {
        return inBat;
    }

    /**
     * In batch mode the message becomes argument 0 of the "log.skippedinbat" resource pattern;
     * otherwise it is returned unchanged.
     */
    public static String getSkippedInBatDebugMsg(String message)
    {
        if (getBat())
        {
            MessageFormat format = new MessageFormat(sRes.getString("log.skippedinbat"));
            return format.format(new Object[]{ message });
        }
        return message;
    }

    static void setAgreeToLicense(boolean agreeToLicense)
    {
        util.agreeToLicense = agreeToLicense;
    }

    static boolean getAgreeToLicense()
    {
        return agreeToLicense;
    }

    /**
     * Only a path naming an existing regular file is stored at the given index of
     * silent.altArchiveArray. Otherwise an error dialog shows the path and the array is left
     * untouched. An index outside that array throws.
     */
    static void setArchive(int index, String archive)
    {
        File testFile = new File(archive);
        if (testFile.isFile())
        {
            silent.altArchiveArray[index] = archive;
        }
        else
        {
            String fileExist = sRes.getString("uninstall.error.title2");

            String msgFormat = sRes.getString("uninstall.error.msg2");
            MessageFormat format = new MessageFormat(msgFormat);
            String msg = format.format(new Object[]{archive});

            WIOptionPane.show(Installer.getInstance(), msg, fileExist, JOptionPane.ERROR_MESSAGE, -1);
        }
    }

    static void setUpdate(boolean mode)
    {
        updateLicense = mode;
    }

    public static boolean getUpdate()
    {
        return updateLicense;
    }

    static void setReadOnly(boolean isReadOnly)
    {
        makeReadOnly = isReadOnly;
    }

    public static boolean getReadOnly()
    {
        return makeReadOnly;
    }

    /**
     * Sets the web-install flag when neither of the two marker files exists under the source path.
     * The names are appended directly, so the source path must already end with a separator, as
     * setSourcePath ensures.
     */
    static void setWebInstall()
    {
        String srcPath = getSourcePath();
        File installXML = new File(srcPath + "matinfo.enc");
        File installXMLDotXML = new File(srcPath + "matinfoxml.enc");
        if (!installXMLDotXML.isFile() && !installXML.isFile())
        {
            webInstall = true;
        }
        else
        {
            webInstall = false;
        }
    }

    public static boolean isWebInstall()
    {
        return webInstall;
    }

    static String getLicenseFileName()
    {
        return licenseFileName;
    }

    /**
     * A path to an existing directory gets the fixed file name appended: "C:\lic" and "C:\lic\"
     * both become "C:\lic\license.dat". Any other string, including a path that does not exist
     * yet, is stored as given.
     */
    static void setLicenseFileName(String fileName)
    {
        String licenseFile = fileName;

        if (new File(fileName).isDirectory())
        {
            if (fileName.charAt(fileName.length() - 1) == File.separatorChar)
            {
                licenseFile = fileName + "license.dat";
            }
            else
            {
                licenseFile = fileName + File.separatorChar + "license.dat";
            }
        }

        licenseFileName = licenseFile;
    }

    /**
     * Picks a default install folder. It reuses the root recorded in the registry for the current
     * version when that folder exists and its installed list matches the user's student or
     * non-student license. Otherwise it builds "<folder>\<release>", adding " Student" for a
     * student license, under the Program Files folder or, failing that, under the first drive.
     */
    static String getDefaultDestinationPath()
    {

        // The version for the registry key comes from the newest installer product in the
        // container, or from the version resource when the container has none.
        MWProduct matlabProduct = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        String currentMatlabVersionStr;
        if (matlabProduct != null)
        {
            currentMatlabVersionStr = matlabProduct.getVersionNumber();
        }
        else
        {
            currentMatlabVersionStr = getMATLABVersionString();
        }

        Installer installer = Installer.getInstance();
        RegKey matlabRegKey = new RegKey(installer, "HKEY_LOCAL_MACHINE",
                     "SOFTWARE\\MathWorks\\MATLAB\\" + currentMatlabVersionStr, "MATLABROOT");
        // A null value or a folder that no longer exists skips reuse and goes straight to building
        // a new folder.
        String oldInstallDir = matlabRegKey.getValue();

        String newInstallDir = null;
        if ((oldInstallDir != null) && new File(oldInstallDir).exists())
        {
            InstalledList  localList = InstalledList.readIn(Installer.getInstance(), oldInstallDir);
            boolean ListIsStudent = localList.hasStudentLicenses();
            boolean userlicenseIsStudent = licenseUtil.isStudent();

            // True exactly when both flags agree, so a student install is never reused for a
            // non-student license, and the reverse.
            if ((ListIsStudent && userlicenseIsStudent) || (!ListIsStudent && !userlicenseIsStudent))
            {
                //existing install matches the license type
                newInstallDir = oldInstallDir;
            }
        }


        if (newInstallDir == null)
        {
            // With release "R1" and a student license this yields "MATLAB\R1 Student", which is
            // appended to the base folder below.
            String tempPath = "MATLAB" + File.separator + getExtendedRelease();

            if (licenseUtil.isStudent())
            {
                tempPath += " Student";
            }

            //compute new location
            RegKey PFPath = new RegKey(installer, "HKEY_LOCAL_MACHINE",
                                  "SOFTWARE\\Microsoft\\Windows\\CurrentVersion", "ProgramFilesDir");
            String pfValue = PFPath.getValue();

            // A value of two characters or fewer, such as a bare "C:", is not trusted as a Program
            // Files folder.
            if (pfValue != null && pfValue.length() > 2)
            {

                //this is the new location

                if (pfValue.charAt(pfValue.length() - 1) != File.separatorChar)
                {
                    pfValue = pfValue + File.separator;
                }
                newInstallDir = pfValue + tempPath;
            }
            else
            {
                //all else fails, put in first drive
                String firstDrive = Win32.getFirstDrive();
                // Fallback when the registry gives no usable Program Files folder; getFirstDrive
                // must return a prefix that ends with a separator for the join to be a valid path.
                newInstallDir = firstDrive + tempPath;
            }
        }

        return newInstallDir;
    }

    /**
     * Lazily computes the default destination on the first call while the field still holds
     * "none". If that computation throws, the error is reported without stopping the program and
     * "none" is returned, so the next call tries again.
     */
    public static String getDestinationPath()
    {
        try
        {
            synchronized (destPathLock)
            {
                if ( "none".equals(destinationPath) )
                {
                    // setDestinationPath takes the same lock; Java monitors are reentrant, so this
                    // nested entry by the same thread does not block.
                    setDestinationPath(getDefaultDestinationPath());
                }
            }
        }
        catch (Throwable t)
        {
            // The second argument is false here, as in every other non-fatal report in this class.
            Installer.getInstance().exception(t, false);
        }

        return destinationPath;
    }

    /**
     * Normalizes any path before storing it. Example on Windows: the input "  \"D:foo\\\\bar\"  "
     * is trimmed, has the doubled separator collapsed, loses its quotes, gains a trailing
     * separator ("D:foo\bar\"), and then has a separator inserted after the drive ("D:\foo\bar\").
     */
    public static void setDestinationPath(String path)
    {
        final char chSlash = File.separatorChar;
        final String dblSlash = File.separator + File.separator;
        int cur;
        // The loop after this trim only collapses pairs found past index 0, so a pair at the very
        // start, such as a UNC prefix "\\server", is kept as it is.
        path = path.trim();

        // strip off all instances of two adjacent slashes (except at the start)
        while ((cur = path.indexOf(dblSlash)) > 0)
        {
            StringBuffer sb = new StringBuffer(path);
            if ((sb.charAt(cur) == chSlash) && (sb.charAt(cur + 1) == chSlash))
            {
                sb = sb.deleteCharAt(cur);
            }

            path = sb.toString();
        }

        // strip off surrounding quotes, if present
        if (path.startsWith("\"") && path.endsWith("\"")) {
            // Quotes are stripped only when they surround the whole string, and only after the
            // separator clean-up, so separators inside the quotes were already collapsed.
            path = path.substring(1, path.length() - 1);
        }
        
        path = path.trim();
        int pathLength = path.length();
        final String slash = File.separator;

        if (pathLength > 0)
        {
            // ensure there is a trailing Slash on the path
            if (path.charAt(pathLength-1) != chSlash)
            {
                // An empty path skips this block and is stored as an empty string.
                path = path + slash;
            }
            else // don't have two slashes on the end
            {
                // Drops the single trailing separator, trims any whitespace it was hiding, then
                // adds exactly one separator back: "C:\dir \" becomes "C:\dir\".
                path = (path.substring(0, pathLength-1)).trim();
                path = path + slash;
            }
        }

        if (path.length() > 2)
        {
            // Inserts the missing separator after a drive letter, so "D:foo\" becomes "D:\foo\". A
            // second character other than ':' or a third character that is already a separator or
            // '/' leaves the path alone.
            if ((path.charAt(1) == ':') && // DOS path
                    (path.charAt(2) != chSlash) &&
                    (path.charAt(2) != '/'))    // Unix or URL path
            {
                path = path.substring(0,2) + slash +
                        path.substring(2);
            }
        }

        // Writes take the lock so that they cannot interleave with the default computation in
        // getDestinationPath.
        synchronized (destPathLock)
        {
            destinationPath = path;
        }
    }

    /**
     * Relies on the destination path ending with a separator, as setDestinationPath ensures.
     */
    public static String getTempDir()
    {
        return getDestinationPath() + "temp" + File.separator;
    }

    public static String getFlexPath()
    {
        return getDestinationPath() + "flexlm" + File.separator;
    }

    /**
     * Appends a separator when it is missing; other methods append names to this value directly.
     */
    public static void setSourcePath(String fileName)
    {
        String path = fileName;
        if (!path.endsWith(File.separator))
        {
            path = path + File.separator;
        }

        sourcePath = path;
    }

    public static String getSourcePath()
    {
        return sourcePath;
    }

    /**
     * On first use while still "none", the default "<source>archives\" is stored in the field. A
     * later setSourcePath therefore does not move the archive path.
     */
    public static String getArchivePath()
    {
        String tmpPath = archivePath;        //get existing path if present

        if ("none".equals(tmpPath))        //have not set an custom archive path
        {
            tmpPath = getSourcePath() + "archives" + File.separator;
        }

        archivePath = tmpPath;
        return archivePath;
    }

    static void setArchivePath(String fileName)
    {
        if ( fileName.endsWith(File.separator) )
        {
            archivePath = fileName;
        }
        else
        {
            archivePath = fileName + File.separator;
        }
    }

    static void setUninstalling()
    {
        uninstalling = true;
    }

    public static boolean isUninstaller()
    {
        return uninstalling;
    }

    public static String getWinSystemPath()
    {
        return Win32.GetSystemDirectory();
    }

    public static boolean getOverwriteAll()
    {
        return overwriteAll;
    }

    public static void setOverwriteAll(boolean overwrite)
    {
        overwriteAll = overwrite;
    }

    /**
     * The destination folder may not exist yet, so the loop walks up to the nearest existing
     * ancestor directory and queries that. It returns 512 when no ancestor exists, for example
     * when the drive itself is missing.
     */
    static int getClusterSize()
    {
        File folder = new File(getDestinationPath());
        while (!((folder == null) || (folder.isDirectory())))
        {
            folder = folder.getParentFile();
        }
        if (folder == null)
        {
            return 512;
        }
        String drive = folder.getAbsolutePath();
        return mwinstall.GetClusterSize(drive);
    }

    /**
     * Returns 0 when the native call throws; checkSpace treats 0 as unknown and skips its
     * comparison.
     */
    static long getFreeSpace(String dir)
    {
        long free = 0;

        try
        {
            free = Win32.GetDiskFreeSpace(dir);
        }
        catch (Throwable t)
        {
            Installer.getInstance().exception(t, false);
        }
        return free;
    }

    /**
     * Reads a file's product version through the native call and keeps only digits and periods, so
     * "v7.10.0" becomes "7.10.0". If the call returns true but nothing is left, "0" is returned.
     * If the call returns false and nothing is left, the empty string is returned, which
     * addtoPathStr reads as "no executable here".
     */
    private static String getVerResource(String sFile)
    {
        boolean result;
        StringBuffer sbVersionNumber = new StringBuffer("");

        result = Win32.GetProductVersion(sFile, sbVersionNumber);

        // remove all characters except digits and periods
        String strReducedStr = sbVersionNumber.toString().replaceAll("[^\\d.]", "");

        if (result && "".equalsIgnoreCase(strReducedStr))
        {
            strReducedStr = "0";
        }

        return strReducedStr;
    }

    /**
     * Builds a new Path value with the destination's bin folder and bin\<arch> folder inserted.
     * Entries are scanned in order. The first entry holding the executable with a version that
     * compareVersionNumbers(ours, theirs) does not rank -1, and every entry after it, go behind
     * the new folders. Example: "A;B\bin;C" with an older executable under B\bin and destination D
     * gives "A;D\bin;D\bin\win64;B\bin;C". With no such entry, the new folders are appended:
     * "A;C;D\bin;D\bin\win64".
     */
    private static String addtoPathStr(String strPath)
    {


        // strDest has no trailing separator, unlike the destination path it is built from,
        // matching how Path entries are usually written.
        String strDest = getDestinationPath() + "bin";
        String strDestAbs = strDest + File.separator + getArch();
        // The containment test is case-insensitive and counts only an occurrence followed by a
        // semicolon, so an entry at the very end without a semicolon is not seen as already
        // present.
        String lcStrDest = (strDest + ';').toLowerCase();

        if (strPath.toLowerCase().contains(lcStrDest))
        {
            return strPath;
        }

        // StringTokenizer skips empty tokens, so doubled semicolons are dropped from the rebuilt
        // value and each token has at least one character.
        StringTokenizer st = new StringTokenizer(strPath,";");

        StringBuilder sbOld = new StringBuilder("");
        StringBuilder sbNew = new StringBuilder("");

        while (st.hasMoreTokens())
        {
            String toke = st.nextToken();
            String strExe;
            // Normalizes each entry to end with a separator so that the executable name can be
            // appended directly.
            if (toke.charAt(toke.length()-1) == File.separatorChar)
            {
                strExe = toke;
            }
            else
            {
                strExe = toke + File.separator;
            }

            String strFile = strExe +"MATLAB.exe";
            String resp = getVerResource(strFile);

            // When the entry itself holds no executable but is a bin folder, the architecture
            // subfolder is tried as well, since the destination's own executable lives under
            // bin\<arch>.
            if ("".equalsIgnoreCase(resp))
            {
                if (strExe.endsWith("bin"+File.separator))
                {
                        strFile = strExe + getArch() + File.separator + "MATLAB.exe";
                    resp = getVerResource(strFile);
                }
            }

            // A version was found, so this entry is a candidate insertion point; it is logged,
            // then compared with the executable in the destination's bin\<arch> folder.
            if (!"".equalsIgnoreCase(resp))
            {
                Installer.getInstance().logFiner(new MessageFormat(Installer.getInstance().
                                                        getResources().getString("path.log"))
                                        .format(new Object[]{resp, toke}));

                String strFile2 = strDestAbs + File.separator + "MATLAB.exe";
                String resp2 = getVerResource(strFile2);

                int cmp = VersionUtils.compareVersionNumbers(resp2 , resp);

                // The matching entry goes into the tail, and break leaves the rest of the tokens
                // for the copy loop below.
                if (cmp != -1)
                {
                    sbNew.append(toke).append(';');
                    break;
                }
            }
            // Reached by entries with no executable and by entries holding a newer one; both stay
            // ahead of the inserted folders.
            sbOld.append(toke).append(';');
        }

        // Continues with the same tokenizer after the break, copying the remaining entries
        // unchanged.
        while (st.hasMoreTokens())
        {
            sbNew.append(st.nextToken()).append(';');
        }

        // The leading semicolon joins the inserted bin\<arch> entry to the tail. The tail's last
        // semicolon is removed unless the original value ended with one, so a trailing semicolon
        // is kept or left off as in the input.
        if (sbNew.length() != 0)
        {
            sbNew.insert(0, ';');

            if (!strPath.endsWith(";"))
            {
                sbNew.deleteCharAt(sbNew.length() - 1);
            }
        }
        //bin dirs go ahead of the first MATLAB that is not newer than this one
        String sbNewStr = sbOld.toString();

        // When no entry matched, sbMiddle is empty and the new folders end the value without a
        // trailing semicolon.
        String sbMiddle = sbNew.toString();

        sbNewStr += strDest + ';' + strDestAbs;
        sbNewStr += sbMiddle;

        return sbNewStr;
    }

    /**
     * Rewrites the machine-wide Path value in the registry: read, insert the destination's bin
     * folders through addtoPathStr, write back, then call the native environment notification.
     */
    static void addBintoPath()
    {
        //Get the old path
        RegKey PFPath = new RegKey(Installer.getInstance(), "HKEY_LOCAL_MACHINE",
                                    "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path");

        // If the value cannot be read and comes back null, addtoPathStr fails on its first call,
        // before anything is written.
        String oldPathValue = PFPath.getValue();
        Installer.getInstance().logInfo(sRes.getString("install.bin"));
        String newPathValue = addtoPathStr(oldPathValue);

        //set the new path
        RegKey newPFPath = new RegKey(Installer.getInstance(), "HKEY_LOCAL_MACHINE",
                                    "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path");
        // A second key object addresses the same registry value for the write.
        newPFPath.setValue(newPathValue);
        Win32.SendMessageAboutEnvironment();
    }

    /**
     * removes dirToRemove from pathStr
     */
    private static String rmDirFromPathStr(String pathStr, String dirToRemove)
    {
        // Case-insensitive removal of a single occurrence. Examples: removing "X\bin" from
        // "A;X\bin;B" gives "A;B" through the middle case; from "A;X\bin" it gives "A" through the
        // trailing case. A null path is returned as null.
        String newPathStr = pathStr;

        if (pathStr != null)
        {
            String lcPathStr = pathStr.toLowerCase();
            String lcDirToRemove = dirToRemove.toLowerCase();
            int pos = lcPathStr.indexOf(lcDirToRemove);
            if (pos > -1)
            {
                if (lcPathStr.endsWith(lcDirToRemove)) // is last element in path
                {
                    // remove whole trailing substring including semicolon
                    int bpos = lcPathStr.lastIndexOf(lcDirToRemove);
                    newPathStr = pathStr.substring(0,bpos);
                    if (newPathStr.endsWith(";")) // remove trailing semicolon
                    {
                        newPathStr = newPathStr.substring(0,newPathStr.length() - 1);
                    }
                }
                else if (lcPathStr.endsWith(lcDirToRemove + ';')) // is last element, followed by a semicolon
                {
                    // remove whole trailing substring including semicolon
                    int bpos = lcPathStr.lastIndexOf(lcDirToRemove + ';');
                    // The target is the last entry but the value ends with a semicolon; the match
                    // and that semicolon are cut together, and the loop-free check below removes
                    // the separator that preceded the entry.
                    newPathStr = pathStr.substring(0,bpos);
                    if (newPathStr.endsWith(";")) // remove trailing semicolon
                    {
                        newPathStr = newPathStr.substring(0,newPathStr.length() - 1);
                    }
                }
                else
                {
                    // Middle case: only an occurrence followed by a semicolon is cut, together
                    // with that semicolon. If the text occurs only without one, the value is
                    // returned unchanged.
                    int nslen = dirToRemove.length();
                    int bpos = lcPathStr.indexOf(lcDirToRemove + ';');
                    if (bpos > -1)
                    {
                        newPathStr = pathStr.substring(0,bpos);
                        newPathStr += pathStr.substring(bpos + nslen + 1); // +1 because there is a ";" separator
                    }
                }
            }
        }
        return newPathStr;
    }

    // remove matlab_root/bin and matlab_root/bin/win32[or64] from path
    public static void removeBinFromSystemPath()
    {
        // Removes the destination's bin folder first, then bin\<arch>. Example with destination D:
        // "D\bin;D\bin\win64" loses "D\bin;" and becomes "D\bin\win64", which then matches the
        // trailing case and becomes "".
        String strDest = getDestinationPath() + "bin";
        String strDestAbs = strDest + File.separator + getArch();
        boolean changed = false;
        String[] removePieces = {strDest,strDestAbs};
        Installer installer = Installer.getInstance();
        RegKey PFPath = new RegKey(installer, "HKEY_LOCAL_MACHINE",
                                "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path");

        String oldPathValue = PFPath.getValue();
        String newPathValue = oldPathValue;

        // A missing Path value is only logged, and nothing is written.
        if (oldPathValue == null)
        {
            installer.logFiner(sRes.getString("install.bin.notexist"));
        }
        else
        {
            for (String piece : removePieces)
            {
                newPathValue = rmDirFromPathStr(newPathValue, piece);
            } // for

            // Only a removal can change the value, so comparing without case still detects every
            // change made above.
            if (!newPathValue.equalsIgnoreCase(oldPathValue))
            {
                changed = true;
            }
        }

       if (changed)
       {
           Object[] logStrings = {oldPathValue};
           String logStr = sRes.getString("install.bin.oldpath");
           MessageFormat mf = new MessageFormat(logStr);
           installer.logFiner(mf.format(logStrings));
           Object[] newLogStrings = {newPathValue};
           String newLogStr  = sRes.getString("install.bin.newpath");
           mf = new MessageFormat(newLogStr);
           installer.logFiner(mf.format(newLogStrings));

           // The old and new values are logged before the write; the write happens only when
           // something was removed.
           PFPath.setValue(newPathValue);
       } // if changed
    }

    /**
     * Registers through regsvr32 in the native system folder; returns false when the name check
     * fails or regsvr32 reports an error.
     */
    public static boolean registerOcxs(String fileName)
    {
        return callRegsvr(fileName, REGISTER_FILES, USE_NATIVE);
    }

    /**
     * Acts only when getArch is "win64" and uses the WOW64 system folder; on any other
     * architecture it returns false without doing anything.
     */
    public static boolean register32bitOcxsOn64(String fileName)
    {
        boolean result = false;

        if (getArch().equalsIgnoreCase("win64"))
        {
            result = callRegsvr(fileName, REGISTER_FILES, USE_WOW64);
        }

        return result;
    }

     /**
      * Unregisters through the native system folder; the result of callRegsvr is discarded.
      */
     public static void unRegisterOcxs(String fileName)
     {
        callRegsvr(fileName, UNREGISTER_FILES, USE_NATIVE);
     }

    /**
     * No-op unless getArch is "win64"; the result of callRegsvr is discarded.
     */
    public static void unRegister32bitOcxsOn64(String fileName)
    {

        if (getArch().equalsIgnoreCase("win64"))
        {
            callRegsvr(fileName, UNREGISTER_FILES, USE_WOW64);
        }

    }

    /**
     * Runs regsvr32 silently, with /u when unregistering, on one file or on every file matching
     * "*.ext". A name rejected by checkOCXFile shows an error dialog and returns false. The loop
     * stops after the first file whose regsvr32 run fails, and the result is true only when every
     * run finished with exit code 0.
     */
    private static boolean callRegsvr(String ocx, boolean regOCX, boolean useWow64)
    {
        String slashSys32;

        // The WOW64 folder holds the 32-bit regsvr32, which is the one that registers 32-bit
        // components on a 64-bit system.
        if (useWow64)
        {
            slashSys32 = Win32.GetSystemWow64Directory();
        }
        else
        {
            slashSys32 = Win32.GetSystemDirectory();
        }

        // The command is passed as an argument array, so the executable path needs no quoting even
        // when it contains spaces.
        List<String> callItem = new ArrayList<String>();
        callItem.add( slashSys32 + File.separator  + "regsvr32.exe");
        callItem.add("/s");

        if (!regOCX)
        {
            callItem.add("/u");
        }

        File ocxFile = new File(ocx);

        // checkOCXFile throws rather than returning false when the path names an existing
        // directory.
        if (!checkOCXFile(ocxFile))
        {
            String title = regOCX ? sRes.getString("ocx.title") :
                sRes.getString("ocx.unreg.title");
            String msg = regOCX ? sRes.getString("ocx.errormsg") :
                sRes.getString("ocx.unreg.errormsg");
            WIOptionPane.show(Installer.getInstance(), msg, title, JOptionPane.ERROR_MESSAGE, -1);
            return false;
        }

        // a file name of the form *.ext selects every file with that
        // extension in the directory
        String ext = getExtension(ocx);
        // Only a file name of exactly "*.<ext>" selects wildcard expansion; checkOCXFile has
        // already rejected any other use of '*'.
        boolean useWC = ocxFile.getName().equals(WILDCARD_CHAR + "." + ext);

        File[] allOcxToReg;
        try
        {
            if (useWC)
            {
                File dirForRegList = ocxFile.getParentFile();
                ExtensionFileFilter justRegThis = new ExtensionFileFilter(ext);
                // Lists only non-directory files in the parent whose extension matches exactly,
                // case included. A null listing, as for a missing parent, skips the loop and the
                // method returns true.
                allOcxToReg = dirForRegList.listFiles(justRegThis);
            }
            else
            {
                allOcxToReg = new File[]{ocxFile};
            }
        }
        catch (Throwable t)
        {
            Installer.getInstance().exception(t, false);
            return false;
        }

        boolean worked = true;
        // In batch mode nothing is run, so worked stays true and every file is only logged.
        if (allOcxToReg != null)
        {
            int index = 0;

            String origJustPrivate = System.getProperty("user.dir");
            String justPrivateDirMLBin = getDestinationPath() + "bin" + File.separator + getArch();
            // user.dir is pointed at the destination's bin\<arch> folder while the files are
            // processed and restored right after the loop.
            System.setProperty("user.dir", justPrivateDirMLBin);

            while ((index < allOcxToReg.length) && worked)
            {
                if (checkOCXFile(ocxFile))
                {
                    callItem.add('"' + allOcxToReg[index].getAbsolutePath()+ '"');
                    if (regOCX)
                    {

                        sApp.logFiner(getSkippedInBatDebugMsg("Registering: " + allOcxToReg[index].getAbsolutePath()));
                    }
                    else
                    {
                        sApp.logFiner(getSkippedInBatDebugMsg("Unregistering: " + allOcxToReg[index].getAbsolutePath()));
                    }

                    if (!getBat())
                    {
                        try
                        {

                            String[] cmds = callItem.toArray(new String[0]);
                            Process regsvr = Runtime.getRuntime().exec(cmds);

                            // waitFor blocks until regsvr32 exits; a non-zero exit code, or any
                            // exception in starting or waiting, marks failure and ends the loop.
                            int result = regsvr.waitFor(); // Error value for regsvr is non-zero

                            if (result != 0)
                                worked = false;
                        }
                        catch (Throwable t)
                        {
                            worked = false;

                            Installer.getInstance().exception(t, false);
                        }
                    }
                }

                index++;
            }

            System.setProperty("user.dir", origJustPrivate);
        }
        return worked;
    }

    /**
     * Converts forward slashes to the platform separator; on Windows "a/b/c" becomes "a\b\c".
     */
    static String fixSlashes(String path)
    {
        return path.replace('/', File.separatorChar);
    }

    /**
     * Deletes the folder's whole tree and then the folder itself.
     */
    static void deleteDirectory(File deleteDirectory)
    {
        deleteFiles(deleteDirectory, "directory");
    }

    /**
     * Accepts three forms of fileType. "directory" deletes the whole tree and the folder itself.
     * "*.*" deletes every file and, in turn, every subfolder with its contents, but keeps the
     * folder itself. "*.ext" deletes only files in this folder whose name ends with ".ext", with
     * no recursion. Any other value, or a path that is not a directory, does nothing.
     */
    static void deleteFiles(File deleteDirectory, String fileType)
    {
        String[] files;
        String ext = null;
        boolean delDir = false;

        // "*.*" is matched case-sensitively, while "directory" is matched ignoring case.
        boolean deleteAll = "*.*".equals(fileType);
        boolean deleteDir = "directory".equalsIgnoreCase(fileType);

        if (deleteDir)
        {
            delDir = true;
            deleteAll = true;
        }

        // Returns early for a missing or non-directory path and for any pattern that is neither
        // "*."-prefixed nor "directory".
        if (!deleteDirectory.isDirectory() || (!fileType.startsWith("*.") && !delDir))
        {
            return;
        }

        // Keeps the period: "*.tmp" gives ".tmp", so "a.tmp" matches but "atmp" does not.
        if (fileType.startsWith("*.") && !deleteAll)
        {
            ext = fileType.substring(1);
        }
        files = deleteDirectory.list();

        for (String fileName : files)
        {
            String absFileName = deleteDirectory + File.separator + fileName;
            File    tmpFile = new File(absFileName);

            // Files are deleted only when everything is being removed or the name ends with the
            // chosen extension.
            if ( tmpFile.isFile() && ( deleteAll || ((ext != null) && absFileName.endsWith(ext)) ) )
            {
                deleteSingleFile(tmpFile);
            }
            else if ( !absFileName.endsWith( File.separator + '.')  &&
                        !( absFileName.endsWith(File.separator + "..")))
            {
                // Recursion happens only when deleting everything, and it always uses "directory"
                // mode, so a subfolder is emptied and then removed itself.
                File    absofileName = new File(absFileName);
                if ( deleteDirectory.isDirectory() )
                {
                    if (deleteAll)
                    {
                        deleteFiles((absofileName), "directory");
                    }
                }
            }
        }
        // The folder is removed last, after its contents, because deleting a folder that still has
        // entries fails.
        if (delDir)
        {
            deleteSingleFile(deleteDirectory);
        }
    }

    /**
     * Clears the read-only state first so that the delete is not refused for that reason. A false
     * result or an exception leads to one retry after 500 ms, whose outcome is not checked. A file
     * that does not exist is left alone.
     */
    public static void deleteSingleFile( File fileToDelete )
    {
        boolean delSuccess = true;
        try
        {
            if ( fileToDelete.exists() )
            {
                setFileWriteable(fileToDelete, true);
                delSuccess = fileToDelete.delete();
            }
        }
        catch (Throwable t)
        {
            delSuccess = false;
            Installer.getInstance().exception(t, false);
        }

        if (!delSuccess)        // retry once after a short pause
        {
            try
            {
                Thread.sleep(500);
                fileToDelete.delete();
            }
            catch (Throwable t)
            {
                Installer.getInstance().exception(t, false);
            }
        }
    }

    /**
     * Mirrors a directory tree into newDir, creating folders as needed and showing each file's
     * target path in the status panel before copying it. If oldFile is not a directory, nothing is
     * copied.
     */
    static void copyFiles(File oldFile, File newDir)
    {
        if (oldFile.isDirectory())
        {
            String[]    files;

            // mkdirs also creates missing parent folders, so the target may sit several levels
            // below an existing folder.
            newDir.mkdirs();
            files = (oldFile).list();
            for (String fileName : files)
            {
                String fromPath = oldFile.getAbsolutePath() + File.separator + fileName;
                File    fromFile = new File(fromPath);
                String  toPathFile = newDir.getAbsolutePath()
                                        + File.separator + fileName;
                File    toPath = new File(toPathFile);

                if (fromFile.isFile())
                {
                    StatusPanel.getInstance().getProgressUpdater().setFileLabel(
                              toPath.getAbsolutePath());

                    copySingleFile(fromFile, toPath);
                }
                else if ( !fromPath.endsWith( File.separator + '.' ) &&
                            ! ( fromPath.endsWith(File.separator + "..") )
                            && fromFile.isDirectory() )
                {
                    copyFiles(fromFile, toPath);
                }
            }
        }
    }

    /**
     * Copies one file in 1 MiB chunks and reports the running byte count to the status panel after
     * each chunk. An identical source and target, or a source that is not a regular file, copies
     * nothing and returns true. Any failure shows an error dialog naming the target and returns
     * false.
     */
    private static boolean copySingleFile(File inputFileName, File outputFileName)
    {
        int         outStatus = 1;
        FileInputStream  in          = null;
        FileChannel     inChannel    = null;
        FileOutputStream out         = null;
        FileChannel     outChannel   = null;

        // getting the instance here in case of exception
        com.mathworks.instwiz.InstWizard e = Installer.getInstance();
        // The instance was fetched before the try block so the catch and finally blocks can report
        // errors even if the copy fails early.
        try
        {
            if (!inputFileName.equals(outputFileName) && inputFileName.isFile())      //don't overwrite self
            {
                // Lets an existing read-only target be overwritten.
                setFileWriteable(outputFileName, true);
                in = new FileInputStream(inputFileName);
                inChannel = in.getChannel();

                out = new FileOutputStream(outputFileName);
                outChannel = out.getChannel();

                long transferred = 0;
                long bytes = 1024 * 1024;
                // The loop runs while each transfer returns a full chunk. Example: a 2.5 MiB file
                // transfers 1 MiB, 1 MiB and then 0.5 MiB and stops; an exact 2 MiB file needs a
                // third transfer that returns 0.
                while (bytes == 1024 * 1024)
                {
                    bytes = outChannel.transferFrom(inChannel, transferred, 1024 * 1024);
                    transferred += bytes;
                    // The running total is narrowed to int before it is passed to updateBytes.
                    StatusPanel.getInstance().updateBytes(Long.valueOf(transferred).intValue());
                }

                // Copies the source's modification time to the target, and only then applies
                // read-only, since a read-only target may refuse later changes.
                outputFileName.setLastModified(inputFileName.lastModified());
                // Check if we need to make the file read only
                if (getReadOnly())
                {
                    setFileWriteable(outputFileName, false);
                }
            }
        }
        catch (Throwable t)
        {
            // Any throwable in the copy, including an error from the status panel, marks failure
            // and is reported without stopping the program.
            outStatus = -1;
            e.exception(t, false);
        }
        finally
        {
            // Each stream and channel is closed separately, so a failure closing one is reported
            // without skipping the rest.
            if (in!=null)
            {
                try
                {
                    in.close();
                }
                catch (IOException t)
                {
                    e.exception(t, false);
                }
            }

            if (out!=null)
            {
                try
                {
                    out.close();
                }
                catch (IOException t)
                {
                    e.exception(t, false);
                }
            }

            if (inChannel!=null)
            {
                try
                {
                    inChannel.close();
                }
                catch (IOException t)
                {
                    e.exception(t, false);
                }
            }

            if (outChannel!=null)
            {
                try
                {
                    outChannel.close();
                }
                catch (IOException t)
                {
                    e.exception(t, false);
                }
            }
        }

        if (outStatus != 1)
        {
            Object[] formatStrings = {outputFileName};
            String errorTitle = sRes.getString("install.error.title");
            String msgStr = sRes.getString("install.copy.msg");
            MessageFormat msgRes = new MessageFormat(msgStr);

            WIOptionPane.show(e, msgRes.format(formatStrings), errorTitle, JOptionPane.ERROR_MESSAGE, -1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Adds the target path to the installed list at the given index only when the copy returned
     * true.
     */
    public static void copySingleFile(File fromFile, File toFile, int index)
    {
        if (copySingleFile(fromFile, toFile)) {
            String filePath = toFile.getPath();
            Installer.getInstalledList().addFileToList(filePath, index);
        }
    }

    /**
     * Delegates to the installer's permissions utility. A JNIException is reported without
     * stopping the program; any other exception reaches the caller.
     */
    static void setFileWriteable(File fileObj, boolean mode)
    {
        LicenseFileWriter e = Installer.getInstance();
        FilePermissionsUtil utility = e.getFilePermissionsUtility();
        try
        {
            utility.setFileWriteable(fileObj, mode);
        }
        catch (JNIException t)
        {
            e.exception(t, false);
        }

    }

    /**
     * Walks the tree depth-first, changing each subfolder after its own contents and the given
     * folder last. With recurseOnly true, only folders are changed and plain files are left as
     * they are.
     */
    static void setFilesInDirectoryWriteable(File file, boolean writable, boolean recurseOnly)
    {
        String[] files = file.list();
        File   tmpFile;
        for (String fileIndex : files)
        {

            tmpFile = new File(file.getAbsolutePath() + File.separator + fileIndex);
            if (tmpFile.isDirectory())
            {
                setFilesInDirectoryWriteable(tmpFile, writable, recurseOnly);
                setFileWriteable(tmpFile, writable);
            }
            else
            {
                if (!recurseOnly)
                {
                    setFileWriteable(tmpFile, writable);
                }
            }
        }
        setFileWriteable(file, writable);
    }


    /** getters and setters for various pieces of the installation */

    static void setInstallLmFiles(boolean mode)
    {
        licensemanager = mode;
    }

    public static boolean getInstallLmFiles()
    {
        return licensemanager;
    }

    static void setUpdatedProds(String products)
    {
        updatedProds = products;
    }

    static String getUpdatedProds()
    {
        return updatedProds;
    }

    static void setNewProds(String products)
    {
        newProds = products;
    }

    static String getNewProds()
    {
        return newProds;
    }

    /**
     * Valid indexes run from 0 to 4. An unset slot returns null; an index outside that range is
     * reported and gives the empty string.
     */
    static String getCDPath(int cdNumber)
    {
        try
        {
            return CDPath[cdNumber];
        }
        catch (Throwable t)
        {
            Installer.getInstance().exception(t, false);
            return "";
        }
    }

    /**
     * Unlike getCDPath, an index outside 0 to 4 throws to the caller.
     */
    static void setCDPath(int cdNumber, String path)
    {
        CDPath[cdNumber] = path;
    }

    /**
     * Registers the automation server through the native call, using the library in the
     * destination's bin\<arch> folder and the selected version. A return code of 0, or any
     * exception, shows a warning dialog. In batch mode the call is skipped and rc keeps its value
     * of 1, so no warning appears.
     */
    static void regOLEServer()
    {
        String dirName = getDestinationPath();

        // Starts as 1 so that the batch-mode path, which makes no call, counts as success.
        int rc = 1;
        String strLog = sRes.getString("install.oleserver");
        sApp.logInfo(getSkippedInBatDebugMsg(strLog));

        try
        {
            String sVersion = Installer.getProductContainer().getSelectedMatlabVersion();
            String binDirName = dirName + "bin"+ File.separator +
                                getArch();
            if (!getBat())
            {
                rc = Win32.RegisterAutomationServer(binDirName + File.separator +
                                                    "mlautoregister.dll",
                                                    binDirName,
                                                    sVersion);
            }
        }
        catch (Throwable t)
        {
            rc = 0;
        }

        if (rc == 0)
        {
            String errTitle = sRes.getString("install.oleserver.title");
            String errMessage = sRes.getString("install.oleserver.errormsg");

            WIOptionPane.show(Installer.getInstance(), errMessage, errTitle, JOptionPane.WARNING_MESSAGE, -1);
        }
    }

    /**
     * Mirrors regOLEServer with the unregister call. A return code of 0 or an exception is caught,
     * and the method goes on without a dialog.
     */
    public static void unRegOLEServer()
    {
        String dirName = getDestinationPath();
        int rc = 1;

        String strLog = sRes.getString("uninstall.oleserver");

        sApp.logInfo(getSkippedInBatDebugMsg(strLog));

        try
        {
            String sVersion = Installer.getProductContainer().
                                    getSelectedMatlabVersion();
            String binDirName = dirName + "bin"
                                + File.separator + getArch();
            if (!getBat())
            {
                rc = Win32.UnRegisterAutomationServer(binDirName +
                                                    File.separator + "mlautoregister.dll",
                                                    binDirName,
                                                    sVersion);
            }
        }
        catch (Throwable t)
        {
            rc = 0;
        }
    }

    /** returns stack trace for a given throwable */

    static String getStackTrace(Throwable t)
    {
        // Only the frames are included, not the exception's message or cause; each frame is
        // followed by the platform line separator.
        StackTraceElement[] trace = t.getStackTrace();
        String response = "";
        String newline = System.getProperty("line.separator");

        for (StackTraceElement aTrace : trace)
        {
            // Repeated concat builds a new String per frame; the result is the same as joining
            // every frame with a trailing line separator.
            response = response.concat(aTrace.toString() + newline);
        }

    return response;
    }

    /** tests if character is non english */

    static boolean isNonEnglishCharacter(char x)
    {
        // Anything outside printable ASCII (32 to 126) counts, so tab and newline (9 and 10)
        // return true, as does 'é' (233).
        return x < 32 || x > 126;
    }

    /** check if the bin/arch directory of the destination already exists */
    static boolean checkMatlabExists()
    {
        File check;
        // The check is existence only, so a plain file at that path also counts.
        String checkPath = getDestinationPath()
                            + "bin"  + File.separator + getArch();
        check = new File(checkPath);
        return check.exists();
    }

    static boolean checkInstallerExists()
    {
        File check;
        // Same path as checkMatlabExists with the library name appended.
        String checkPath = getDestinationPath()
                            + "bin"  + File.separator
                            + getArch() + File.separator +
                            "mwinstall.dll";
        check = new File(checkPath);
        return check.exists();
    }


    /** records whether MATLAB is already installed */

    static void setMLAlreadyInstalled(boolean mode)
    {
        preExistingMatlab = mode;
    }

    static boolean getMLAlreadyInstalled()
    {
        return preExistingMatlab;
    }

    /**
     * Stores the value with a trailing separator, added when missing.
     */
    static void setTempSource(String tempSource)
    {
        if (!tempSource.endsWith(File.separator))
        {
            util.tempSource = tempSource + File.separator;
        }
        else
        {
            util.tempSource = tempSource;
        }
    }

    /**
     * On first use while empty, the source path is copied into the field, so a later setSourcePath
     * does not change the value returned here.
     */
    public static String getTempSource()
    {
        String location = tempSource;

        if ("".equals(location))
        {
            location = getSourcePath();
            tempSource = location;
        }
        return location;
    }

    static void setWait(boolean boolTarget)
    {
        wait = boolTarget;
    }

    static boolean getWait()
    {
        return wait;
    }

    static boolean checkDependencies()
    {
        return checkDependencies;
    }

    static void setDependencyCheck(boolean newValue)
    {
        checkDependencies = newValue;
    }

    public static String getExtendedRelease()
    {
        return sRes.getString("releasenum.text");
    }

    static void setArch(String in)
    {
        arch = in;
    }

    /**
     * Derives the architecture when none was set: "x86" gives "win32", "amd64" gives "win64", and
     * any other value, including a missing property, also gives "win32". The result is cached in
     * the field.
     */
    public static String getArch()
    {
        String temp = arch;

        if ("".equals(temp))
        {
            String arch64 = System.getProperty("os.arch");
            if ("x86".equalsIgnoreCase(arch64))
            {
                temp = "win32";
            }
            else if("amd64".equalsIgnoreCase(arch64))
            {
                temp = "win64";
            }else{
                temp = "win32";
            }
        } // if

        arch = temp;

        return temp;
    }

    static int getPasscodeVersionNumber()
    {
        // Throws NumberFormatException when the resource text is not a plain integer.
        return Integer.parseInt(getPasscodeVersionString());
    }

    public static String getPasscodeVersionString()
    {
        return sRes.getString("passcodeversion.text");
    }

    /**
     * Used as the registry key version in getDefaultDestinationPath when the product container has
     * no installer product.
     */
    static String getMATLABVersionString()
    {
        return sRes.getString("matlabversion.text");

    }

    /**
     * Returns the <var>String</var> after (but not including) the last
     * period character, or an empty <var>String</var> if there is either no
     * <var>String</var> after the last period or no period at all.<br>
     * <br>
     * <b>Remarks:</b>
     * This method depends on the platform-specific
     * implementation of <code>java.io.File.getName()</code>) to extract
     * the filename.
     *
     *
     * @param  filePath The filesystem path specifying a file.
     *                  It should not be <code>null</code> or specify a directory.
     *
     * @return The extension of the specified filename. Unless there is no period
     *         in the filename, in which case an empty string is returned.
     *         If there is also no <var>String</var> after the last period, an
     *         empty string is also returned.
     *
     * @throws IllegalArgumentException If the specified filePath is null
     *                                  or specifies a directory.
     */

    static String getExtension(final String filePath)
    {
        // assert

        if (filePath == null)
        {
            throw new IllegalArgumentException("Argument filePath cannot be null");
        }
        // isDirectory looks at the real file system, so a path naming an existing directory throws
        // even if its name contains a period, such as "C:\tools.v2".
        final File file = new File(filePath);
        if (file.isDirectory())
        {
            throw new IllegalArgumentException(
                    "Argument filePath cannot be a directory");
        }

        // Only the last name component is searched, so periods in parent folders are ignored:
        // "C:\a.b\file" has no extension.
        final String fileName = file.getName();
        final int periodIndex = fileName.lastIndexOf('.');

        // There are 2 cases to consider here:
        //
        // 1. periodIndex < 0:
        //
        // no period in the filename
        // eg: talktoya blooming.jpg
        //     VERY_BIG_FILE
        //
        // 2. periodIndex == fileName.length()-1:
        //
        // no String after the last period
        // eg: talktoya blooming.jpg.
        //     VERY_BIG_FILE.

        if ((periodIndex < 0) || ( periodIndex ==fileName.length() -1 ))
        {
            return "";
        }
        // "archive.tar.gz" gives "gz", and ".profile" gives "profile".
        return fileName.substring(periodIndex + 1, fileName.length());
    }


    /**
     * A {@link java.io.FileFilter FileFilter} that works with a certain
     * extension. Files that are directories or don't have that extension are
     * invalid. If the filename is 'abc.txt', then the extension is 'txt'.
     * A filename with no extension is invalid.<br>
     * <br>
     * <b>Note:</b> if the investigated file had no extension
     * (eg. <code>fooBar</code>),
     * then the file is invalid. It is NOT the same as if the file had an
     * empty string extension. This applies even though
     * {@link util#getExtension(String)getExtension()} returns an
     * empty string for both a null extension <b>and<b/> and an empty string
     * extension.<br>
     * <br>
     * <b>Remarks:</b>
     * This class relies on
     * {@link util#getExtension(String)getExtension()} to determine
     * which files have the same extension as the one required.
     * <br>
     * <b>Dependencies:</b>
     * <ul>
     * <li>{@link util#getExtension(String)getExtension()}</li>
     * </ul>
     */

    static final class ExtensionFileFilter implements FileFilter
    {
        /**
         * The extension to test with. Invariants: must be non-null
         * and have a non-zero length.
         */
        private final String ext;

        /**
         * Creates a new <var>ExtensionFileFilter</var> that works with files
         * that have the specified extension.
         *
         * @param extension Only files with this extension
         *                  are considered valid.
         *
         * @throws IllegalArgumentException If extension is either
         *                                  <code>null</code> or has a
         *                                  length of zero
         */

        ExtensionFileFilter(final String extension)
        {
            // Both checks run before the field is set, so a filter that was built always has an
            // extension of at least one character.
            if (extension == null)
            {
                throw new IllegalArgumentException(
                        "Argument extension cannot be null");
            }
            if (extension.length() == 0)
            {
                throw new IllegalArgumentException(
                        "Argument extension cannot be an empty string");
            }
            ext = extension;
        }

        /**
         * Returns true if the input is non-null, not a directory,
         * and has the same extension as this object. See class summary for
         * additional details.
         */
        public boolean accept(final File file)
        {
            // The comparison is case-sensitive, so a filter for "ocx" rejects "CTRL.OCX".
            return file != null &&
                    !file.isDirectory() &&
                    util.getExtension(file.getName()).equals(ext);
        }
    }

    /**
     * Returns true if the file name has a three-character extension and,
     * if it contains a wildcard, has the form *.extension.
     */
    private static boolean checkOCXFile(final File aFile)
    {
        // Both argument checks throw, so callers must not pass null or an existing directory.
        if (aFile == null)
        {
            throw new IllegalArgumentException("Argument file cannot be null");
        }

        if (aFile.isDirectory())
        {
            throw new IllegalArgumentException("Argument file cannot be a directory");
        }

        // getName gives only the last component, so these period tests ignore periods in parent
        // folders.
        final String fileName = aFile.getName();
        final int indexOfPeriod = fileName.indexOf('.');
        final int lastIndexOfPeriod = fileName.lastIndexOf('.');
        // Rejects a name with no period, a name whose first period is at index 0 (such as ".ocx"),
        // and a name ending with a period.
        if ((indexOfPeriod <= 0) || ((lastIndexOfPeriod) == fileName.length() -1 ))
        {
            return false;
        }

        // Requires 3 character extension so if the extension is not 3 characters,
        // returning false.
        String extension = getExtension(aFile.getAbsolutePath());
        // Only three-character extensions pass: "a.ocx" and "a.dll" do, while "a.tlb2" and "a.cx"
        // do not.
        if (extension.length() != 3 )
        {
            return false;
        }
        // Simple test for wildcard.
        if (extension.contains(WILDCARD_CHAR))
        {
            // Rejects an extension containing '*', such as "a.*cx".
            return false;
        }

        // The only form with '*' that passes is "*.ext": "*.ocx" is accepted, but "a*.ocx" and
        // "**.ocx" are not.
        if (fileName.contains(WILDCARD_CHAR))
        {
            // File filename must be in the form of *.extension
            if ( (!fileName.equals(WILDCARD_CHAR + '.' + extension)) )
            {
              return false;
            }
        }
        return true;
    }
         /** Checks if enough space to install products */

       public static boolean checkSpace(boolean fullSize, boolean override)
       {

           // Compares the products' required space with free space at the destination and returns
           // whether to go on. It only intervenes when free space is known (above 0) and does not
           // exceed the need. Example: needing 5,000,000 with 4,000,000 free triggers a dialog;
           // with 0 reported, it returns true.
           long space = Installer.getProductContainer().getSpaceRequired();

           // The destination folder may not exist yet; getFreeSpace then depends on what the
           // native call does with that path, and it returns 0 if the call throws.
           long free = getFreeSpace(getDestinationPath());

           boolean spaceAvail = true;

           if (free > 0 && space >= free)
           {
               String successTitle = sRes.getString("installspace.title");
               String successMsg;

               // When the destination already has a bin\<arch> folder and the wizard is
               // interactive, the user is asked whether to go on, and Yes returns true.
               if (checkMatlabExists() && sApp.isInteractive())
               {
                   successMsg = sRes.getString("installspace.question");
                   spaceAvail =  WIOptionPane.show(sApp, successMsg, successTitle, JOptionPane.QUESTION_MESSAGE,
                                                       JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

               }
               else
               {
                   // When the full-size check is off and override is allowed, a Yes/No dialog with
                   // an error icon lets the user go on anyway.
                   if (!fullSize && override)
                   {
                       successMsg = sRes.getString("installspace.option");
                        spaceAvail = WIOptionPane.show(sApp, successMsg, successTitle, JOptionPane.ERROR_MESSAGE,
                                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                   }
                   else
                   {
                       // In every other case an error is shown and the method returns false.
                       successMsg = sRes.getString("installspace.message");
                       WIOptionPane.show(sApp, successMsg,
                                                    successTitle, JOptionPane.ERROR_MESSAGE, -1);


                       spaceAvail = false;
                   }
               }
           }

           // Both numbers are logged whether or not a dialog was shown.
           Object[] spacePro = {space};
           Object[] freePro = {free};

           String strProp = sRes.getString("product.spaceproduct");
           String messProd = new MessageFormat(strProp).format(spacePro);
           sApp.logFiner(messProd);

           strProp = sRes.getString("product.spaceavail");
           String messFree = new MessageFormat(strProp).format(freePro);
           sApp.logFiner(messFree);

           return spaceAvail;
       } // checkSpace

       /**
        * gets the MachineInfo object for the bin directory of the source,
        * creating it on first use.
        */
       static MachineInfo getMachineInfo()
       {
           // Built once from the source path's bin\<arch> folder. If the native construction
           // throws, the error is reported with true as the second argument, info stays null, and
           // the next call tries again.
           if (info == null)
           {
               // The folder uses MachineInfo.getArch(), not this class's getArch(), so a value set
               // through setArch has no effect here.
               String sourcePath = getSourcePath() + "bin" + File.separator + MachineInfo.getArch();
               try
               {
                   info = new MachineInfo(sourcePath);
               }
               catch (JNIException e)
               {
                   Installer.getInstance().exception(e, true);
               }
           }
           return info;
       }

       /**
        * Replaces the cached object; passing null makes the next getMachineInfo call build a new
        * one.
        */
       static void setMachineInfo(MachineInfo i)
       {
           info = i;
       }

} // util
