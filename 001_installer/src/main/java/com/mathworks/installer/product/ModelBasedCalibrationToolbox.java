package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ModelBasedCalibrationToolbox extends MWProductDefault
{
    public static final int PRODUCT_NUMBER = 68;

    /**
     * Both lists are built on first use from the destination path at that moment. A destination
     * path changed later is not picked up.
     */
    private List<String> listOfInstallDirs          = null;
    private List<String> listOfUninstallDirs        = null;

   /**
    * Constructor
    */
    public ModelBasedCalibrationToolbox()
    {
        super( PRODUCT_NUMBER);
    }

    /**
     * List of directories where ocx files are to be under install.
     * @return List <String>
     */
    private List<String> getListOfInstallDirs()
    {
        if( listOfInstallDirs == null )
        {
            listOfInstallDirs = new ArrayList<String>();
            listOfInstallDirs.add( util.getDestinationPath() + "toolbox" + File.separator + "mbc" +
            		File.separator + "mbcguitools" + File.separator + "ocx" + File.separator + "system" + File.separator + "");
            listOfInstallDirs.add( util.getDestinationPath() + "toolbox" + File.separator + "mbc" +
            		File.separator + "mbcguitools" + File.separator + "ocx" + File.separator + "");

        }

        return( listOfInstallDirs );
    }

    /**
     * List of directories where ocx files are to be present for uninstallation.
     * @return List <String>
     */
    private List<String> getListOfUninstallDirs()
    {
        // Uninstall walks the same two directories as install but in reverse order: the ocx
        // directory first, then its system subdirectory.
        if( listOfUninstallDirs == null )
        {
            listOfUninstallDirs = new ArrayList<String>();
            listOfUninstallDirs.add( util.getDestinationPath() + "toolbox" + File.separator + "mbc" +
            		File.separator + "mbcguitools" + File.separator + "ocx" + File.separator + "");
            listOfUninstallDirs.add( util.getDestinationPath() + "toolbox" + File.separator + "mbc" +
            		File.separator + "mbcguitools" + File.separator + "ocx" + File.separator + "system" + File.separator + "");

        }

        return( listOfUninstallDirs );
    }


    /**
    * Does post install registration
    * @return true if post install registration was successful; otherwise false
    */
    public boolean postInstall()
    {
        String filepath = null;
        boolean result = true;
        List<String> dirsList = getListOfInstallDirs();
        // Directories are handled in list order. The first directory that reports a failure ends
        // the loop, so the remaining ones are not processed.
        for( Iterator<String> iter = dirsList.iterator(); iter.hasNext(); )
        {
            filepath = (String) iter.next();
			  int doSys = 1;	// copy versioned file to system directory
			  int behave2nd = 1;// copy versioned file to system directory on behalf of the filepath diretory because of failure from doSys
              // Only a path containing "ocx<sep>system<sep>" passes 1 for doSys and behave2nd. The
              // other directory passes 0 for both, and the third argument is always 1.
              if (filepath.indexOf("ocx" + File.separator + "system" + File.separator + "") == -1) 
              {
                doSys = 0;
                behave2nd = 0;
              }
			  result = copyVersionedFiletoSystemDir( filepath, doSys, 1, behave2nd);
            if ( !result)
            {
                // do not continue if there is no success
                return false;
            }
        }

    	return result;
    }

    /**
     * Copies the ocx and dll files, providing versioning support if the component provides versioning information.
     * @param filepath
     * @param doSys - if summary property operation fails then doSys indicates copying ocx file to system directory
     * @param behave2nd - if doSys operation fails then behave2nd indicates copying ocx file to filepath directory
     * @return false if installing any of the files failed; otherwise true
     */
    private static boolean copyVersionedFiletoSystemDir(String filepath, int doSys, int uninstall, int behave2nd)
    {
        int status = 1;
        boolean result = true;

        StringBuffer errMsg = new StringBuffer(16);

        FileEnumerator[] files = {
                                new FileEnumerator( filepath + "*.dll" ),
                                new FileEnumerator( filepath + "*.ocx" )
                            };

        for( int typeIdx = 0; typeIdx < files.length; ++typeIdx )
        {
            for( int i = 0; i < files[typeIdx].length(); ++i )
            {
                String aFile = files[typeIdx].getName(i);
                status = mwinstall.installMBCSystemFiles( filepath + aFile, doSys, uninstall, behave2nd, errMsg );

                if ( status == 0 )
                {
                    result = false;

                    // Create an appropriate title for the error alert
                    WIResourceBundle resBundle = Installer.getInstance().getResources();
                    String title = resBundle.getString("mbc.title");
                    String msg = errMsg.toString();
                    WIOptionPane.show( Installer.getInstance(), msg, title, 2, -1);
                }
            }
        }

        return result;

    }

    public void uninstall()
    {
        // A failure here only shows an alert. Every file is attempted, and super.uninstall always
        // runs at the end.
        StringBuffer errMsg = new StringBuffer(16);
		//unreg all ocx, dll files in install location
        String filepath = null;
        List<String> dirsList = getListOfUninstallDirs();
        for( Iterator<String> iter = dirsList.iterator(); iter.hasNext(); )
        {
            filepath = (String) iter.next();
			  int doSys = 1;
			  int behave2nd = 1;// copy versioned file to system directory on behalf of the filepath diretory because of failure from doSys
              if (filepath.indexOf("ocx" + File.separator + "system" + File.separator + "") == -1) 
              {
                doSys = 0;
                behave2nd = 0;
              }
            FileEnumerator[] files = {
                    new FileEnumerator( filepath + "*.dll" ),
                    new FileEnumerator( filepath + "*.ocx" )
                };

            for( int typeIdx = 0; typeIdx < files.length; ++typeIdx )
            {
                for( int i = 0; i < files[typeIdx].length(); ++i )
                {
                    String aFile = files[typeIdx].getName(i);
					int status = mwinstall.uninstallMBCSystemFiles( filepath + aFile, doSys, 1, behave2nd, errMsg );

					if ( status == 0 )
                    {
                        // Create an appropriate title for the error alert
                        WIResourceBundle resBundle = Installer.getInstance().getResources();
						String title = resBundle.getString( "ocx.title" );
						String msg = errMsg.toString();
						WIOptionPane.show( Installer.getInstance(), msg, title, 2, -1);
                    }

                }
            }

        }

        super.uninstall();
    }

    /**
     * Lists the files in the parent directory of the spec whose names end with the text after "*".
     * "C:\dir\*.dll" gives directory "C:\dir" and pattern ".dll". A name without a leading "*."
     * leaves the pattern empty, so every file in that directory matches.
     */
    private static final class FileEnumerator implements FilenameFilter
    {
        private File[] fileList = null;
        private String filenamePattern = "";		// extension pattern of filename
        private String pathName = "";				// pathname of wildcard filespec

        /**
         * package visible constructor
         * assumes a pathname and a wildcard like for ls: "somepath\*.ext", a common use is "*.dll"
         */
        FileEnumerator(String filespec)
        {
            File f = new File( filespec);
            this.pathName = f.getParent();

            String filename = f.getName();
            if( filename.startsWith( "*.") && filename.length() > 2 )
            {
                this.filenamePattern = filename.substring(1);
            }
        }

        /*
         * interface FilenameFilter
         */
        public boolean accept(File dir, String name)
        {
            // The directory is compared ignoring case, but the extension is case-sensitive, so
            // "A.DLL" does not match ".dll".
            return( dir.toString().equalsIgnoreCase( pathName ) && name.endsWith( filenamePattern ) );
        }


        /**
         * The listing is taken on first access and cached. Files that appear afterwards are not
         * seen.
         */
        String getName(int index)
        {
            if( fileList == null )
            {
                setupFileList();
            }

            return( fileList[index].getName() );
        }

        int length()
        {
            if( fileList == null )
            {
                setupFileList();
            }

            return( fileList.length );
        }

        void setupFileList()
        {
            // listFiles returns null when the directory is missing or unreadable. The empty array
            // keeps length() at 0 and getName from failing on null.
            fileList = new File( pathName ).listFiles( this );
            if( fileList == null )
            {
                fileList = new File[0];
            }
        }
    }

}
