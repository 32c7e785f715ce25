package com.mathworks.installer;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class is used to declare most of the variables for the install.
 * It is used to determine which sections of the installation need to run.
 * 
 */

final class util
{
	//number of error codes
	static final int NR_CODES = 250;

	public static final String RELEASE = "14";
	public static final String MATLABversion = "7.0";
	
	private static boolean Interactive = true;	// GUI
	private static final String defaultCommDirectory = new String("MATLAB7");	// default directory name for Comm
	private static final String defaultStuDirectory = new String("MATLAB_SV7");	// default directory name for Student
	
	/**
	 * "none" marks a path that has not been determined yet. The getters compare against it and
	 * fill it on first use.
	 */
	private static String winSystemPath = new String("none");
	private static String SourcePath = new String("none");
	private static String ArchivePath = new String("none");
	
	private static String LicenseFileName = new String("");
    
	private static String DestinationPath = new String("none");
	private static String FlexPath = new String("none");
	private static String tempSource = "";
	
	private static String Name = new String("");
	private static String Company = new String("");
	// overwrite all existing files.  Used for full (re-)installation
	private static boolean overwriteAll = false;
	private static boolean webInstall = false;
	private static boolean uninstalling = false;
	private static String updatedProds = new String("");
	private static String newProds = new String("");
	private static boolean bothSyms = false;
	
	// this variable is set if there is a version of MATLAB already installed
	private static boolean PreExistingMatlab = false;
	private static int DebugMode = 0;
	private static boolean licensemanager = false;
	private static boolean updateLicense = false;
	private static boolean makeReadOnly = false;
	private static final boolean checkForWebUpdates = true;
	private static boolean inBat = false;
	private static boolean typical = true;
	private static boolean agreeToLicense = false;
    
	private static boolean doDesktopShortcut = true;
	private static boolean doStartMenuShortcuts = true;
	private static boolean doMLRootShortcut = true;
	private static boolean doQuickLaunchShortcut = false;
	private static boolean mAssoc = true;
	private static boolean matAssoc = true;
	private static boolean mdlAssoc = true;
	private static boolean figAssoc = true;
	private static boolean pAssoc = true;
	
	// create the resource File
	private static final ResourceBundle sRes = Installer.getResources();
	
	// used for CD Path Selection
	private static final String[] CDPath = new String[5];
	
	private static boolean visible = true;
	
	static boolean getDesktopShortcut()
	{
		return doDesktopShortcut;
	}
	
	static void setDesktopShortcut(boolean flag)
	{
		doDesktopShortcut=flag;
	}
	
	static boolean getStartMenuShortcuts()
	{
		return doStartMenuShortcuts;
	}
	
	static void setStartMenuShortcuts(boolean flag)
	{
		doStartMenuShortcuts=flag;
	}
	
	static boolean getMLRootShortcut()
	{
		return doMLRootShortcut;
	}
	
	static void setMLRootShortcut(boolean flag)
	{
		doMLRootShortcut=flag;
	}
	
	static boolean getQuickLaunchShortcut()
	{
		return doQuickLaunchShortcut;
	}
	
	static void setQuickLaunchShortcut(boolean flag)
	{
		doQuickLaunchShortcut=flag;
	}

	/**
	 * The MATLAB root shortcut is not switched off here.
	 */
	static void disableAllShortcuts()
	{
		setQuickLaunchShortcut(false);
		setDesktopShortcut(false);
		setStartMenuShortcuts(false);
	}
	
	static void disableAllFileAssociations()
	{
		setM(false);
		setMat(false);
		setMdl(false);
		setFig(false);
		setP(false);
	}
	
	static void setTypical(boolean flag)
	{
		typical = flag;
	}
	
	static boolean isTypical()
	{
		return typical;
	}
    
    //This method will set the in Bat flag to true
	static void areInBat()
	{
		inBat = true;
	}
	
	static boolean getBat()
	{
		return inBat;
	}
	
	static void setAgreeToLicense(boolean flag)
	{
		agreeToLicense = flag;
	}
	
	static boolean getAgreeToLicense()
	{
		return agreeToLicense;
	}
    

    //This function will take an alternate path for an Archive.
    static void setArchive(int pos, String path)
    {
        File aFile = new File(path);
        // Only an existing regular file is accepted as an alternate archive. pos indexes
        // silent.altArchiveArray.
        if (aFile.isFile())
        {
            silent.altArchiveArray[pos] = path;
        }
        else
        {
            MessageBox.errorAlert(sRes.getString("uninstall.error.title2"), sRes.getString("uninstall.error.msg2") + " " + path, 99);
        }
    }
    

    //This function sets the update license flag.
    static void setUpdate(boolean flag)
    {
        updateLicense = flag;
    }
    
    static boolean getUpdate()
    {
        return updateLicense;
    }


    //This function will set whether or not we want to set the copied
    //files readonly at the same time we are copying the files over.
	static void setReadOnly(boolean flag)
	{
		makeReadOnly = flag;
	}
	
    static boolean getReadOnly()
	{
		return makeReadOnly;
	}
    
    
    //This function will resturn if this is a GUI or Silent Install
    static boolean isInteractive()
    {
        return Interactive;
    }
    

    //This function will set our install as silent so that no GUI is used
    static void setSilent()
    {
        Interactive = false;
    }
    

    //This function is to check is we are doing a web install or not.  If it
    //does not find matinfo.enc in the source directory it sets the webInstall
    //flag to true.
    static void setWebInstall()
    {
		// Relies on getSourcePath, which ends with a separator, so setSourcePath must be called
		// first. A missing matinfo.enc means a web install.
		if (new File(getSourcePath() + "matinfo.enc").isFile())
        {
            webInstall = false;
        }
        else
        {
            webInstall = true;
        }
    }
    
    static boolean isWebInstall()
    {
        return webInstall;
    }
    
    

    //This function is used to get/set the LicenseFileName path.
    //This path can be a directory or a full path (licdir\license.dat)
    static String getLicenseFileName()
    {
        return LicenseFileName;
    }

    static void setLicenseFileName(String lpath)
    {
        File tempfile = new File(lpath);
        // A directory gets "license.dat" appended. "C:\lic" becomes "C:\lic\license.dat". Any
        // other value, including a path that does not exist, is stored as given.
        if (tempfile.isDirectory())
        {
            if (lpath.endsWith(new String("\\")))
                LicenseFileName = new String(lpath + new String("license.dat"));
            else
                LicenseFileName = new String(lpath + new String("\\license.dat"));
        }
        else 
            LicenseFileName = lpath;	
    }


	//This function sets the global debug flag, and it will be used later to
    //determine what level of debugging information we are going to put into
    //the file.
	static void setDebugMode(String flag)
	{
		try
		{  
			// Text that is not an integer gives 0. Values above 2 are clamped to 2. Negative
			// values are kept and behave like 0 in the debug log methods.
			DebugMode = new Integer(flag).intValue();
		}
		catch (Exception E)
		{  
			DebugMode = 0;
		}
  		// max debug mode for now is debugging level 2.
  		if (DebugMode > 2)
    		DebugMode = 2;
	}


	//This function will return the Global DebugMode, it is used in a number of
    //functions to determine which information is going in the Log file.
	static int getDebugMode()
	{
		return DebugMode;
	}


	//this function will get the default destination path the user should installer to
	static String getDestinationPath()
	{
		try
		{
			// "none" means the path has not been chosen yet. Once set, the value is reused and the
			// registry is not consulted again.
			if( DestinationPath.equals("none") )
			{
				productArray p = productArray.getInstance();
				String version = p.getLatestMatlabVersionAvailable();
				String key = "SOFTWARE\\MathWorks\\MATLAB\\" + version;
				RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE",
					key, "MATLABROOT" );
				String tempString = regkey.getValue();
				// The registered MATLABROOT of the latest version is used only if that directory
				// still exists.
				if( tempString!=null && (new File(tempString)).exists())
				{
					DestinationPath = tempString;
				}
				else
				{
					String theDirectory;
					if (licenseUtil.isStudent())
						theDirectory = defaultStuDirectory;
					else
						theDirectory = defaultCommDirectory;
					RegistryKey regkey2 = new RegistryKey( "HKEY_LOCAL_MACHINE",
						"SOFTWARE\\Microsoft\\Windows\\CurrentVersion",
						"ProgramFilesDir" );
					tempString = regkey2.getValue();
					
					// if it cant find a usable Program Files path in the registry
					// (missing, too short or containing a space) use the first drive.
					if( ( null == tempString ) || (tempString.length() <= 2 ) || (tempString.indexOf(" ")!=-1)	)
					{
						String firstdrive = Win32.getFirstDrive();
						DestinationPath = new String( firstdrive + theDirectory);
					}
					else
					{
						if( !tempString.endsWith("\\") )
							tempString = tempString + "\\";
						DestinationPath = new String( tempString + theDirectory );
					}
				}
			}
			// can not have whitespace at the end of path name
			DestinationPath = DestinationPath.trim();

			if( !DestinationPath.endsWith("\\") )
				DestinationPath = DestinationPath + "\\";
		}
		catch( Throwable e1 )
		{
			// If an error occurs before a path is chosen, the dialog is shown and "none" is
			// returned.
			MessageBox.exception( e1 );
		}		
		return DestinationPath;		
	}


	//this function sets the destination path to the user input, after
	//we parse the string to get rid of all the extra slashes
	static void setDestinationPath( String path )
	{
		// Each pass deletes one backslash of a doubled pair until none are left. "C:\\\MATLAB7"
		// becomes "C:\MATLAB7\". The loop runs only while the first pair sits past index 0. A path
		// starting with "\\", such as a UNC path, therefore skips the loop and keeps every doubled
		// pair.
		int oslash = path.indexOf("\\\\");
		while( oslash > 0 )
		{
			StringBuffer buf = new StringBuffer(path);
			if( ( buf.charAt(oslash) == '\\' ) && (buf.charAt(oslash+1)== '\\') )
				buf = buf.deleteCharAt(oslash);
			path = buf.toString();
			oslash = path.indexOf("\\\\");			
		}
			
		// Trimming happens after the collapse, and the trailing backslash is added after the trim,
		// so the stored path always ends in "\".
		path = path.trim();
		if( !path.endsWith("\\") )
			path = path + "\\";				
		DestinationPath = path;	
	}


	//this fnction returns the String that is the path we will be storing
	//the archived files for processing.
	static String getTempDir()
	{
		return getDestinationPath() + "temp\\";
	}


	//this function gets the name under which MATLAB is registered
	static String getName()
	{
		// An empty string means not yet read, so an absent registry value causes a fresh registry
		// lookup on every call.
		if( Name.length() == 0 )
		{
			RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE",
				"SOFTWARE\\MathWorks", "Name" );
			Name = regkey.getValue();
			if( Name == null )
				Name = "";
		}
		return Name;
	}


	//this function lets the name under which MATLAB is registered be set
	static void setName( String nm )
	{
		Name = nm;		
		// The name is written to the registry immediately, not only kept in memory.
		RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE",
			"SOFTWARE\\MathWorks", "Name" );
		regkey.setValue( Name );
	}


	//this function gets the company name under which MATLAB is registered
	static String getCompany()
	{
		if( Company.length() == 0 )
		{
			RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE",
				"SOFTWARE\\MathWorks", "Company" );
			Company = regkey.getValue();
			if( Company == null )
				Company = "";
		}
		return Company;
	}


	//this function lets the company name under which MATLAB is registered be set
	static void setCompany( String co )
	{
		Company = new String(co);		
		RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE",
			"SOFTWARE\\MathWorks", "Company" );
		regkey.setValue( Company );
	}

	
	//This function will return the path to the flex server we are installing to
	static String getFlexPath()
	{
		// Computed once from the destination path. A later change of destination does not move
		// FlexPath.
		if( FlexPath.equals("none") )
			FlexPath = new String(getDestinationPath() + "flexlm\\");
		return FlexPath;
	}

	
	//This function will set the path that we are installing from
	static void setSourcePath(String targetPath)
	{
        if (!targetPath.endsWith(File.separator))
        {
            SourcePath = targetPath + File.separator;
        }
        else
        {
             SourcePath = targetPath;
        }
	}


	//this function get the location of CD#1
	static String getSourcePath()
	{
		return SourcePath;
	}
	
	//By default the archive path is the archives directory under the source path
	static String getArchivePath()
	{
		// Computed once from the source path, so setSourcePath should run before the first call.
		if( ArchivePath.equals("none") )
			ArchivePath = new String(getSourcePath() + "archives" + File.separator);
		return ArchivePath;
	}
	
	static void setArchivePath(String arcPath)
	{
		//make sure the archive path ends with a separator
        if (!arcPath.endsWith(File.separator))
        {
            ArchivePath = arcPath + File.separator;
        }
        else
        {
            ArchivePath = arcPath;
        }
	}
	
	//This function sets the flag that marks us as running as an uninstaller
	static void setUninstalling()
	{
		uninstalling = true;
	}
	
	//This function will be used to let other classes know if we are running as an uninstaller
	static boolean isUninstaller()
	{
		return uninstalling;
	}

	//this function will get the receive the path to the directory in WINDOWS that
	//contains the files pertaining to the system, like here is where DLL go and such
	static String getWinSystemPath()
	{
		if( winSystemPath.equals("none"))
			winSystemPath = Win32.GetSystemDirectory();
		return winSystemPath;
	}
	
	
	//check if the user wants to override all files, or to do full installation
	static boolean getOverwriteAll()
	{
		return overwriteAll;
	}


	//set the overwriteAll flag
	static void setOverwriteAll( boolean tf )
	{
		overwriteAll = tf;
	}


	//get the cluster size of the default drive.  First it gets the pathStr
	//where the destination drive is, then sends on the first 3 letters of
	//that string to specifiy the driver where it looks. this isnt the default
	//path but it an easy way to cut the string appropriately.
	static int getClusterSize()
	{
		String pathStr = getDestinationPath();
		// Passes the drive root, e.g. "C:\" from "C:\MATLAB7\". Paths shorter than 3 characters
		// are passed whole.
		return( mwinstall.GetClusterSize( pathStr.substring(0,Math.min(3, pathStr.length()))) );
	}



	//get the amount of free space for whatever directory the string path is in.
	//it will look at the path or up to two of its parents for one that exists and
	//return the amount of free space on that drive
	static long getFreeSpace( String path )
	{
		long returnVal = 0;
		try
		{
			// this is necessary because sometimes the path we want to check
			// does not exist. 
			// We go up to two parent directories to find one that
			// does exist and we will use that to determine the drive to use
			// in getting the free space.
			File aFile = new File(path);
			// Tries the path, then its parent, then its grandparent. If none of them exists, 0 is
			// returned without asking for disk space. Errors also return 0.
			if(!aFile.exists())
			{
				path = aFile.getParent();
				if (path == null)
					return 0;
				File parentFile = new File(path);
				if(!parentFile.exists())
				{
					path = parentFile.getParent();
					if (path == null)
						return 0;
					if (!new File(path).exists())
						return 0;
				}
			}
			returnVal = Win32.GetDiskFreeSpace( path );
		}
		catch( Throwable e )
		{
			MessageBox.exception( e );
		}
		return returnVal;
	}

	
	//get the version of a resource file.  Take in the path of a file.
	//it will pass back a string representing the version.
	private static String GetVerResource( String path )
	{
		// When the version call succeeds but yields an empty string, "0" is returned. This keeps a
		// versionless MATLAB.exe from looking like an absent one to addBintoPath.
		StringBuffer buf = new StringBuffer("");
		if( (Win32.GetProductVersion( path, buf ))  &&
			( buf.toString().equalsIgnoreCase("") ) )
		{
			buf.append("0");
		}
		return( buf.toString() );
	}


	// find the current version of MATLAB that we have, and see if we are more
	// advanced than the version that is currently in the path.  If we are more
	// advanced we want to place ourselves closer to the front of the path
	// then what was originally there.
	// if we are less advanced then we place ourselves so that we are behind
	// that version whereever it may be in the path
	static void addBintoPath()
	{
        RegistryKey regkey;				// key to open the path value
        StringBuffer vrsPath;			// buffer to hold what we are looking for in the path
        String binPath;					// our bin path
        StringTokenizer path;			// tokenizer working through the old path
        String original_path;			// the original path before we changed it
        String new_path;				// the new path we are setting as our Path.
        String tst_path;				// the item in the path that we are currently checking to see if we are bigger than it
        
        // the dirname holds all the directories in the path before our bin dir
        StringBuffer dirname = new StringBuffer("");	
        // the rest holds all the directories in the path after our bin dir
        StringBuffer rest = new StringBuffer("");
        StringBuffer entry;
        String     destPath;			// our destination path
        String     thisVersion;			// our version
        
        destPath = getDestinationPath();		// get the destination path where we are to be installing matlab
        
        // this is the key we are accessing to get the current PATH
        regkey=new RegistryKey( "HKEY_LOCAL_MACHINE", "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path" );
        original_path = regkey.getValue();

        // The search string keeps the trailing ";". The new entry is built from destPath directly
        // at the end of the method, without reusing this string.
        binPath = new String(destPath + "bin\\win32;");	// create our bin path, as it should appear in the path
	    	// Tell the user what we are doing
        debugLevelZero( sRes.getString("install.bin") );

        // first lets see if we are actually in the path, and if so we are done.
        if (original_path.toLowerCase().indexOf(binPath.toLowerCase()) > -1)
        		return;
        
        // get the version of our MATLAB	             
        vrsPath = new StringBuffer(GetVerResource(destPath + "bin\\win32\\MATLAB.exe"));
        
        // make our initial tokenizer on the path, then loop through until we
        // find a MATLAB on the path that is not newer than ours; we go in front of it.
        path = new StringTokenizer( original_path, ";" );

        // Entries are copied into dirname until the first MATLAB.exe whose version is not newer
        // than ours. That entry and everything after it go into rest, and our bin dir is placed
        // between the two. Example: with "C:\a;D:\old\bin\win32;C:\b" and an older MATLAB in
        // D:\old, the result is "C:\a;<dest>bin\win32;D:\old\bin\win32;C:\b;". If no such MATLAB
        // is found, our entry ends up last.
        while ( path.hasMoreTokens() )
        {
            tst_path = path.nextToken();
            // A trailing backslash is added so that "MATLAB.exe" can be appended to form the file
            // to probe.
            if (!tst_path.endsWith("\\"))
            {
                entry = new StringBuffer(tst_path + "\\");
            }
            else
            {
                entry = new StringBuffer(tst_path); 
            }
            // An empty version string is taken to mean that no MATLAB.exe was read from this
            // entry.
            thisVersion = GetVerResource( entry + "MATLAB.exe" );				
            if ( !(thisVersion.equalsIgnoreCase("")) )
            {	
                debugLevelTwo("Found a MATLAB in " + tst_path  + ".  Version " +
                thisVersion.toString()); // Check version of MATLAB
                // A result of 0 or more means ours is the same or newer, so we go in front of this
                // entry.
                if ( compareVersionNumbers(vrsPath.toString(),thisVersion) >= 0 )
                {
                    rest.append(tst_path + ";");
                    break;
                }
             }
	         dirname.append(tst_path + ";");	    
	    }

		// finished with the left over PATH, put together the entire path.
		while ( path.hasMoreTokens() )   
			rest.append(path.nextToken() + ";");
		// Every copied entry gets its own ";", so the rebuilt PATH always ends with a semicolon.
		new_path = new String( dirname.toString() + destPath + "bin\\win32;" + rest.toString() );

		// set the new PATH value
		RegistryKey regkey2=new RegistryKey( "HKEY_LOCAL_MACHINE", "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path" );
		regkey2.setValue(new_path);
    }
    

	//This function will be used on uninstall to remove the bin\win32 from the system path
	static void removeBinFromSystemPath()
	{
		int status=0;
		String thePath = getDestinationPath().toLowerCase();
		String newPath = new String();
		// The entry is matched case-insensitively against the lowercased PATH, but the cut is made
		// in originalPath, so the remaining entries keep their case.
		String chkPath = new String(thePath + "bin\\win32");
		
		RegistryKey regkey = new RegistryKey( "HKEY_LOCAL_MACHINE", "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "Path" );
		String originalPath = regkey.getValue();	
		
		if ( (originalPath == null) || (originalPath.length() < chkPath.length()) )
		{
			status=0;
			debugLevelTwo("Tried to remove the bin directory from the system path, but it did not exist.\n");
		}
		else
		{
			String lowPath = originalPath.toLowerCase();
			int off = lowPath.indexOf(chkPath);

			if ( off > -1 )
			{
				// Case where the entry is last with no ";". The text before it is kept, including
				// the preceding ";". "C:\a;D:\ml\bin\win32" becomes "C:\a;".
				if ( lowPath.endsWith(chkPath) )
				{
					off = lowPath.lastIndexOf(chkPath);
					newPath = originalPath.substring(0,off);				
					status=1;
				}
				else if ( lowPath.endsWith(chkPath + ";") )
				{
					off = lowPath.lastIndexOf(chkPath + ";");
					newPath = originalPath.substring(0,off);				
					status=1;
				}
				else
				{
					// Case where the entry is in the middle. The entry and its ";" are removed.
					// "C:\a;D:\ml\bin\win32;C:\b" becomes "C:\a;C:\b".
					off = lowPath.indexOf(chkPath + ";");
					if (off > -1)
					{
						newPath = originalPath.substring(0,off);
						newPath += originalPath.substring(off+chkPath.length()+1);
						status=1;
					}
				}
				
				debugLevelOne("Removed the bin directory from the system path.\n");				
			}
			else
			{
				status=0;
				debugLevelTwo("Tried to remove the bin directory from the system path, but it did not exist.\n");
			}
		}		
		// The registry is written only when a cut was actually made.
		if ( status != 0 )
		{
			// set the new PATH value
			regkey.setValue(newPath);
		}				
	}


	//this function will receive a path to a to a directory that contains ocx
	//files that it will emulate the behavior of the command
	//regsvr32 /s <dll.ocx>
	//for every file that the command finds that matches the extension that is
	//in similarly named fashion to the way regsvr32 finds its files.
	//it will return true if it was succesful.
	//UNLESS this is a batch install. Then it will just skip
	//this whole process by returning true.
	static boolean RegisterOcxs( String path )
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		boolean returnVal = true;
		boolean useWildCard = false;
		String [] fileNames = null;
		String fileName = null;
		
		// batch installs will send us out immediately.
		if ( getBat() )
			return true;
		
		// The path must be at least 5 characters long. The last three characters are the
		// extension, and "*." just before them selects directory mode. "D:\ml\bin\win32\*.ocx"
		// gives dirName "D:\ml\bin\win32\" with extension "ocx".
		String extension = path.substring(path.length()-3, path.length());
		if( path.substring(path.length()-5, path.length()-3 ).equals("*.") )
		{
			useWildCard = true;
		}
		// we will have some behavior that will decide how to handle the
		// directory name that was passed in.  If it was allowed to have 
		// wildcards apply to the path, then it will be a little
		// more complex then just finding all files in this path.
		// In anycase we need just the dir name without the wild card
		// when we find files that match so just make that the
		// dirName string.
		String dirName = path.substring(0, path.lastIndexOf("\\")+1);			
		try
		{
			if( useWildCard )
			{
				//Get a list of all of the files in that directory (not recursive).
				fileNames = (new File(dirName)).list();
			}
			else
			{
				fileName = path;
			}
		}
		catch( Throwable e )
		{
			MessageBox.exception( e );
			// Returns before user.dir is changed, so there is nothing to restore here.
			return false;
		}

		// we need to preserve this for later
		String oldProp = System.getProperty("user.dir");
		// set our working directory to be the install to the bin\win32 directory
		System.setProperty("user.dir",getDestinationPath()+"bin\\win32");
		
		int i = 0;
		if( null!= fileName )
		{
			if( (fileName.substring( fileName.length()-3, fileName.length()))
				.equalsIgnoreCase(extension) )
			{
				// construct a command line system call to regsvr32
				// we will use regsvr32 to register the DLL.
				// /s is passed to the system call to make it register
				// silently without the MessageBox crap.
				// we will block on this waitFor() call so we wait until this is
				// finished before going onto the next file to be processed.
				String command = new String(getWinSystemPath()+"\\regsvr32 /s "
					+fileName );	
				try
				{
					proc = rt.exec(command);	
					// Blocks so that files are registered one at a time. The exit code is not
					// examined, so only an exception marks a failure.
					proc.waitFor();
					proc = null;
				}
				catch( Throwable e1 )
				{
					returnVal = false;
					MessageBox.exception( e1 );
				}
			}
			System.setProperty("user.dir",oldProp);
			return returnVal;
		}
				
		// we have a directory passed in, we need to register everything here
		while( (null!=fileNames)?(i < fileNames.length && returnVal):false )
		{
			String filePath = fileNames[i++];
			if((filePath.substring(filePath.length()-3,filePath.length()))
				.equalsIgnoreCase( extension	) )
			{
				// construct a command line system call to regsvr32   
				// we will use regsvr32 to register the DLL.
				// /s is passed to the system call to make it register
				// silently without the MessageBox crap.
				// we will block on this waitFor() call so we wait until this is
				// finished before going onto the next file to be processed.
				String command = new String(getWinSystemPath()+"\\regsvr32 /s "
					+dirName+filePath );	
				try
				{
					proc = rt.exec(command);	
					proc.waitFor();
					proc = null;
				}
				catch( Throwable e1 )
				{
					returnVal = false;
					MessageBox.exception( e1 );
				}
			}
		}
		
		// put the user directory back to what it was before this call
		System.setProperty("user.dir",oldProp);
		
		return returnVal;
	}
	

	//this function will receive a path to a to a directory that contains ocx
	//files.
	//it will emulate the behavior of the command
	//regsvr32 /s /u <dll.ocx>
	//for every file that the command finds that matches the extension that is
	//in similarly named fashion to the way regsvr32 finds its files.
	static void UnRegisterOcxs( String path )
	{
		Runtime rt = Runtime.getRuntime();
		Process proc;
		boolean useWildCard = false;
		String [] fileNames = null;
		String fileName = null;

		String extension = path.substring(path.length()-3, path.length());
		if( path.substring(path.length()-5, path.length()-3 ).equals("*.") )
		{
			useWildCard = true;
		}
		// we will have some behavior that will decide how to handle the
		// directory name that was passed in.  If it was allowed to have 
		// wildcards apply to the path, then it will be a little
		// more complex then just finding all files in this path.
		// In anycase we need just the dir name without the wild card
		// when we find files that match so just make that the
		// dirName string.
		String dirName = path.substring(0, path.lastIndexOf("\\")+1);			
		try
		{
			if( useWildCard )
			{
				//Get a list of all of the files in that directory (not recursive).
				fileNames = (new File(dirName)).list();
			}
			else
			{
				fileName = path;
			}
		}
		catch( Throwable e )
		{
			MessageBox.exception( e );
			return;
		}
         
		int i = 0;
		if( null!=fileName )
		{
			if( (fileName.substring( fileName.length()-3, fileName.length()))
				.equalsIgnoreCase(extension) )
			{
				// construct a command line system call to regsvr32
				// we will use regsvr32 to register the DLL /u unregisters it
				// /s is passed to the system call to make it un-register
				// silently without the MessageBox crap.
				// we will block on this waitFor() call so we wait until this is
				// finished before going onto the next file to be processed.
				String command = new String(getWinSystemPath()+"\\regsvr32 /s /u "
					+fileName );	
				try
				{
					proc = rt.exec(command);	
					proc.waitFor();
					proc = null;
				}
				catch( Throwable e1 )
				{
					MessageBox.exception( e1 );
				}
			}
			return;
		}
				
		// we have a directory passed in, we need to unregister everything here
		while( (null!=fileNames)?(i < fileNames.length):false  )
		{
			String filePath = fileNames[i++];
			if((filePath.substring(filePath.length()-3,filePath.length()))
				.equalsIgnoreCase( extension	) )
			{
				// construct a command line system call to regsvr32
				// we will use regsvr32 to register the DLL /u unregisters it
				// /s is passed to the system call to make it un-register
				// silently without the MessageBox crap.
				// we will block on this waitFor() call so we wait until this is
				// finished before going onto the next file to be processed.
				String command = new String(getWinSystemPath()+"\\regsvr32 /s /u "
					+dirName+filePath );	
				try
				{
					proc = rt.exec(command);	
					proc.waitFor();
					proc = null;
				}
				catch( Throwable e1 )
				{
					MessageBox.exception( e1 );
				}
			}
		}		
	}


	//This class will implement the FilenameFilter Interface.  It will
    //provide us a means by which we can do directory listings.  We can
    //give it a search string in the constructor and then it will
    //populate the array of files that mathes that search. We will
    //then use this array to do all of our directory listing work.
	static final class FileEnumerator implements FilenameFilter
	{
		//The array of files that will be populated when this class is instantiated
		private File [] fileList = null;

		// The search pattern string that will be passed into this class
		private String filenamePattern = "";
        
        // The search path that will be passed into this class
		private String pathName = "";

        //This constructor will be passed a String that will contain the search
        //string.  The results will be put into the fileList array that is
        //defined above.
		FileEnumerator(String searchString)
		{
			File aFile = new File(searchString);
            pathName = aFile.getParent();
            String fileName = aFile.getName();
			// Only "*.ext" patterns fill fileList. For any other search string fileList stays
			// null, and length() and getName() must not be called.
			if (fileName.startsWith("*.") && fileName.length() > 2)
			{
				// "*.ocx" becomes the suffix ".ocx". The suffix test in accept is case-sensitive,
				// while the directory test ignores case.
				filenamePattern = fileName.substring(1);
                File aDir = new File(pathName);
                fileList = aDir.listFiles(this);
			}
		}

        //The accept function defined below comes from the FilenameFilter Interface.
        //It will test if a specified file should be included in a file list.  This
        //method is called by the File.listFiles(filter) method.  In
        //our case it will be called from the constructor.
		public final boolean accept(File dir, String name)
		{
			// All we are going to do here is to compare that dir is the
            //same as our path string and we are going to compare that Name ends with
			// the filenamePattern string
			if (dir.toString().equalsIgnoreCase(pathName) == true &&
                name.endsWith(filenamePattern) == true)
                return true;
            else
                return false; 
		}

		// get the file name using the file index I
		final String getName( int i )
		{
			return fileList[i].getName();
		}

		// get the number of files that the Search
        //string represented by the constructor has found.
		final int length()
		{
			return fileList.length;
		}
	}
	

	// delete a single file or directory, making it writeable first and
	// retrying once after a short wait if the delete failed.
	static void DeleteSingleFile( File aFile )
	{
		boolean retVal = true;
		try
		{
			if( aFile.exists() )
			{
				setFileWriteable(aFile,true);
				retVal = aFile.delete();
			}
		}
		catch( Throwable e )
		{
			retVal = false;
			MessageBox.exception( e );
		}
		// A file that did not exist counts as deleted and is not retried. The retry happens once,
		// after 500 ms, and its result is not checked.
		if ( false == retVal )
		{
			// Lets wait a half second before trying again
			try
			{
				Thread.sleep(500);
				aFile.delete();
			}
			catch( Throwable e )
			{
				MessageBox.exception( e );
			}
		}
	}
	
	// called to delete either a single or a given pattern of files.
	static void DeleteFiles( File dirE, String pattern )
	{
		boolean nameOnly=false;
		boolean dirFlag=false;
		String pat_str=null;
		
		// check and see if this pattern string is just *.*.
		if( pattern.equals("*.*") )
		{
			nameOnly=true;
		}
		
		// if we are called from deleteDirectory it will send us the
		// string "directory".  In this case we will not be concerned about the
		// List of sub Files.  After we delete our directory we will come back
		// here and delete the single file.
		if( pattern.equalsIgnoreCase("directory") )
		{
			dirFlag = true;
			nameOnly= true;
		}
		// we found the dir we want to do something with
		if( dirE.isDirectory() && (pattern.startsWith("*.") || dirFlag )	)
		{
			if( pattern.startsWith("*.") && !nameOnly )
				pat_str=pattern.substring(1);

			// loop through all of our files and find the files we want to delete
			String[] fileList = dirE.list();
			for (int i = 0; i < fileList.length;)
			{
				// the current file is the entry in the directory
				String curFile = dirE + "\\" + fileList[i++];
				
				File tmpFile = new File(curFile);
				// only delete the file if we delete everything or it matches the 
				// pattern we are looking for.		
				if( tmpFile.isFile() )
				{					
					if( nameOnly )
					{
						DeleteSingleFile( tmpFile );						
					}					
					else if( null!=pat_str )
					{
						// The suffix is matched against the full path and is case-sensitive.
						if( curFile.endsWith(pat_str) )
						{
							DeleteSingleFile( tmpFile );
						}					
					}
				}
				
				// skip the . and .. entries
				if( curFile.endsWith("\\.") || curFile.endsWith("\\..") )
					continue;

				// now if our pattern is *.* or we are deleting a directory we want
				// to go into the sub directory, delete its files and then the
				// sub directory itself.
				if( dirE.isDirectory() && nameOnly )
				{
					// This is also reached for plain files, which return at once because they are
					// not directories.
					DeleteFiles( tmpFile, "directory" );
				}
			}

			// this is the case where we have just called delete directory.
			// so delete the file since at this point it is empty.
			if( dirFlag )
			{
				// dirE is removed last, once its contents have been deleted.
				DeleteSingleFile( dirE );
			}
		}
	}
	
	static void DeleteDirectory( File dirE )
	{
		DeleteFiles( dirE, "directory" );
	}
	
	//function to recurse through the input file tree and copy
	//all files from src to dest.
	static void copyFiles(File src, File dest)
	{
		if ( src.isDirectory() )
		{
			// Directories are created even if they end up holding no files. Files go through the
			// non-logging copy.
			dest.mkdirs(); // if this is a dir make the dir in the appropriate place
			String [] files = src.list();
			for ( int i = 0; i< files.length; ++i )
			{
				String temp = src.getAbsolutePath() + "\\" + files[i];
				File sourceFrom = new File(src.getAbsolutePath() + "\\" + files[i]);
				File installTo = new File(dest.getAbsolutePath() + "\\" + files[i]);
				
				if ( sourceFrom.isFile() )
				{
					// Only update name on statusPanel if item being copied is a file
					// otherwise the field will be flooded with directories that are empty
					StatusPanel.getInstance().setFileLabel(installTo.getAbsolutePath());
					CopySingleFile( sourceFrom, installTo );
				}
				// if this item is a directory, and we are not at the . or .. then recurse
				if (( !temp.endsWith(new String("\\.")) && !temp.endsWith(new String("\\..")) ) && sourceFrom.isDirectory())
					copyFiles(sourceFrom,installTo);
			}
		}
	}		
	
	/**
	* This function will take in a source and a destination file
    * and will then copy the source to the dest
    */	
	private static boolean CopySingleFile( File src, File dest )	
	{
		int status = 1;
		try
		{
			// Copying a file onto itself, or a source that is not a file, leaves status at 1. That
			// is treated as success, and the logging overload still records dest.
			if ( !(src.equals(dest)) && src.isFile() )
			{
				// The destination is made writable first so that an earlier read-only copy can be
				// overwritten.
				setFileWriteable(dest, true);				
				status = Win32.CopyFile( src.getAbsolutePath(), dest.getAbsolutePath() );
				// make the copied file read only if requested
				if ( getReadOnly() )
                {
					setFileWriteable(dest, false);
                }
			}
		}
		catch( Throwable e )
		{
			status = -1;
			MessageBox.exception( e );
		}
		if ( status != 1 )
		{
			MessageBox.errorAlert( sRes.getString("install.copy.title"),
				sRes.getString("install.copy.msg1") + " " + dest +
				sRes.getString("install.copy.msg2"), 99);
			return false;
		}
		else
			return true;
	}
	
	//Here is our function to log the copy of a single file. 
	//If we need to log this destination then we will use this second
	//version of copy. if we want no logging, then use the first
	//copy function.
	//The third argument is the type of log entry to add to the installed list.
	static void CopySingleFile( File src, File dest, String logA )
	{
		// dest is added to the installed list only when the copy reported success.
		if ( CopySingleFile( src, dest ) )
			Installer.getInstalledList().addFileToList( dest.getPath(), logA );
	}
	
	//This function will take a file and a bool as input.  This bool will
	//determien if the file should be set read only or ready write.
	static void setFileWriteable( File aFile, boolean writeFlag )
	{
		try
		{
			if( aFile.exists() )
			{
				if( writeFlag )
					mwinstall.changeFileAttribute(aFile.getAbsolutePath(), "w");
				else
					mwinstall.changeFileAttribute(aFile.getAbsolutePath(), "r");
			}
		}
		catch( Throwable e )
		{    
			MessageBox.exception( e );
		}
	}

	
	// this function will set if the license manager files should be installed
	static void setInstallLmFiles( boolean theValue )
	{
		licensemanager = theValue;
	}
	
	
	// this function will to get if the license manager files should be installed
	static boolean getInstallLmFiles()
	{
		return licensemanager;
	}
	
	
	// this function will be used to set the list of updated products
	static void setUpdatedProds( String prodList )
	{
		updatedProds = prodList;
	}
	
	
	// this function will be used to get the updated products
	static String getUpdatedProds()
	{
		return updatedProds;
	}
	
	
	// This function will set the new prods
	static void setNewProds( String prodList )
	{
		newProds = prodList;
	}
	
	
	// this function will return all the new prods
	static String getNewProds()
	{
		return newProds;
	}
	
	
	// this function will return if we have any updates we should check for
	static boolean getCheckUpdate()
	{
		return checkForWebUpdates;
	}
	
	static boolean getM()
	{
		return mAssoc;
	}
	
	static void setM( boolean theValue )
	{
		mAssoc=theValue;
	}
	
	static boolean getP()
	{
		return pAssoc;
	}
	
	static void setP( boolean theValue )
	{
		pAssoc=theValue;
	}

	static boolean getMat()
	{
		return matAssoc;
	}
	
	static void setMat( boolean theValue )
	{
		matAssoc=theValue;
	}

	static boolean getMdl()
	{
		return mdlAssoc;
	}
	
	static void setMdl( boolean theValue )
	{
		mdlAssoc=theValue;
	}
	
	static boolean getFig()
	{
		return figAssoc;
	}
	
	static void setFig( boolean theValue )
	{
		figAssoc=theValue;
	}
	
	// This will take the driveNum and a return the proper CDPath that the user set at the beginning of the install.
	// If the driveNum is out of range it returns an empty string.
	static String getCDPath( int driveNum )
	{
		try
		{
			// Valid indexes are 0 to 4. An index outside that range shows the exception and
			// returns "". A slot that was never set returns null.
			return(CDPath[driveNum]);
		}
		catch( Throwable e )
		{
			MessageBox.exception( e );
			return ("");
		}
	}
	
	// This will take drvNum to set which number CDPath to set, and it will set the path to newPath.
	static void setCDPath( int drvNum, String newPath )
	{
		// Unlike getCDPath, an index outside 0 to 4 throws here.
		CDPath[drvNum] = newPath;
	}

	// this function handles the logging of the output for the log file
	// this function is used to write info when the debug is at level 0.
	static void debugLevelZero( String outStr )
	{
		// if we are running with any debug flag, then add the date the time to the line.
		if ( getDebugMode() >= 1 )
			outStr = ( (new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ")).format(new Date()) ).concat(outStr);
		silent.OutputData(outStr);		
	}

	
	// this function handles the logging of the output for the log file
	// this function is used to write info when the debug is at level 1.
	static void debugLevelOne( String outStr )
	{
		if ( getDebugMode() >= 1)
		{
			String dateLine = ( (new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ")).format(new Date()) ).concat(outStr);
			silent.OutputData( dateLine );
		}
	}

		
	//this function handles the logging of the output for the log file
	//this function is used to write info when the debug is at level 2.
	static void debugLevelTwo( String outStr )
	{
		if ( getDebugMode() >= 2)
		{
			String dateLine = ( (new SimpleDateFormat("(MMM dd, yyyy HH:mm:ss) ")).format(new Date()) ).concat(outStr);
			silent.OutputData( dateLine );
		}
	}
	
	
	// This function will register MATLAB as the OLE server
	// it does this through mlautoregister.dll in the bin\win32 directory
	static void RegOLEServer()
	{
		int status;
		String destPath;

		destPath = getDestinationPath();
		// Batch installs skip OLE registration, but unRegOLEServer has no such check.
		if( getBat() )
			return;

		//Tell the user what we are doing
		debugLevelZero( sRes.getString("install.oleserver") );

		try
		{
			status = Win32.RegisterAutomationServer( destPath + "bin\\win32\\mlautoregister.dll", destPath + "bin\\win32", displayArray.getInstance().getSelectedMatlabVersion() );
		}
		catch( Throwable e )
		{
			// treat any error here as a failed registration
			status = 0;
		}
		// tell the user of the error if there was one
		if ( status == 0 )
		{
			MessageBox.warningAlert( sRes.getString("install.oleserver.title"),
				sRes.getString("install.oleserver.errormsg"), 99);
		}
	}



	// This function will UN-REGISTER MATLAB as the OLE server
	// it does this through mlautoregister.dll in the bin\win32 directory
	static void unRegOLEServer()
	{
		int status;
		String destPath;
		
		destPath = getDestinationPath();
		
		//Tell the user what we are doing
		debugLevelZero( sRes.getString("uninstall.oleserver") );
		
		try
		{
			status = Win32.UnRegisterAutomationServer( destPath + "bin\\win32\\mlautoregister.dll", destPath + "bin\\win32", displayArray.getInstance().getSelectedMatlabVersion() );
		}
		catch( Throwable e )
		{
			// treat any error here as a failed un-registration
			status = 0;
		}
		// no error is reported to the user here.
	}
	
	
	// this function this function is to determine whether to turn off buttons etc due to poor contrast
	static boolean highContrast()
	{
		String scheme = null;
		// Non-NT systems use the system high-contrast flag. Otherwise the registry scheme name
		// must contain "High Contrast".
		if (!Win32.isWinNT() && Win32.isHighContrast())
			return true;
		else if ( (scheme = getDisplayScheme()) != null && scheme.indexOf("High Contrast") != -1 )
			return true;
		else
			return false;
	}
	
	
	//this function gets the scheme to see if they are using High Contrast
	private static String getDisplayScheme()
	{
		return (new RegistryKey("HKEY_CURRENT_USER", "Control Panel\\Appearance", "Current").getValue()); 
	}	
	
	
	//this function will pass in two version strings and it will return an integer
	//that tells the user if the second version is greater then, less then, or equal to
	//the first version number.
	// return negative if path2 > path1, 0 if they are equal, positive if path1 > path2
	static int compareVersionNumbers(String path1, String path2)
	{
		if (path1.equalsIgnoreCase(path2))
            return 0;
		
		int alphaPath1 = path1.indexOf("alpha");
		int alphaPath2 = path2.indexOf("alpha");
		int betaPath1 = path1.indexOf("beta");
		int betaPath2 = path2.indexOf("beta");
        String [] strArray1 = null;
        String [] strArray2 = null;
        
        // Now that we know that the version numbers are not the same, lets look
        // into them further
        //Lets cut off everything in the string above and after the beta
        if( alphaPath1 > -1 )
        {
            // Splitting on "alpha" or "beta" leaves the numeric prefix in element 0 and the suffix
            // in element 1. For example, "7.0beta2" becomes {"7.0", "2"}.
            strArray1 = path1.split("alpha");
        }
		else
        {
            strArray1 = path1.split("beta");
        }
        // Do the same for version-string 2
        if( alphaPath2 > -1 )
        {
            strArray2 = path2.split("alpha");
        }
		else
        {
            strArray2 = path2.split("beta");
        }
		
        // Now lets get into the Alpha and Beta pieces that we may have in the version.
        // If one of the version numbers has an Alpha or a beta and the other has neither
        // than an alpha or beta is always lower
		StringTokenizer str1 = new StringTokenizer(strArray1[0], ".");
		StringTokenizer str2 = new StringTokenizer(strArray2[0], ".");
		
		// Fields are compared left to right. When all shared fields are equal, the version with
		// more fields is newer, so "7.0.1" against "7.0" returns 1.
		while(str1.hasMoreTokens() || str2.hasMoreTokens())
		{
			if (( str1.hasMoreTokens() ) && (!str2.hasMoreTokens()) )
                return 1;
			else if (( !str1.hasMoreTokens() ) && (str2.hasMoreTokens())	)
                return -1;
			
			String s1 = str1.nextToken();
			String s2 = str2.nextToken();
            
			int result;
			try
			{
				// Numeric fields compare by value, so "10" is newer than "9". If either field is
				// not a plain number, the pair is compared as strings instead.
				result = new Long(Long.parseLong(s1)).compareTo(new Long(Long.parseLong(s2)));
			}
			catch (NumberFormatException e)
			{
				result = s1.compareTo(s2);
			}
			if ( result != 0 )
				return result;
		}
		
		// if all of the compares match and only one of them has an alpha, then
        // it is always the lower of the two versions
		if ( alphaPath1 > -1 )
		{
			if ( alphaPath2 > -1 )
                return strArray1[1].compareTo( strArray2[1] );
			else
                return -1;
		}
        // check to see if we have a beta in the first half
		else if ( betaPath1 > -1 )
		{
            // check to see if we have an alpha in the seocond half
            // if so then since we have a beta in the first half that is a higher version
			if (alphaPath2 > -1 )
                return 1;
            // otherwise if we have a beta in the second half as well
            // compare what follows the betas.
            else if ( betaPath2 > -1 )
            {
                // Two betas are ordered by the text after "beta", compared as strings. "beta2" is
                // newer than "beta10" under this rule.
                return strArray1[1].compareTo( strArray2[1] );
            }
            // we have a beta in the first half of the version and neither and alpha nor a beta in the second half, that is lower.
			else
                return -1;   
		}
		else if ( ( alphaPath2 > -1 ) || ( betaPath2 > -1 ) )
            return 1;
		else   
			return 0;
    }	
	
	static void setVisible( boolean vs )
	{
		visible = vs;
	}
	
	static boolean isVisible()
	{
		return visible;
	}
	
	// this function will return true if char passed in falls outside the range of 
	// printable ascii and false if it is within it
	static boolean isNonEnglishCharacter( char theChar )
	{
		// Only 32 to 126 count as English, so tab, newline and any accented letter return true.
		if ( (theChar >= 32) && (theChar <= 126) )
			return false;
		else
			return true;
	}

	
	// this function will return a true if Matlab Already exists in the destination Path.
	static boolean checkMatlabExists()
	{
		File file2 = new File( getDestinationPath() + "bin\\win32");
            
		// Both the bin\win32 directory and a MATLAB entry in the installed list are required.
		if ( file2.exists() )
		{
			if ( Installer.getInstalledList().isInProductList( "MATLAB" ) )
				return true;
		}
		return false;
	}
	
	
	//this will set whether MATLAB already exists
	static void setMLAlreadyExists( boolean val )
	{
		PreExistingMatlab = val;
	}
	
	
	//this function will return whether MATLAB already exists
	static boolean getMLAlreadyExists()
	{
		return ( PreExistingMatlab );
	}
	
	
	//this will set the bothSyms flag
	static void setbothSyms(boolean val)
	{
		bothSyms = val;
	}
	
	
	//this function will return the bothSyms flag
	static boolean isbothSyms()
	{
		return (bothSyms);
	}
	
	
	//set the temporary source path, making sure it ends with a separator
	static void setTempSource(String theValue)
	{
        if (!theValue.endsWith(File.separator))
        {
            tempSource = theValue + File.separator;
        }
            else
        {
            tempSource = theValue;
        }
	}
	
	
	//return the temp source, or the source path if no temp source is set
	static String getTempSource()
	{
		// An empty temp source falls back to the source path.
		if (tempSource.equalsIgnoreCase(""))
		{
		     return getSourcePath();
		}
		else
		{
		     return tempSource;
		}
	}
}
