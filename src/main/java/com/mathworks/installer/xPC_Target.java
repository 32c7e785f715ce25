package com.mathworks.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Install and uninstall steps for xPC Target.
 *
 */
final class xPC_Target implements MathworksProduct
{
	/**
	 * Names of the OCX files that we would like to register as system files.
	 */
	private final String[] fileNames =
	{
		"MSCOMCTL.OCX",
		"MSHFLXGD.OCX",
		"RICHTX32.OCX"
	};


	/**
	 * Pre-install step.
	 */
	public boolean preInstall(String archiveName)
	{
		/* There's nothing that needs to be done here. */
		return (true);
	}


	/**
	 * Post-install step: registers the product's OCX files.
	 */
	public boolean postInstall(String archiveName)
	{
		ResourceBundle myRes = Installer.getInstance().getResources();
		StringBuffer errorMsg = new StringBuffer();
		boolean exitStatus = true;

		String matlabRoot = util.getDestinationPath();
		String argsPath = matlabRoot
		+ "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\";

		/* Register the xPC OCX's into the system for the product.  This
		 * requires native code installation.
		 */
		for (int i = 0; i < fileNames.length; i++)
		{
			/* Create a java.io.File to represent the current OCX to be
			 * installed.
			 */
			File f = new File(argsPath + fileNames[i]);

			if (f.isFile())
			{
				/* Now let's register these OCX's into the system directories
				 * for the xPC Target product.
				 */
				if ( mwinstall.installMBCSystemFiles(f.getAbsolutePath(), 1, 1, 1, errorMsg) == 0)
				{
					MessageBox.warningAlert(myRes.getString("ocx.title"), errorMsg.toString(), 99);
				}
			}
		}

		/* Gather any remaining OCX fle names that aren't covered in the
		 * fileNames array.
		 */
		ArrayList toRegister = getNonSystemOCXFiles();

		/* Register the rest of the OCX files listed in toRegister. */
		for (int i = 0; i < toRegister.size(); i++)
		{
			/* Register the non-system OCX files, warning on each failure. */
			if ( !util.RegisterOcxs((String)toRegister.get(i)))
			{
				MessageBox.warningAlert(myRes.getString("gauges.alerttitle"),
				myRes.getString("xpc.alertmsg"), 99);
				exitStatus = false;
			}
		}
		return (exitStatus);
	}


	/**
	 * Uninstall step: unregisters the product's OCX files.
	 */
	public void uninstall(String archiveName)
	{
		StringBuffer errorMsg = new StringBuffer();

		String matlabRoot = util.getDestinationPath();

		/* Unregister the xPC OCX's from the system for the product.  This
		 * requires native code uninstallation.
		 */
		for (int i = 0; i < fileNames.length; i++)
		{
			if (mwinstall.uninstallMBCSystemFiles(Win32.GetSystemDirectory() + "\\" +
													fileNames[i], 1, 1, 1,  errorMsg) == 0)
			{
				MessageBox.warningAlert(Installer.getInstance().getResources().getString("ocx.title"),errorMsg.toString(), 99);
			}
		}

		/* We also need to uninstall the MATLAB specific OCX files.  We want to
		 * unregister all OCX files from our argsPath.
		 */

		String argsPath = matlabRoot
		+ "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx\\";


		/* Gather all of the OCX fle names.  NOTE: This function will also find
		 * the xPCapiCOM.dll file, not only the OCX files.
		 */
		ArrayList toUnregister = getNonSystemOCXFiles();

		/* Add the OCX's we know that we have loaded into the system earlier
		 * and want to unregister here along with the rest of them.
		 */
		for (int i = 0; i < fileNames.length; i++)
		{
			toUnregister.add(argsPath + fileNames[i]);
		}

		/* Unregister the OCX files. */
		for (int i = 0; i < toUnregister.size(); i++)
		{
			util.UnRegisterOcxs((String)toUnregister.get(i));
		}
	}


	/**
	 * Gather all OCX files that we DO NOT want to register as system files.
	 * These are the files in the toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx
	 * directory under the destination path whose names (case-insensitive)
	 * are not in the fileNames array, plus the xPCapiCOM.dll.
	 *
	 * @return Collection(String) A collection containing the full paths of
	 * all these files.
	 *
	 */
	private ArrayList getNonSystemOCXFiles()
	{
		String matlabRoot = util.getDestinationPath();

		/* A Collection to hold OCX files which are found in the above directory. */
		ArrayList fileList = new ArrayList();

		/* Add xPCapiCOM.dll, which is registered along with the OCX files. */
		fileList.add(matlabRoot + "toolbox\\rtw\\targets\\xpc\\api\\xpcapiCOM.dll");

		File filenameDir = new File(matlabRoot + "toolbox\\rtw\\targets\\xpc\\xpc\\xpcmngr\\ocx");

		/* Get all file names from the directory.  Those not in the fileNames
		 * array are added to the fileList.
		 */
		String[] files = filenameDir.list();

		for (int i = 0; i < files.length; i++)
		{
			String currFile = files[i];

			boolean foundMatch = false;
			for (int j = 0; j < fileNames.length; j++)
			{
				/* Is this file one of the OCX files in the fileNames array (which
				 * is supposed to represent all system files for the product)?
				 */
				if (currFile.equalsIgnoreCase(fileNames[j]))
				{
					foundMatch = true;
				}
			}

			/* If the current file from the directory does not exist in the fileNames
			 * array, then add it to the list.
			 */
			if(! foundMatch )
			{
				String file = filenameDir.getAbsolutePath() + "\\" + currFile;

				fileList.add(file);
			}
		}
		return (fileList);
	}
}
