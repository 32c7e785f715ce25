/*
 * Finishes an installation once the files are in place. completeInstall first settles licensing
 * through handleLicense and installFlexService. Unless the run is an update, it then generates the
 * path definition, creates the machine license directory, installs the uninstaller, writes
 * registry values and creates shortcuts. It always writes the installed list last, so every
 * directory and shortcut the helpers add to Installer.getInstalledList() must be added before that
 * call. Errors while writing the student license, insttype.ini or the uninstaller files go to
 * installer.exception(exc, false) instead of being thrown, so the remaining steps still run.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.licensefiles.LicenseLocationFactory;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CompleteInstallUtil {

    /**
     * Fetched once when the class initialises and used here only for logging; each method looks up
     * the installer again for resources and error reporting.
     */
    private static final InstWizard sApp = Installer.getInstance();

    /**
     * Not instantiable; every step is a static method.
     */
    private CompleteInstallUtil() {
    }

    /**
     * Takes at most one license action: a student download writes the bundled student license text
     * to disk, a student web install adds the student toolbox, and otherwise, for a network
     * license, the installer installs the license itself. Any other case does nothing here.
     */
    private static void handleLicense() {
        final Installer installer = Installer.getInstance();
        final boolean isStudent = licenseUtil.isStudent();
        final boolean isWeb = util.isWebInstall();
        // download is just the negation of isWeb, so for a student exactly one of the first two
        // branches applies and the network check is never reached.
        final boolean download = !isWeb;
        final String destDir = util.getDestinationPath();
        final WIResourceBundle res = installer.getResources();

        if (isStudent && download) {
            final String license = res.getString("license.student");
            // The license folder is resolved under destDir for the extended release with the
            // "student" tag, and license.dat is placed inside it.
            final String llPath = LicenseLocationFactory.getMachineLicenseLocation(destDir, util.getExtendedRelease(), "student").getLicenseLocation();
            final File licFile = new File(llPath, "license.dat");
            FileWriter fw = null;
            try {
                // Create directory and license.dat
                licFile.getParentFile().mkdirs();
                // mkdirs creates any missing parents and its result is not checked, so a failure
                // shows up when the writer opens. Append mode (true) adds the text after any
                // content already in license.dat instead of replacing it.
                fw = new FileWriter(licFile, true);
                fw.write(license);
            } catch (final Throwable exc) {
                // Any Throwable is reported and swallowed so completeInstall can go on to the flex
                // service and later steps.
                installer.exception(exc, false);
            } finally {
                // fw stays null if the FileWriter constructor threw, so close is attempted only on
                // a writer that opened; a failing close is reported the same way.
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (final IOException exc) {
                        installer.exception(exc, false);
                    }
                }
            }
        } else if (isStudent && isWeb) {
            licenseUtil.addStudentToolboxtoLicense();
        } else if (licenseUtil.isNetwork()) {
            installer.installLicense();
        }
    }

    /**
     * Runs the post-copy steps in a fixed order: license handling, flex service, then, for a
     * non-update, the full setup, and finally the write of the installed list, which happens even
     * on an update.
     */
    static void completeInstall() {
        final String destDir = util.getDestinationPath();
        handleLicense();
        licenseUtil.installFlexService();

        // Don't go crazy if we're just updating.
        if (!util.getUpdate()) {
            // Get some information about the components.
            final ProductContainer products = Installer.getProductContainer();
            final MWProduct matlab = products.getLatestMatlabInstallerProduct();
            // True only when the latest installer product exists, is selected and has overwrite
            // set; for example, selected with overwrite off gives false, which skips the
            // uninstaller, insttype fix and registry, and takes the else branch below.
            final boolean isSelected =
                    (matlab != null) && (matlab.isSelected()) && (matlab.getOverwrite());

            // Skipped only when the license manager is the sole selection and the license is not
            // individual.
            if (licenseUtil.isIndividual() || !products.onlyLicenseManagerSelected()) {
                final Installer installer = Installer.getInstance();
                final WIResourceBundle res = installer.getResources();
                /* Generate the pathdef file */
                final String pathdefMsg = res.getString("install.pathdef");
                sApp.logInfo(pathdefMsg);
                // If generation fails, an error dialog is shown; in batch mode (getBat) the
                // install is cancelled, while an interactive run carries on after the dialog.
                if (!pathdef.generatePathdef()) {
                    final String title = res.getString("installalert.error");
                    final String msg = res.getString("installalert.pathdef");
                    WIOptionPane.show(installer, msg, title, 0, -1);
                    if (util.getBat()) {
                        installer.cancel();
                    }
                }
                /* Create the machine license directory. */
                final String llPath = LicenseLocationFactory.getMachineLicenseLocation(destDir, util.getExtendedRelease(), "0").getLicenseLocation();
                final File licFile = new File(llPath);
                licFile.mkdir();
                Installer.getInstalledList().addDirToList(llPath);
            }

            // Install the uninstaller if MATLAB or only the license manager is selected
            if (isSelected ||
                    (products.onlyLicenseManagerSelected() && licenseUtil.getInstallLmFlag())) {
                // Runs when the main product is selected with overwrite, or when only the license
                // manager is selected and its install flag is set.
                installUninstaller();
            }
            if (isSelected) {
                /* fix insttype.ini if student --> student */
                fixInstTypeFile(licenseUtil.isStudent(), destDir);
                // Add the bin directory to the path
                util.addBintoPath();
                // Set neccesary values in registry
                doMatlabRegistryStuff();
                util.regOLEServer();
            } else {
                // Clears the root-folder shortcut flag before createShortcuts reads it through
                // util.getMLRootShortcut, so no such shortcut is made without the main product.
                util.setMLRootShortcut(false);
            }
            FileExtensionHandlerFactory.getFileExtensionHandler().preUpdateFileAssociations();
            // Add shortcuts to desktop and start menu
            createShortcuts();
        }

        /* Write out the installed list */
        Installer.getInstalledList().updateFile();
    }

    /**
     * Acts only for a student install and only if bin/insttype.ini already exists; it then
     * replaces the whole file with the single line atype=student. destDir is joined to "bin" with
     * no separator, so it must already end in one: "C:\App\" gives "C:\App\bin\insttype.ini".
     */
    private static void fixInstTypeFile(final boolean isStudent, final String destDir) {
        FileWriter fw = null;
        if (isStudent) {
            final String insttypeFile = destDir + "bin" + File.separator + "insttype.ini";
            final File file = new File(insttypeFile);
            if (file.isFile()) {
                file.delete();
                try {
                    fw = new FileWriter(file, false);
                    fw.write("atype=student\n");
                } catch (final Throwable exc) {
                    Installer.getInstance().exception(exc, false);
                } finally {
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (final IOException exc) {
                            Installer.getInstance().exception(exc, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * release comes from getLatestMatlabInstallerProduct().getVersionNumber() without a null
     * check; completeInstall calls this only when isSelected is true, which guarantees that
     * product exists.
     */
    private static void doMatlabRegistryStuff() {
        /*
           HKEY_LOCAL_MACHINE\SOFTWARE\MathWorks\MATLAB\<release>\MATLABROOT = <destdir>
           HKEY_LOCAL_MACHINE\SOFTWARE\Microsoft\Windows\CurrentVersion\App Paths\matlab.exe = <destdir>bin\<arch>\matlab.exe
           HKEY_CURRENT_USER\SOFTWARE\MathWorks\MATLAB<release>
        */
        final Installer installer = Installer.getInstance();
        final WIResourceBundle res = installer.getResources();
        final String destDir = util.getDestinationPath();
        final String release = Installer.getProductContainer().getLatestMatlabInstallerProduct()
                                                              .getVersionNumber();

        String info = res.getString("install.registry.matlab");
        sApp.logInfo(info);

        RegKey reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", "SOFTWARE\\MathWorks\\MATLAB\\" + release,
                                "MATLABROOT");
        reg.setValue(destDir);

        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE",
                         "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
        String archString = util.getArch();
        // Built with literal backslashes, so destDir "C:\App\" and arch <arch> give
        // "C:\App\bin\<arch>\matlab.exe".
        reg.setValue(destDir + "bin\\" + archString + "\\matlab.exe");

        reg = new RegKey(installer, "HKEY_CURRENT_USER", "SOFTWARE\\MathWorks\\MATLAB" + release);
        // This per-user key is only created; no value is written under it.
        reg.create();
    }

    /**
     * Each shortcut kind is gated by its own util flag. In batch mode the Win32 calls and
     * installed-list entries are skipped, but the debug message from getSkippedInBatDebugMsg is
     * still logged so the skipped step is recorded.
     */
    private static void createShortcuts() {
        String filename;
        String cmdLine = "";
        String iconPath = "";
        final String destDir = util.getDestinationPath();
        final WIResourceBundle res = Installer.getInstance().getResources();
        // Points at bin\matlab.exe directly, while the activation shortcut below targets a file
        // under bin\<arch>.
        final String targetPath = destDir + "bin" + File.separator + "matlab.exe";
        final String info = res.getString("install.shortcut");
        sApp.logInfo(info);

        final String release = util.getExtendedRelease();
        String folder;
        // For an extended release "R1", a student install gives folder "MATLAB\R1 Student" and
        // file "MATLAB R1 Student.lnk"; otherwise "MATLAB\R1" and "MATLAB R1.lnk".
        if (licenseUtil.isStudent()) {
            folder = "MATLAB" + File.separator + release + " Student";
            filename = "MATLAB " + release + " Student.lnk";
        } else {
            folder = "MATLAB" + File.separator + release;
            filename = "MATLAB " + release + ".lnk";
        }

        StringBuffer specialFolderPath;
        InstalledList installedList = Installer.getInstalledList();

        // Desktop Shortcut
        if (util.getDesktopShortcut()) {
            if (!util.getBat()) {
                Win32.CreateDesktopShortcut(targetPath, filename, cmdLine, iconPath);
                // The buffer is filled by GetSpecialFolderPath with the desktop folder, so the
                // recorded entry is the full path of the new .lnk file.
                specialFolderPath = new StringBuffer(256);
                Win32.GetSpecialFolderPath("desktop", specialFolderPath);
                installedList.addFileToList(specialFolderPath + "\\" + filename, 1);
            }
            final String desktop = res.getString("install.shortcut.desktop");
            final String logInfo = util.getSkippedInBatDebugMsg(desktop + filename);
            sApp.logFiner(logInfo);
        }

        // MATLABROOT shortcut
        if (util.getMLRootShortcut()) {
            if (!util.getBat()) {
                Win32.CreateMLRootShortcut(destDir, targetPath, filename, cmdLine, iconPath);
                installedList.addFileToList(filename, 1);
            }
            final String root = res.getString("install.shortcut.root");
            final String logInfo = util.getSkippedInBatDebugMsg(root + filename);
            sApp.logFiner(logInfo);
        }

        // Start Menu shortcut
        if (util.getStartMenuShortcuts()) {
            specialFolderPath = new StringBuffer(256);
            Win32.GetSpecialFolderPath("startmenu", specialFolderPath);
            final String specialFolderStr = specialFolderPath.toString();
            String path = specialFolderStr + File.separator + folder;
            final File file = new File(path);
            // base uses backslashes with a trailing one; it prefixes every recorded start menu
            // shortcut and is itself recorded as the folder entry at the end.
            String base = specialFolderPath + "\\" + folder + '\\';
            if (!util.getBat()) {
                file.mkdirs();
                // The separator is doubled because split takes a regular expression; with a
                // backslash separator the pattern matches one backslash, so "MATLAB\R1" splits
                // into "MATLAB" and "R1". Each cumulative level is then recorded as a directory,
                // parent first.
                String[] matlabFolder = folder.split(File.separator + File.separator);
                path = specialFolderStr;
                for (final String s : matlabFolder) {
                    path = path.concat(File.separator + s);
                    installedList.addDirToList(path);
                }
            }
            String commandLine = "";
            if (!util.getBat()) {
                Win32.CreateStartMenuShortcut(targetPath, filename, commandLine,
                                              iconPath, folder, true);
                installedList.addFileToList(base + filename, 1);
                // The name is the "activate" resource text plus the release; the target lives
                // under bin\<arch>, unlike the main shortcut.
                final String activateName = res.getString("activate") + " MATLAB " + util.getExtendedRelease() + ".lnk";
                final String activateTarget = destDir + "bin" + File.separator +
                        util.getArch() + File.separator + "activate_matlab.exe";
                commandLine = "";
                iconPath = "";
                Win32.CreateStartMenuShortcut(activateTarget, activateName, commandLine,
                                              iconPath, folder, true);
                installedList.addFileToList(base + activateName, 1);

                // The deactivation shortcut is made only for non-student installs; its target sits
                // in the uninstall folder that installUninstaller fills.
                if (!licenseUtil.isStudent()) {
                    final String deactivateName = res.getString("deactivateShortcut") + " MATLAB " + util.getExtendedRelease() + ".lnk";
                    final String deactivateTarget = destDir + "uninstall" + File.separator + "deactivate_matlab.exe";
                    commandLine = "";
                    iconPath = "";
                    Win32.CreateStartMenuShortcut(deactivateTarget, deactivateName, commandLine,
                                                  iconPath, folder, true);
                    installedList.addFileToList(base + deactivateName, 1);
                }
            }
            final String start = res.getString("install.shortcut.start");
            final String logInfo = util.getSkippedInBatDebugMsg(start + filename);
            sApp.logFiner(logInfo);
            // Add the shortcut folder to the installed list
            if (!util.getBat()) {
                // The folder itself is recorded after the shortcuts inside it.
                installedList.addFileToList(base, 1);
            }
        }
    }

    /**
     * Copies the uninstall folder from the source path, then the bin and java templates from the
     * temporary source into uninstall. It then writes the uninstall entry under
     * HKEY_LOCAL_MACHINE. Copy failures are reported and the registry values are written anyway.
     */
    private static void installUninstaller() {
        final Installer installer = Installer.getInstance();
        final WIResourceBundle res = installer.getResources();
        final String destDir = util.getDestinationPath();
        final MWProduct matlab = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        final String release;
        // No product here happens on the license-manager-only path; release stays null and
        // DisplayVersion is left out below.
        if (matlab != null) {
            release = matlab.getVersionNumber();
        } else {
            release = null;
        }
        final String displayName;
        if (licenseUtil.isStudent()) {
            displayName = "MATLAB Student " + util.getExtendedRelease();
        } else {
            displayName = "MATLAB " + util.getExtendedRelease();
        }

        final String info = res.getString("install.uninstaller");
        sApp.logInfo(info);
        StatusPanel.getInstance().getProgressUpdater().setInstallLabel(res.getString("install.uninstaller.label"));
        try {
            final String sourcePath = util.getSourcePath();
            // sourcePath is joined to "uninstall" with no separator, so it must end in one;
            // tempDir, in contrast, gets an explicit File.separator.
            util.copyFiles(new File(sourcePath + "uninstall"), new File(destDir + "uninstall"));
            /* Copy the template java and bin files for the uninstaller */
            final String tempDir = util.getTempSource();
            util.copyFiles(new File(tempDir + File.separator + "bin"),
                           new File(destDir + "uninstall" + File.separator + "bin"));
            util.copyFiles(new File(tempDir + File.separator + "java"),
                           new File(destDir + "uninstall" + File.separator + "java"));
        } catch (final Throwable exc) {
            installer.exception(exc, false);
        }

        // The key name ends with the extended release, so installs of different releases get
        // separate uninstall entries.
        final String uninstallKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Matlab" +
                util.getExtendedRelease();
        RegKey reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayName");
        reg.setValue(displayName);

        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "UninstallString");
        reg.setValue(destDir + "uninstall" + File.separator + "uninstall.exe " + destDir);

        final String iconPath = destDir + "bin" + File.separator + util.getArch() + File.separator +
                "matlab.ico";
        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayIcon");
        reg.setValue(iconPath);

        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "InstallLocation");
        reg.setValue(destDir);

        if (release != null) {
            reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayVersion");
            reg.setValue(release);
        }

        // The remaining values are fixed publisher details shown with the entry in the system's
        // list of installed programs.
        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "URLInfoAbout");
        reg.setValue("www.vendor.example");

        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "Publisher");
        reg.setValue("Example Vendor Ltd");

        reg = new RegKey(installer, "HKEY_LOCAL_MACHINE", uninstallKey, "HelpLink");
        reg.setValue("www.vendor.example/support");
    }

}
