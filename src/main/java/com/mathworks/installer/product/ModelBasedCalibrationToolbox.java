package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * General ModelBasedCalibrationToolbox implementation class
 */
public final class ModelBasedCalibrationToolbox extends MWProductDefault
{

    /**
     * public final product number for the ModelBasedCalibrationToolbox
     */
    public static final int PRODUCT_NUMBER = 68;

    //the list of directories to use for install / uninstall
    private List<String> listOfInstallDirs = null;
    private List<String> listOfUninstallDirs = null;

    public ModelBasedCalibrationToolbox()
    {
        super( ModelBasedCalibrationToolbox.PRODUCT_NUMBER );
    }

    /**
     * Built once on first use, so later changes to the destination path are not seen. Install
     * handles the system folder first; uninstall handles it last.
     */
    private List<String> getListOfInstallDirs()
    {
        if( listOfInstallDirs == null )
        {
            listOfInstallDirs = new ArrayList<String>();

            //this path is in the destination path\system directory
            listOfInstallDirs.add( util.getDestinationPath()
                    + //this is C:\matlab\
                            "toolbox" + File.separator + "mbc" + File.separator + "mbcguitools" + File.separator
                            //toolbox\mbc\mbcguitools
                            + "ocx" + File.separator + "system" + File.separator
                            + //ocx\system\
                            ""

            );

            //this path is in the mbcguitools\ocx directory
            listOfInstallDirs.add( util.getDestinationPath()
                    + //this is C:\matlab\
                            "toolbox" + File.separator + "mbc" + File.separator + "mbcguitools" + File.separator
                            //toolbox\mbc\mbcguitools
                            + "ocx" + File.separator + ""//ocx\

            );

        }
        return listOfInstallDirs;
    }

    private List<String> getListOfUninstallDirs()
    {
        if( listOfUninstallDirs == null )
        {
            listOfUninstallDirs = new ArrayList<String>();

            //this path is in the mbcguitools\ocx directory
            listOfUninstallDirs.add( util.getDestinationPath()
                    + //this is C:\matlab\
                            "toolbox" + File.separator + "mbc" + File.separator + "mbcguitools" + File.separator
                            //toolbox\mbc\mbcguitools
                            + "ocx" + File.separator + ""//ocx\
            );

            //this path is in the destination system directory
            listOfUninstallDirs.add( util.getDestinationPath()
                    + //this is C:\matlab\
                            "toolbox" + File.separator + "mbc" + File.separator + "mbcguitools" + File.separator
                            //toolbox\mbc\mbcguitools
                            + "ocx" + File.separator + "system" + File.separator + ""//ocx\system\
            );

        }
        return listOfUninstallDirs;
    }

    /*
     *******************************************************************************
     * Per MWProduct
     *******************************************************************************
     */

    @Override
    public boolean postInstall()
    {
        boolean willContinue = true;

        //install the dll & ocx files of each directory

        List<String> listOfInstallDirs = getListOfInstallDirs();

        // Only paths containing "ocx\system\" copy to the system directory with forced copy
        // registration. Other paths get 0 for both flags. The loop stops at the first folder with
        // a failure, so the second folder is then skipped.
        for( String theDir : listOfInstallDirs )
        {
            int desSystem = 1;
            int forceReg = 1;
            int forceRegCopy = 1;

            //skip trying to self register a dlls and do not install in the system dir.
            if( -1 == theDir.indexOf( "ocx" + File.separator + "system" + File.separator + "" ) )
            {
                desSystem = 0;
                forceRegCopy = 0;
            }

            willContinue = copyVersionedFiletoSystemDir( theDir, desSystem, forceReg, forceRegCopy );
            if( !willContinue )
                break;
        }

        return willContinue;
    }

    /**
     * All .dll files, then all .ocx files, are passed to installMBCSystemFiles. A failure shows a
     * warning, and the remaining files are still processed. The method returns false if any file
     * failed.
     */
    private static boolean copyVersionedFiletoSystemDir( String sourceDir, int desSystem, int forceReg, int forceRegCopy )
    {
        boolean willContinue = true;
        StringBuffer caption = new StringBuffer( 16 );

        //enumerate all the dll and ocx files
        FileEnumerator enumeratedFiles[] = { new FileEnumerator( sourceDir + "*.dll" ), new FileEnumerator( sourceDir + "*.ocx" ), };

        for( FileEnumerator fileEnumerator : enumeratedFiles )
        {
            for( int i = 0; i < fileEnumerator.length(); i++ )
            {
                String filename = fileEnumerator.getName( i );
                int iReturn = mwinstall.installMBCSystemFiles( sourceDir + filename, desSystem, forceReg, forceRegCopy, caption );

                if( iReturn == 0 )
                {
                    //if for some reason our file didn't install, let's put out a message and continue.
                    willContinue = false;

                    String title = Installer.getInstance().getResources().getString( "mbc.title" );
                    String message = caption.toString();

                    WIOptionPane.show( Installer.getInstance(), message, title, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION );
                }
            }
        }
        return willContinue;
    }

    @Override
    public void uninstall()
    {
        StringBuffer caption = new StringBuffer( 16 );

        List<String> listOfUninstallDirs = getListOfUninstallDirs();

        // Unlike install, a failure never stops the loop. Each one only shows a warning.
        for( String sourceDir : listOfUninstallDirs )
        {

            int desSystem = 1;
            int forceReg = 1;
            int forceRegCopy = 1;

            FileEnumerator[] enumeratedFiles = new FileEnumerator[] { new FileEnumerator( sourceDir + "*.dll" ),
                    new FileEnumerator( sourceDir + "*.ocx" ), };

            //skip trying to self register a dlls and do not install in the system dir.
            if( -1 == sourceDir.indexOf( "ocx" + File.separator + "system" + File.separator + "" ) )
            {
                desSystem = 0;
                forceRegCopy = 0;
            }

            for( FileEnumerator fileEnumerator : enumeratedFiles )
            {
                for( int i = 0; i < fileEnumerator.length(); i++ )
                {
                    String filename = fileEnumerator.getName( i );

                    int iReturn = mwinstall.uninstallMBCSystemFiles( sourceDir + filename, desSystem, forceReg, forceRegCopy, caption );
                    if( iReturn == 0 )
                    {
                        String title = Installer.getInstance().getResources().getString( "ocx.title" );
                        String message = caption.toString();

                        WIOptionPane.show( Installer.getInstance(), message, title, JOptionPane.WARNING_MESSAGE,
                                JOptionPane.DEFAULT_OPTION );
                    }
                }
            }
        }

        super.uninstall();
    }

    /*
     *******************************************************************************
     * Private Inner Class to retrieve dlls & ocx's from input Path
     *******************************************************************************
     */
    private static final class FileEnumerator implements FilenameFilter
    {

        private File[] fileList = null;
        private String filenamePattern = "";
        private String pathName = "";

        /**
         * Example: "dir\*.dll" gives path "dir" and pattern ".dll". A name not of the form "*.x"
         * leaves the pattern empty, so every file matches.
         */
        FileEnumerator( String dllWildcard )
        {
            File file = new File( dllWildcard );
            pathName = file.getParent();

            String filename = file.getName();
            //expects the input to be like *.xyz, this will keep the .xyz part of *.xyz
            if( filename.startsWith( "*." ) && filename.length() > 2 )
                filenamePattern = filename.substring( 1 );
        }

        public boolean accept( File dir, String filename )
        {
            // The folder comparison ignores case but the suffix match does not, so "A.DLL" is not
            // matched by "*.dll".
            return dir.toString().equalsIgnoreCase( pathName ) && filename.endsWith( filenamePattern );
        }

        /**
         * The listing is made on first use and cached. Files added later are not seen.
         */
        String getName( int n )
        {
            if( fileList == null )
            {
                setupFileList();
            }

            return fileList[ n ].getName();
        }

        int length()
        {
            if( fileList == null )
            {
                setupFileList();
            }
            return fileList.length;
        }

        void setupFileList()
        {
            File enumeratedDir = new File( pathName );

            fileList = enumeratedDir.listFiles( this );
            // a missing directory has no files
            if( fileList == null )
            {
                fileList = new File[ 0 ];
            }
        }
    }
}
