package com.mathworks.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

final class uninstallUtil{


	/**
	 * Set from the prefs line of an uninstaller input file.
	 */
	private static boolean PrefsUninstall = false;

	private static final ResourceBundle sRes =
                                    Installer.getResources();

	static void setPrefsUninstall(boolean toThis)
	{
		uninstallUtil.PrefsUninstall = toThis;
	}

	static boolean isPrefsUninstall()
	{
		return PrefsUninstall;
	}

/**
 * Uninstall all the installed products
 */
static void uninstallAllProducts()
{
	String ProductName;
	InstalledList installed = Installer.getInstalledList();
	ArrayList productNames = installed.getProductNames();

	for (int i=0; i<productNames.size(); i++)
	{
		// UNINSTALL MATLAB PRODUCT LAST
		// We want to unintall toolboxes/products/wraps/unique/etc. BEFORE we
		// remove the common files from MATLAB's bin directory.
		ProductName = (String)productNames.get(i);

		// Moving MATLAB to the end and stepping i back makes the entry that slid into slot i come
		// next. [MATLAB, A, B] is processed as A, B, MATLAB; once MATLAB is last this test fails
		// and it is uninstalled.
		if	(	ProductName.equalsIgnoreCase("MATLAB")
			&&	i != (productNames.size() -1) )
		{
			// if this product name is MATLAB and it isn't last in the list,
			// then put it at the end
			productNames.remove(i);
			productNames.add(ProductName);
			i--;
		}
		else
		{
			StatusPanel.getInstance().setProductLabel(Installer.getResources().getString("uninstall.previous") + " " + ProductName);

            uninstallProduct(ProductName, false);
        }
    }
    // Runs once, after every product has been handled.
    InstalledList.deleteEmptyDirs();

}




static void uninstallProduct(String ProductName, boolean SelectedFromList)
{
	InstalledList installed = Installer.getInstalledList();
	ArrayList files = installed.getFilesForProduct(ProductName);

	int fileCount = files.size();


    // Delete each file or directory from disk.

	util.debugLevelZero( sRes.getString("uninstall.delete") +" "+ ProductName);

	// false drives StatusPanel and deletes FlexLM files too; true drives UninstallerStatusPanel
	// and leaves the FlexLM product's files alone.
	if (SelectedFromList == false )
	{
		// get the instance of the uninstaller object
		StatusPanel statusRef = StatusPanel.getInstance();

		String MatlabRoot = util.getDestinationPath();

		for (int i=0; i<fileCount; i++)
		{
			// Boolean to control suspending
			if (statusRef.isSuspended())
			{

				// wait() needs statusRef's monitor or it throws IllegalMonitorStateException;
				// resuming must notify on this same object.
				synchronized(statusRef)
				{
					try
					{
						// suspend until user presses the resume button
						statusRef.wait();

	                             }
	                             catch (Throwable t)
	                             {
							MessageBox.exception(t);
	                             }

						   }
			}

			Object fileEntry = files.get(i);
			String fileName = (String)fileEntry;

			StatusPanel.setFileLabel(MatlabRoot + fileName);

			// Names containing the root, having a drive letter or starting with a UNC prefix are
			// used as they are; others get the root prepended, e.g. "bin/x" under "C:\MATLAB\"
			// becomes "C:\MATLAB\bin/x". A one-character name makes charAt(1) throw.
			String fileToDelete = fileName;
			// If path is not an absolute path then prepend the MATLAB path
			if	(	(fileName.indexOf(MatlabRoot) < 0)
				&& (fileName.charAt(1) != ':')
				&& (fileName.startsWith("\\\\") != true)
				)
			{
				fileToDelete = MatlabRoot + fileName;
			}

			util.DeleteSingleFile(new File(fileToDelete));

			// The entry leaves the installed list right after the delete call; no result of the
			// delete is checked here.
			installed.removeFileFromList(fileEntry);
		}
	}
	else if (!ProductName.equalsIgnoreCase(sRes.getString("productname.flexlm")))
	{
		// get the instance of the uninstaller status object
		UninstallerStatusPanel statusRef = UninstallerStatusPanel.getInstance();

		String MatlabRoot = util.getDestinationPath();

		for (int i=0; i<fileCount; i++)
		{
			// Boolean to control suspending
			if (statusRef.isSuspended())
			{
				synchronized(statusRef)
				{
					try
					{
						// suspend until user presses the resume button
						statusRef.wait();
	                             }
	                             catch (Throwable t)
	                             {
							MessageBox.exception(t);
	                             }
				}
			}

			Object fileEntry = files.get(i);
			String fileName = (String)fileEntry;

			// UNINSTALLER NOTIFICATION (one file uninstalled)
			UninstallerStatusPanel.incrementStatusBar();


			String fileToDelete = fileName;
			// If path is not an absolute path then prepend the DestinationPath
			if	(	(fileName.indexOf(MatlabRoot) < 0)
					&& (fileName.charAt(1) != ':')
					&& (fileName.startsWith("\\\\") != true)
				)
			{
				fileToDelete = MatlabRoot + fileName;
			}
			util.DeleteSingleFile(new File(fileToDelete));

			installed.removeFileFromList(fileEntry);
		}
	} // end of else if


	// Remove the product from the installed product list
	if( ProductName.equalsIgnoreCase(sRes.getString("productname.flexlm")) )
	{
		// FlexLM is not removed from the product list here
	}
	else
	{
		// FlexLM stays in the installed product list; every other product is removed.
		installed.removeProductFromList(ProductName);
	}

	// If we are uninstalling MATLAB, remove its start menu directory
	if (ProductName.equalsIgnoreCase("MATLAB"))
	{
		StringBuffer startMenu = new StringBuffer(256);
		String productsStartMenu = null;
		Win32.GetSpecialFolderPath("startmenu", startMenu);
		// The start menu path plus "\MATLAB <version>\", using the version selected in
		// displayArray.
		productsStartMenu = startMenu + "\\" + "MATLAB "+displayArray.getInstance().getSelectedMatlabVersion()+"\\";
		File subdirectory = new File(productsStartMenu);
		util.DeleteDirectory(subdirectory);
	}
}

} // end class
