/*
 * Runs the last steps of an install once product files are in place: license files, the license
 * service, the path definition file, uninstaller files, registry entries, file associations and
 * shortcuts. completeInstall is the only non-private entry point, and it calls the private helpers
 * in a fixed order. The helpers share no fields of their own. They read install state from util,
 * licenseUtil, Installer's product container and its installed list. Each created directory or
 * shortcut is added to the installed list, and completeInstall writes that list out at the very
 * end.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 ******************************************************************************************
 * Utilities needed to perform the final steps of installation.
 ******************************************************************************************
 *
 * @see CompletePanel
 * @see Installer
 *
 */

public class CompleteInstallUtil {
	private CompleteInstallUtil() {
	}

	//----------------------------------------------------------------------------------------
	/**
	 * Perform any license installation.  Student installs get the student license
	 * written to the machine license location, network installs install the license.
	 *
	 */

	private static void handleLicense(Installer installer) {

		// The method reads its resources from the Installer singleton, not from the installer
		// argument, and uses the argument only for its license location factory.
		Installer inst = Installer.getInstance();
		boolean isStudent = licenseUtil.isStudent();
		boolean notWebInstall = !util.isWebInstall();
		String dest = util.getDestinationPath();
		InstUtilResourceBundle res = inst.getResources();
		// Three cases are chosen in order. A student non-web install always appends the student
		// license text. A student web install writes the text only if license.dat is missing, and
		// then adds the student toolbox. Any other install calls installLicense, but only when the
		// license is a network license.
		if (isStudent && notWebInstall) {
			String studentLicString = res.getString("license.student");
			String fullRel = util.getExtendedRelease();

			// The location is resolved for the "student" license type under the destination and
			// the extended release, and license.dat is created inside it.
			String licenseLocation = installer.getLicenseLocationFactory().getMachineLicenseLocation(dest, fullRel, "student").getLicenseLocation();

			FileWriter fstream = null;
			File licDir = new File(licenseLocation, "license.dat");
			try {
				// mkdirs creates any missing parent folders first, because FileWriter fails if the
				// folder does not exist.
				licDir.getParentFile().mkdirs();
				// The writer opens in append mode, so text already in license.dat is kept and the
				// student text goes after it.
				fstream = new FileWriter(licDir, true);
				fstream.write(studentLicString);
			} catch (Throwable ioe) {
				inst.exception(ioe, false);
			} finally {
				if (fstream != null)
					try {
						fstream.close();
					} catch (IOException e) {
						inst.exception(e, false);
					}
			}
		} else if (isStudent && !notWebInstall) {
			String fullRel = util.getExtendedRelease();

			String licenseLocation = installer.getLicenseLocationFactory().getMachineLicenseLocation(dest, fullRel, "student").getLicenseLocation();

			FileWriter fstream = null;
			File licDir = new File(licenseLocation, "license.dat");
			// The text is skipped when license.dat already exists, so a repeated web install does
			// not add a second copy.
			if (!licDir.isFile()) {
				String studentLicString = res.getString("license.student");
				try {
					licDir.getParentFile().mkdirs();
					fstream = new FileWriter(licDir, true);
					fstream.write(studentLicString);
				} catch (Throwable ioe) {
					inst.exception(ioe, false);
				} finally {
					if (fstream != null)
						try {
							fstream.close();
						} catch (IOException e) {
							inst.exception(e, false);
						}
				}
			}
			// This runs whether or not the file was just written, so an existing student license
			// still gets the toolbox entry.
			licenseUtil.addStudentToolboxtoLicense(installer.getLicenseLocationFactory());
		} else if (licenseUtil.isNetwork()) {
			inst.installLicense();
		}
	}

	//----------------------------------------------------------------------------------------
	/**
	 * Do final installation tasks: create pathdef.m, copy uninstall files,
	 * create uninstall registry entry, handle flexmgr install,
	 * add shortcuts.
	 *
	 */

	static void completeInstall(Installer installer) {
		// Steps run in a fixed order. The license is handled first, then the service, then the
		// pathdef and license folder, the uninstaller, the registry, file associations and
		// shortcuts. The installed list is saved last so it holds every entry added above.
		String dest = util.getDestinationPath();

		handleLicense(installer);

		licenseUtil.installFlexService();

		ProductContainer productContainer = Installer.getProductContainer();
		MWProduct matlabProduct = productContainer.getLatestMatlabInstallerProduct();
		// True only when the newest installer product exists, is selected and is marked to
		// overwrite. Because it checks for null first, the helpers below can use that product
		// without checking again.
		boolean installingMatlab = (matlabProduct != null) && matlabProduct.isSelected() && matlabProduct.getOverwrite();

		// This block is skipped only for a non-individual install where the license manager is the
		// only selected product.
		if (licenseUtil.isIndividual() || !productContainer.onlyLicenseManagerSelected()) {
			//  No pathdef.m file in Lic Mgr only installs.

			Installer inst = Installer.getInstance();
			InstUtilResourceBundle res = inst.getResources();
			installer.logInfo(res.getString("install.pathdef"));

			// Generate pathdef.m file
			if (!pathdef.generatePathdef()) {
				String title = res.getString("installalert.error");
				String errmsg = res.getString("installalert.pathdef");
				WIOptionPane.show(inst, errmsg, title, 0, -1);
				// A failed pathdef always shows the error dialog. Only a batch install (getBat) is
				// also cancelled, and an interactive install carries on.
				if (util.getBat()) {
					inst.cancel();
				}
			}

			// Create the machine license directory
			String fullRel = util.getExtendedRelease();
			String licenseans = "0";
			// "0" is passed as the license type here, where handleLicense passes "student".
			String licenseLocation = installer.getLicenseLocationFactory().getMachineLicenseLocation(dest, fullRel, licenseans).getLicenseLocation();
			File f = new File(licenseLocation);
			// mkdir creates only the last folder in the path, so it does nothing if the parent is
			// missing. The path is added to the installed list either way.
			f.mkdir();
			Installer.getInstalledList().addDirToList(licenseLocation);

		}

		// The uninstaller is also installed for a license-manager-only install when the install-LM
		// flag is set. In that case no product version may exist, which installUninstaller allows
		// for.
		if (installingMatlab || (productContainer.onlyLicenseManagerSelected() && licenseUtil.getInstallLmFlag())) {
			installUninstaller(installer);
		}

		if (installingMatlab) {
			//  The remaining processing is only required
			//  when MATLAB itself is installed.
			fixInstTypeFile(licenseUtil.isStudent(), dest);
			util.addBintoPath();
			doMatlabRegistryStuff(installer);
			util.regOLEServer();
		} else {
			// With no main product installed, the root-folder shortcut is switched off before
			// createShortcuts reads that setting.
			util.setMLRootShortcut(false);
		}
		FileExtensionHandlerFactory.getFileExtensionHandler().preUpdateFileAssociations();

		createShortcuts(installer);

		Installer.getInstalledList().updateFile();
	}

	//----------------------------------------------------------------------------------------

	private static void fixInstTypeFile(boolean isStudent, String dest) {
		// Only student installs change the file, and only when bin/insttype.ini already exists.
		// Otherwise nothing is written.
		if (isStudent) {
			String insttypeFileName = dest + "bin" + File.separator + "insttype.ini";
			File insttypeFile = new File(insttypeFileName);
			if (insttypeFile.isFile()) {
				// The file is deleted, and then the writer opens in overwrite mode, so the file
				// ends up holding only the single atype line.
				insttypeFile.delete();
				FileWriter fstream = null;
				try {
					fstream = new FileWriter(insttypeFile, false);
					fstream.write("atype=student\n");
				} catch (Throwable ioe) {
					Installer.getInstance().exception(ioe, false);
				} finally {
					if (fstream != null)
						try {
							fstream.close();
						} catch (IOException e) {
							Installer.getInstance().exception(e, false);
						}
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------

	private static void doMatlabRegistryStuff(Installer installer) {
		// This is called only when installingMatlab is true, so matlabProduct is known to be
		// non-null here.
		Installer inst = Installer.getInstance();
		InstUtilResourceBundle res = inst.getResources();
		String dest = util.getDestinationPath();

		ProductContainer productContainer = Installer.getProductContainer();
		MWProduct matlabProduct = productContainer.getLatestMatlabInstallerProduct();

		String releaseVersionNumber = matlabProduct.getVersionNumber();

		installer.logInfo(res.getString("install.registry.matlab"));

		//  Update Win Registry
		//   MATLABROOT
		//   App Paths\matlab.exe
		//   MATLAB<version>
		RegKey matlabKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", "SOFTWARE\\MathWorks\\MATLAB\\" + releaseVersionNumber, "MATLABROOT");
		// The destination path becomes the value of the MATLABROOT key under a version-specific
		// HKEY_LOCAL_MACHINE key.
		matlabKey.setValue(dest);

		RegKey appPathKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
		String arch = util.getArch();
		// dest is joined with no separator added, so it must end in one. For example, dest
		// C:\Apps\X\ with arch win64 gives C:\Apps\X\bin\win64\matlab.exe.
		appPathKey.setValue(dest + "bin\\" + arch + "\\matlab.exe");

		RegKey matlabvKey = new RegKeyImpl(inst, "HKEY_CURRENT_USER", "SOFTWARE\\MathWorks\\MATLAB" + releaseVersionNumber);
		// Under HKEY_CURRENT_USER the key is only created, and no value is set.
		matlabvKey.create();

	}

	//----------------------------------------------------------------------------------------

	private static void createShortcuts(Installer installer) {
		String dest = util.getDestinationPath();
		InstUtilResourceBundle res = Installer.getInstance().getResources();

		String filename = dest + "bin" + File.separator + "matlab.exe";
		installer.logInfo(res.getString("install.shortcut"));

		String linkName;
		String linkMenuPath;

		String extendedRelease = util.getExtendedRelease();
		// For release R1, a student install gets menu folder MATLAB\R1 Student and link name
		// "MATLAB R1 Student.lnk". Other installs get the same names without the Student suffix.
		if (licenseUtil.isStudent()) {
			linkMenuPath = "MATLAB" + File.separator + extendedRelease + " Student";
			linkName = "MATLAB " + extendedRelease + " Student.lnk";
		} else {
			linkMenuPath = "MATLAB" + File.separator + extendedRelease;
			linkName = "MATLAB " + extendedRelease + ".lnk";
		}

		InstalledListIntf instList = Installer.getInstalledList();

		if (util.getDesktopShortcut()) {
			// In batch mode (getBat) no shortcut is made and nothing is recorded, but the log line
			// below is still written by getSkippedInBatDebugMsg.
			if (!util.getBat()) {
				Win32.CreateDesktopShortcut(filename, linkName, "", "");
				StringBuffer sb = new StringBuffer(256);
				// The shortcut's full path is built from the desktop folder that Win32 fills into
				// the buffer, so the installed list records an absolute path.
				Win32.GetSpecialFolderPath("desktop", sb);
				instList.addFileToList(sb + "\\" + linkName, 1);
			}
			String icon = res.getString("install.shortcut.desktop");
			installer.logFiner(util.getSkippedInBatDebugMsg(icon + linkName));
		}

		if (util.getMLRootShortcut()) {
			if (!util.getBat()) {
				Win32.CreateMLRootShortcut(dest, filename, linkName, "", "");
				// Only the bare link name is recorded here, not a full path.
				instList.addFileToList(linkName, 1);
			}
			String icon = res.getString("install.shortcut.root");
			installer.logFiner(util.getSkippedInBatDebugMsg(icon + linkName));
		}
		if (util.getStartMenuShortcuts()) {

			StringBuffer sb = new StringBuffer(256);
			Win32.GetSpecialFolderPath("startmenu", sb);
			String startMenuPath = sb.toString();
			String linkDirectory = startMenuPath + File.separator + linkMenuPath;
			File file = new File(linkDirectory);
			// linkDir ends with a backslash so that link names can be appended to it directly.
			String linkDir = sb + "\\" + linkMenuPath + '\\';
			if (!util.getBat()) {
				file.mkdirs();
				String[] pathEls = linkMenuPath.split(File.separator + File.separator); // separator doubled so it is escaped in the regex
				String cumPath = startMenuPath; // accumulated subdirectory path
				// Each folder level is recorded, not just the last one. For start menu S and menu
				// path MATLAB\R1, the list gets S\MATLAB and then S\MATLAB\R1.
				for (String element : pathEls) {
					cumPath = cumPath.concat(File.separator + element); // append the next path element
					instList.addDirToList(cumPath);
				}
			}
			if (!util.getBat()) {
				Win32.CreateStartMenuShortcut(filename, linkName, "", "", linkMenuPath, true);
				instList.addFileToList(linkDir + linkName, 1);
				if (util.isCreateActivateShortcut()) {
					String exeName = dest + "bin" + File.separator + util.getArch() + File.separator + "activate_matlab.exe";
					String activateName = res.getString("activate");
					activateName = activateName + " MATLAB " + util.getExtendedRelease() + ".lnk";
					Win32.CreateStartMenuShortcut(exeName, activateName, "", "", linkMenuPath, true);
					instList.addFileToList(linkDir + activateName, 1);
				}
				// The deactivate shortcut is never made for student installs, even when
				// isCreateDeactivateShortcut is true.
				if (!licenseUtil.isStudent() && util.isCreateDeactivateShortcut()) {
					String exeName = dest + "uninstall" + File.separator + "deactivate_matlab.exe";
					String deactivateName = res.getString("deactivateShortcut");
					deactivateName = deactivateName + " MATLAB " + util.getExtendedRelease() + ".lnk";
					Win32.CreateStartMenuShortcut(exeName, deactivateName, "", "", linkMenuPath, true);
					instList.addFileToList(linkDir + deactivateName, 1);
				}
			}
			String icon = res.getString("install.shortcut.start");
			installer.logFiner(util.getSkippedInBatDebugMsg(icon + linkName));
			if (!util.getBat()) {
				// The menu folder itself is recorded after the shortcuts inside it.
				instList.addFileToList(linkDir, 1);
			}
		}
	}

	//----------------------------------------------------------------------------------------
	/**
	 * Install uninstaller items.
	 *
	 */

	private static void installUninstaller(Installer installer) {
		Installer inst = Installer.getInstance();
		InstUtilResourceBundle res = inst.getResources();
		String dest = util.getDestinationPath();

		ProductContainer productContainer = Installer.getProductContainer();
		MWProduct matlabProduct = productContainer.getLatestMatlabInstallerProduct();

		// This stays null for a license-manager-only install with no main product, and then
		// DisplayVersion is not written.
		String releaseVersionNumber = null;
		if (matlabProduct != null) {
			releaseVersionNumber = matlabProduct.getVersionNumber();
		}

		String uninstallShortName;
		if (licenseUtil.isStudent()) {
			uninstallShortName = "MATLAB Student " + util.getExtendedRelease();
		} else {
			uninstallShortName = "MATLAB " + util.getExtendedRelease();
		}

		installer.logInfo(res.getString("install.uninstaller"));

		((StatusPanel) StatusPanelImpl.getInstance()).getProgressUpdater().setInstallLabel(res.getString("install.uninstaller.label"));

		//  Copy files from source to <dest>uninstall directory
		try {
			String src = util.getSourcePath();
			// Uninstaller files come from the source path's utils/uninstall. The bin and java
			// folders come from the temp source. All of them are copied into dest/uninstall.
			util.copyFiles(new File(src + "utils" + File.separator + "uninstall"), new File(dest + "uninstall"));
			src = util.getTempSource();
			util.copyFiles(new File(src + File.separator + "bin"), new File(dest + "uninstall" + File.separator + "bin"));
			util.copyFiles(new File(src + File.separator + "java"), new File(dest + "uninstall" + File.separator + "java"));
		} catch (Throwable t) {
			inst.exception(t, false);
		}

		//  Update Win Registry
		//   DisplayName
		//   UninstallString
		//   DisplayIcon
		//   InstallLocation
		//   DisplayVersion
		//   URLInfoAbout
		//   Publisher
		//   HelpLink

		String uninstallKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Matlab" + util.getExtendedRelease();

		RegKey displayKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayName");
		displayKey.setValue(uninstallShortName);
		RegKey uninstallStringKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "UninstallString");
		// The uninstall command is the uninstall.exe path, followed by a space and the destination
		// path as its argument.
		uninstallStringKey.setValue(dest + "uninstall" + File.separator + "uninstall.exe " + dest);
		String arch = util.getArch();
		String iconPath = dest + "bin" + File.separator + arch + File.separator + "matlab.ico";
		RegKey displayIconKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayIcon");
		displayIconKey.setValue(iconPath);
		RegKey installLocationKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "InstallLocation");
		installLocationKey.setValue(dest);
		if (releaseVersionNumber != null) {
			RegKey displayVersionKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "DisplayVersion");
			displayVersionKey.setValue(releaseVersionNumber);
		}
		RegKey urlInfoAboutKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "URLInfoAbout");
		urlInfoAboutKey.setValue("www.vendor.example");
		RegKey publisherKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "Publisher");
		publisherKey.setValue("Example Vendor, Inc.");
		RegKey helpLinkKey = new RegKeyImpl(inst, "HKEY_LOCAL_MACHINE", uninstallKey, "HelpLink");
		helpLinkKey.setValue("www.vendor.example/support");

	}

}
