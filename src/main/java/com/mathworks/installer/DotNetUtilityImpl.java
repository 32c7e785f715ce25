/*
 * Answers the installer's .NET Framework questions through native calls and caspol runs, and turns
 * native failures into false, "", or a JNIException. The constructor loads the native library
 * unless the installer runs in batch mode. Two in-memory sets record the zones and zone/subgroup
 * pairs this object has created, so the existence checks report them as present without asking
 * native code again. caspolCreateMWSubGroup makes sure the MathWorks_Zone zone exists, creating it
 * through createMWSecurityZone if needed, before it adds a subgroup. Version checks parse the
 * latest installed version string into a major and a minor number.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.ProcessExecutorImpl;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.arch.ArchGui;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of utility methods for .NET support.
 */
public class DotNetUtilityImpl implements DotNetUtility {

    /**
     * Resource keys for the messages built when a native call throws; each message is filled with
     * the names or path involved.
     */
    private static final String SECURITYZONE_EXC_RES_KEY        = "dotnet.securityzone.exception";
    private static final String CODESUBGROUP_EXC_RES_KEY        = "dotnet.codesubgroup.exception";
    private static final String GAC_INSTALL_EXC_RES_KEY         = "dotnet.gacinstall.exception";

    /**
     * Name of the zone code group. It is the caspol -name when the zone is created, the parent
     * group when subgroups are added, and the key stored in fAddedZones.
     */
    private static final String MW_ZONE_CODEGROUPNAME = "MathWorks_Zone";

    /**
     * Zones created by this object, checked before native code so that a zone made here counts as
     * existing at once; entries are never removed.
     */
    private final Set<String> fAddedZones = new HashSet<String>();
    /**
     * Keys built by getParentSubGroupPair, such as "MathWorks_Zone/Foo" for zone MathWorks_Zone
     * and subgroup Foo.
     */
    private final Set<String> fAddedParentSubGroupPairs = new HashSet<String>();

    /**
     * Native entry points; if no library providing them is loaded, a call throws
     * UnsatisfiedLinkError, and every caller below catches it as a Throwable.
     */
    private static native String  nativeGetLatestDotNetFrameworkVersion ();
    private static native String  nativeGetDotNetFrameworkLocation ();
    private static native boolean nativeDoesMWSecurityZoneExist (final String securityZoneName);
    private static native boolean nativeDoesCodeSubGroupExist (final String parentZoneName, final String parentSubGroupName);
    private static native boolean nativeInstallAssemblyIntoGAC (final String assemblyFileAbsolutePath);

    /**
     * Constructs a <code>DotNetUtilityImpl</code> object.
     * Load DLL used for .NET assembly installation.
     */
    DotNetUtilityImpl (final ArchGui archGui) {
        // Any failure while building the path or loading the library is swallowed, so construction
        // never fails; later native calls then throw and their callers handle that.
        try {
            // In batch mode no library is loaded, so each native call later falls into its
            // caller's catch block.
            if (!util.getBat()) {
                final String arch = util.getArch();
                // No separator is added before "bin", so the temp source path is expected to end
                // with one; for arch "win64" this gives <tempSource>bin\win64\dotnetinst.dll on
                // Windows.
                final String dllPath = util.getTempSource() + "bin" + File.separator + arch + File.separator + "dotnetinst.dll";
                archGui.loadDotNetFrameworkNativeLibrary(dllPath);
            }
        } catch (Throwable ignored) {
            // Ignore this possibility
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDotNetFrameworkVersionTwoInstalled () {
        boolean versionTwoInstalled;
        try {
            // Any Throwable from the Win32 helper, including a missing native method, is reported
            // as not installed.
            versionTwoInstalled = Win32.isDotNetFrameworkVersionTwoInstalled();
        } catch (Throwable ignored) {
            // Catching all throwables because we do not want the caller to need to catch them.
            versionTwoInstalled = false;
        }

        return versionTwoInstalled;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isMinimumDotNetFrameworkVersionInstalled (final int minMajorVersionNumber, final int minMinorVersionNumber) {
        String latestInstalledVersion;
        try {
            // On failure the empty string is passed on, which the three-argument overload reads as
            // version 0.0, so only a minimum of 0.0 is then met.
            latestInstalledVersion = nativeGetLatestDotNetFrameworkVersion();
        } catch (Throwable ignored) {
            // A latest version of .NET Framework was not obtained.
            latestInstalledVersion = "";
        }
        return isMinimumDotNetFrameworkVersionInstalled(minMajorVersionNumber, minMinorVersionNumber, latestInstalledVersion);
    }
    
    /**
     * Strips a leading v or V, splits on dots and compares major then minor against the minimum; a
     * minimum major of 3 is checked as 2.0, so (3, 5) with installed "v2.0.50727" gives true.
     */
    public boolean isMinimumDotNetFrameworkVersionInstalled (final int minMajorVersionNumber, final int minMinorVersionNumber, final String latestInstalledVersion) {
        boolean minimumDotNetVersionInstalled = false;

        // A minimum major version of 3 is checked as version 2.0
        final int minMajorVersion = (minMajorVersionNumber == 3 ? 2 : minMajorVersionNumber);
        final int minMinorVersion = (minMajorVersionNumber == 3 ? 0 : minMinorVersionNumber);

        // The check runs after the mapping, so with major 3 a negative minor is never rejected
        // because it has already been replaced by 0.
        if (minMajorVersion < 0) {
            throw new IllegalArgumentException("Minimum version number must be >= 0");
        }
        if (minMinorVersion < 0) {
            throw new IllegalArgumentException("Minimum version number must be >= 0");
        }
        
        int installedMajorVersion;
        int installedMinorVersion;
        final String dotNetVersionStr = latestInstalledVersion;
        try {
            // Defaults of 0.0 cover a null string, an empty string and empty parts, such as ""
            // splitting to one empty part.
            installedMajorVersion = 0;
            installedMinorVersion = 0;
            if (dotNetVersionStr != null) {
                String parsedDotNetVersionStr;
                // Parse the string to remove "v" from the front.
                if (dotNetVersionStr.startsWith("v") || dotNetVersionStr.startsWith("V")) {
                    // Only one leading letter is removed; "vv4.0" leaves "v4.0", which fails to
                    // parse and returns false.
                    parsedDotNetVersionStr = dotNetVersionStr.substring(1);
                } else {
                    parsedDotNetVersionStr = dotNetVersionStr;
                }
                // "4.0.30319" splits into ["4", "0", "30319"]; parts after the minor number are
                // ignored.
                final String[] installedVersionParts = parsedDotNetVersionStr.split("\\.");
                if (installedVersionParts.length > 0) {
                    String majorVersionPart = installedVersionParts[0].trim();
                    if (majorVersionPart.length() > 0) {
                        // A part that is not a whole number, such as "4beta", throws
                        // NumberFormatException, which the catch below turns into false.
                        installedMajorVersion = Integer.parseInt(majorVersionPart);
                    }
                    if (installedVersionParts.length > 1) {
                        String minorVersionPart = installedVersionParts[1].trim();
                        if (minorVersionPart.length() > 0) {
                            installedMinorVersion = Integer.parseInt(minorVersionPart);
                        }
                    }
                }
            }
        } catch (NumberFormatException ignored) {
            // Version of .NET is not in vMajor.Minor format, assume minimum version is not installed.
            return false;
        }

        // A higher major wins whatever the minor is; installed 4.0 meets minimum 2.0, while
        // installed 1.1 fails it on major and 2.0 fails 2.1 on minor.
        if ((installedMajorVersion > minMajorVersion) ||
                (installedMajorVersion == minMajorVersion && installedMinorVersion >= minMinorVersion)) {
            minimumDotNetVersionInstalled = true;
        }
        return minimumDotNetVersionInstalled;
    }

    /**
     * {@inheritDoc}
     */
    public String getDotNetFrameworkLocation () {
        String directory;
        try {
            // A null result from native code is passed through unchanged; both caspol callers
            // treat null and "" alike as "location not found".
            directory = nativeGetDotNetFrameworkLocation();
        } catch (Throwable ignored) {
            // Catching all throwables because we do not want the caller to need to catch them.
            directory = "";
        }

        return directory;
    }

    /**
     * {@inheritDoc}
     */
    public boolean doesMWSecurityZoneExist (final String securityZoneName) throws JNIException {
        // A zone recorded by securityZoneCreated counts as existing without calling native code.
        if (fAddedZones.contains(securityZoneName)) {
            return true; 
        }

        boolean zoneExists;
        try {
            zoneExists = nativeDoesMWSecurityZoneExist(securityZoneName);
        } catch (Throwable e) {
            // The localized text gets the zone name as argument {0}, and the original throwable
            // becomes the cause.
            final String text = Installer.getInstance().getResources().getString(SECURITYZONE_EXC_RES_KEY);
            final MessageFormat format = new MessageFormat(text);
            final String message = format.format(new Object[] { securityZoneName });
            throw new JNIException(message, e);
        }
        return zoneExists;
    }

    /**
     * {@inheritDoc}
     */
    public boolean doesCodeSubGroupExist (final String parentZoneName, final String parentSubGroupName) throws JNIException {
        // The same "zone/subgroup" key format is used when recording and when checking, so the
        // cache lookup matches only pairs recorded through codeSubGroupCreated.
        if (fAddedParentSubGroupPairs.contains(getParentSubGroupPair(parentZoneName, parentSubGroupName))) {
            return true; 
        }

        boolean subGroupExists;
        try {
            subGroupExists = nativeDoesCodeSubGroupExist(parentZoneName, parentSubGroupName);
        } catch (Throwable e) {
            final String text = Installer.getInstance().getResources().getString(CODESUBGROUP_EXC_RES_KEY);
            final MessageFormat format = new MessageFormat(text);
            // Argument order here is subgroup name {0}, then zone name {1}.
            final String message = format.format(new Object[] { parentSubGroupName, parentZoneName });
            throw new JNIException(message, e);
        }
        return subGroupExists;
    }

    /**
     * {@inheritDoc}
     */
    public void securityZoneCreated (final String securityZoneName) {
        // Only records the name; nothing runs here. Later existence checks then return true for
        // it.
        fAddedZones.add(securityZoneName);
    }

    /**
     * {@inheritDoc}
     */
    public void codeSubGroupCreated (final String parentZoneName, final String parentSubGroupName) {
        fAddedParentSubGroupPairs.add(getParentSubGroupPair(parentZoneName, parentSubGroupName));
    }

    private static String getParentSubGroupPair (final String parentZoneName, final String parentSubGroupName) {
        // Joins the two names with "/", e.g. ("MathWorks_Zone", "Foo") gives "MathWorks_Zone/Foo".
        return parentZoneName + "/" + parentSubGroupName;
    }

    /**
     * {@inheritDoc}
     */
    public boolean caspolCreateMWSubGroup (final InstWizardIntf wizardApplication, final String jarFileAbsolutePath, final String subGroupName) throws JNIException {
        // Get the .NET Framework location.
        boolean success = true;
        // The location is the folder holding caspol.exe; without it nothing can run, so the method
        // stops early with a warning.
        final String dotNetLocation = getDotNetFrameworkLocation();

        final Logger logger = wizardApplication.getLogger();
        if (null == dotNetLocation || 0 == dotNetLocation.length()) {
            final InstUtilResourceBundle resources = wizardApplication.getResources();
            logger.log(Level.WARNING, resources.getString("dotnet.location.notfound"));
            return false;
        } else {
            // The jar must exist as a regular file, because caspol takes the strong name from it.
            if (!(new File(jarFileAbsolutePath)).isFile()) {
                logger.log(Level.WARNING, "File " + jarFileAbsolutePath + " does not exist and cannot be added to " + MW_ZONE_CODEGROUPNAME);
                return false;
            }
            
            // The MathWorks zone must exist before we can add a code sub-group.
            if (!doesMWSecurityZoneExist(MW_ZONE_CODEGROUPNAME)) {
                // If the zone cannot be created, no subgroup is attempted and false is returned.
                if (!createMWSecurityZone(wizardApplication)) {
                    // Creation of MathWorks security zone failed.  Cannot continue.
                    return false;
                }
            }
            
            // In batch mode nothing runs and success stays true.
            if (!doesCodeSubGroupExist(MW_ZONE_CODEGROUPNAME, subGroupName)) {
                if (!util.getBat()) {
                    logger.log(Level.INFO, "Creating " + subGroupName + " subgroup");
                    try {
                        final List<String> commandArgs = new ArrayList<String>();
                        // Builds a machine-level caspol call that adds a FullTrust group under
                        // MathWorks_Zone, matched by the jar's strong name without name or
                        // version, and named subGroupName.
                        commandArgs.add(new File(dotNetLocation, "caspol.exe").toString());
                        commandArgs.add("-q");
                        commandArgs.add("-machine");
                        commandArgs.add("-addgroup");
                        commandArgs.add(MW_ZONE_CODEGROUPNAME);
                        commandArgs.add("-strong");
                        commandArgs.add("-file");
                        commandArgs.add(jarFileAbsolutePath);
                        commandArgs.add("-noname");
                        commandArgs.add("-noversion");
                        commandArgs.add("FullTrust");
                        commandArgs.add("-name");
                        commandArgs.add(subGroupName);
                        // The list has more than one element, so toArray allocates a new array of
                        // exactly the list's size.
                        final String[] commands = commandArgs.toArray(new String[1]);

                        final ProcessExecutorImpl executor = new ProcessExecutorImpl();
                        // Only exit code 0 records the pair, so after a failed run a later call
                        // tries again.
                        final int exitValue = executor.executeWithTimeout(commands);
                        if (0 != exitValue) {
                            success = false;
                            logger.log(Level.INFO, "Creating " + subGroupName + " subgroup failed.");
                        } else {
                            success = true;
                            logger.log(Level.INFO, "Creating " + subGroupName + " subgroup succeeded.");
                            codeSubGroupCreated(MW_ZONE_CODEGROUPNAME, subGroupName);
                        }
                    } catch (Throwable exception) {
                        success = false;
                        logger.log(Level.INFO, "Creating " + subGroupName + " subgroup failed.");
                        // Failures are reported to the wizard and turned into false instead of
                        // being thrown.
                        wizardApplication.exception(exception, true);
                    }
                }
            } else {
                logger.log(Level.INFO, subGroupName + " subgroup already exists.");
            }
            return success;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean installAssemblyIntoGAC (final String assemblyFileAbsolutePath) throws JNIException {
        // The native result is returned as is; only a thrown Throwable becomes a JNIException
        // carrying the assembly path.
        final Installer installer = Installer.getInstance();

        boolean success;
        try {
            installer.log(Level.INFO, "Installing " + assemblyFileAbsolutePath + " into .NET Global Assembly Cache.");
            success = nativeInstallAssemblyIntoGAC(assemblyFileAbsolutePath);
        } catch (Throwable e) {
            final String text = installer.getResources().getString(GAC_INSTALL_EXC_RES_KEY);
            final MessageFormat format = new MessageFormat(text);
            final String message = format.format(new Object[] { assemblyFileAbsolutePath });
            throw new JNIException(message, e);
        }
        return success;
    }

    /**
     * Create the MathWorks security zone.
     * The MathWorks_Zone should only be created if it does not exist.
     *
     * @return <code>true</code> if the MathWorks_Zone exists or was successfully created, otherwise <code>false</code>.
     * @throws JNIException if the underlying native method throws a Java Exception
     */
    private boolean createMWSecurityZone (final InstWizardIntf wizardApplication) throws JNIException {
        // Get the .NET Framework location.
        boolean success = true;
        // Same guard as in caspolCreateMWSubGroup: a null or empty .NET location fails before any
        // command is built.
        final String dotNetLocation = getDotNetFrameworkLocation();

        final Logger logger = wizardApplication.getLogger();
        if (null == dotNetLocation || 0 == dotNetLocation.length()) {
            final InstUtilResourceBundle resources = wizardApplication.getResources();
            logger.log(Level.WARNING, resources.getString("dotnet.location.notfound"));
            return false;
        } else {
            // If the zone already exists, or in batch mode, nothing runs and true is returned.
            if (!doesMWSecurityZoneExist(MW_ZONE_CODEGROUPNAME)) {
                if (!util.getBat()) {
                    logger.log(Level.INFO, "Creating " + MW_ZONE_CODEGROUPNAME);
                    try {
                        final List<String> commandArgs = new ArrayList<String>();
                        commandArgs.add(new File(dotNetLocation, "caspol.exe").toString());
                        commandArgs.add("-q");
                        commandArgs.add("-machine");
                        commandArgs.add("-addgroup");
                        // Adds the zone group under the root code group labeled "1.", with
                        // Intranet zone membership and the LocalIntranet permission set.
                        commandArgs.add("1.");
                        commandArgs.add("-zone");
                        commandArgs.add("Intranet");
                        commandArgs.add("LocalIntranet");
                        commandArgs.add("-name");
                        commandArgs.add(MW_ZONE_CODEGROUPNAME);
                        final String[] commands = commandArgs.toArray(new String[1]);

                        final ProcessExecutorImpl executor = new ProcessExecutorImpl();
                        final int exitValue = executor.executeWithTimeout(commands);
                        if (0 != exitValue) {
                            success = false;
                            logger.log(Level.INFO, "Creating " + MW_ZONE_CODEGROUPNAME + " failed.");
                        } else {
                            success = true;
                            logger.log(Level.INFO, "Creating " + MW_ZONE_CODEGROUPNAME + " succeeded.");
                            // Recording the zone lets later existence checks skip native code.
                            securityZoneCreated(MW_ZONE_CODEGROUPNAME);
                        }
                    } catch (Throwable exception) {
                        success = false;
                        logger.log(Level.INFO, "Creating " + MW_ZONE_CODEGROUPNAME + " failed.");
                        wizardApplication.exception(exception, true);
                    }
                }
            }
            return success;
        }
    }
}
