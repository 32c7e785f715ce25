package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * 
 * General XPCTargetProduct implementation class
 */
public final class XPCTarget extends MWProductDefault
{
	/**
	 *  public final product number for the XPCTarget
	 */
	public static final int PRODUCT_NUMBER = 0x38;    

	//private member variables
	
	/*
	 * There are 3 OCXs that we have to register on all platforms for XPC
	 */
	private final String fileNames[] =
	{
		"MSCOMCTL.OCX",
		"MSHFLXGD.OCX",
		"RICHTX32.OCX"
	};

	public XPCTarget()
	{
		super( XPCTarget.PRODUCT_NUMBER );
	}
	
	/**
	 * The three known controls are installed only if present, and a failure there only warns.
	 * Every other file is still attempted; any failed registration makes the result false.
	 */
	@Override
	public boolean postInstall()
	{
		WIResourceBundle resBundle = Installer.getInstance().getResources();
		
		//populated by mwinstall and shown in the event that a file isn't copied.
		StringBuffer caption = new StringBuffer();

		String installationDir = util.getDestinationPath();
		
		//path will be <destdir>/toolbox/rtw/targets/xpc/xpc/xpcmngr/ocx/
		String installationSysDir = 
			installationDir +
			"toolbox" + File.separator +
			"rtw" + File.separator + 
			"targets" + File.separator + 
			"xpc" + File.separator + 
			"xpc" + File.separator + 
			"xpcmngr" + File.separator +
			"ocx" + File.separator;
		
		for( String filename : fileNames )
		{
			File file = new File( installationSysDir + filename );
			if( file.isFile() )
			{
				// The same caption buffer is passed for every file.
				int iReturn = mwinstall.installMBCSystemFiles(
					file.getAbsolutePath(),
					1,
					1,
					1,
					caption
				);

				if( iReturn == 0 )
				{
					String title = resBundle.getString( "ocx.title" );
					String message = caption.toString();

					WIOptionPane.show(
						Installer.getInstance(),
						message,
						title,
						JOptionPane.WARNING_MESSAGE,
						JOptionPane.DEFAULT_OPTION
					);
				}
			}
		}
		
		//now, register the non-system files
		boolean bSuccess = true;
		ArrayList<String> nonSystemOCXFiles = getNonSystemOCXFiles();
		
		for( String fullpath : nonSystemOCXFiles )
		{
			boolean b = util.registerOcxs( fullpath );
			if( !b )
			{
				final WIResourceBundle bundle = resBundle;
				
				// report that the file could not be registered and continue
				final String  alertText;
				alertText = bundle.getString( "xpc.alertmsg" );
								
				// The title key is shared with the gauges alert.
				WIOptionPane.show(  Installer.getInstance(), 
									alertText,
									bundle.getString( "gauges.alerttitle" ),
									JOptionPane.WARNING_MESSAGE,
									JOptionPane.DEFAULT_OPTION );

				bSuccess = false;
			}
		}
				
		return bSuccess;
	}

	/**
	 * Removes the known controls from the Windows system directory first. Then it unregisters the
	 * other files and the known controls in the install folder. The base uninstall runs last.
	 */
	@Override
	public void uninstall()
	{
		//populated by mwinstall and shown in the event that a file isn't removed.
		StringBuffer caption = new StringBuffer();

		//Uninstall files from %windir%\system

		String installationDir = util.getDestinationPath();
		for( String filename : fileNames )
		{
			int iReturn = mwinstall.uninstallMBCSystemFiles(
				Win32.GetSystemDirectory() + File.separator + filename, 
				1, 
				1,
				1,
				caption
			);

			if( iReturn == 0 )
			{
				WIResourceBundle resBundle = Installer.getInstance().getResources();
				String title = resBundle.getString( "ocx.title" );
				String message = caption.toString();

				WIOptionPane.show(
					Installer.getInstance(),
					message,
					title,
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.DEFAULT_OPTION
				);
			}
		}
		
		//unregister the OCX files
		String installationSysDir = 
			installationDir +
			"toolbox" + File.separator +
			"rtw" + File.separator + 
			"targets" + File.separator + 
			"xpc" + File.separator + 
			"xpc" + File.separator + 
			"xpcmngr" + File.separator +
			"ocx" + File.separator;
		
		ArrayList<String> nonSystemOCXFiles = getNonSystemOCXFiles();
		
		//add the known OCX files
		for( String filename : fileNames )
		{
			nonSystemOCXFiles.add( installationSysDir + filename );
		}
		
		for( String fullpath : nonSystemOCXFiles )
		{
			util.unRegisterOcxs( fullpath );
		}
		
		super.uninstall();
	}
	
	//Get Non System files to have conditional registration
	private ArrayList<String> getNonSystemOCXFiles()
	{
		String installationDir = util.getDestinationPath();
		
		ArrayList<String> nonSystemOCXFiles = new ArrayList<String>();

		// The API DLL is always listed, whether or not it exists, so a missing file shows up as a
		// failed registration.
		nonSystemOCXFiles.add(
			installationDir +
			"toolbox" + File.separator +
			"rtw" + File.separator + 
			"targets" + File.separator + 
			"xpc" + File.separator + 
			"api" + File.separator +
			"xpcapiCOM.dll"
		);

		//now, try to find all files in this directory
		File ocxPath = new File(
			installationDir +
			"toolbox" + File.separator +
			"rtw" + File.separator + 
			"targets" + File.separator + 
			"xpc" + File.separator + 
			"xpc" + File.separator + 
			"xpcmngr" + File.separator +
			"ocx" 
		);
		
		// list() returns null for a missing or unreadable folder, leaving only the API DLL.
		// Subfolder names are listed too.
		String possibleFiles[] = ocxPath.list();
		if( possibleFiles != null )
		{
			for( String s : possibleFiles )
			{
				boolean isKnownFile = false;
				for( String known : this.fileNames )
				{
					// Known names match case-insensitively. They are left out because they are
					// handled separately.
					if( s.equalsIgnoreCase(known) )
					{
						isKnownFile = true;
					}
				}

				//if it's not in our list of known files, put it in the list
				if( isKnownFile == false )
				{
					nonSystemOCXFiles.add( ocxPath.getAbsolutePath() + File.separator + s );
				}
			}
		}
		return nonSystemOCXFiles;
	}
}
