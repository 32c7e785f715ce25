/*
 * Installs and registers OCX controls and a COM DLL found under the destination path's
 * toolbox/rtw/targets/xpc tree, then removes them on uninstall. postInstall passes each of the
 * three fixed OCX names found in the xpcmngr/ocx folder to mwinstall.installMBCSystemFiles, then
 * registers everything from getNonSystemOCXFiles with util.registerOcxs. uninstall uninstalls the
 * system-directory copies of those three names, unregisters the non-system files plus the toolbox
 * copies of the three names, and then calls the base uninstall. The fileNames array is the rule
 * that separates system files from the rest.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.util.ArrayList;

// Installs and registers the OCX controls and COM libraries shipped with xPC Target.
final class XPCTarget extends MWProductDefault {
    public final static int PRODUCT_NUMBER = 56;

    /**
     * These names are matched case-insensitively in getNonSystemOCXFiles; uninstall looks for them
     * both in the Windows system directory and under the toolbox ocx folder.
     */
    private final String[] fileNames = {
        "MSCOMCTL.OCX",
        "MSHFLXGD.OCX",
        "RICHTX32.OCX",
    };

    XPCTarget() {
        super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        WIResourceBundle resBundle = Installer.getInstance().getResources();
        StringBuffer szStatusBuf = new StringBuffer();
        boolean isReg = true;
        String destPath = util.getDestinationPath();
        String srcBasePath = destPath+"toolbox"+
                File.separator+"rtw"+
                File.separator+"targets"+
                File.separator+"xpc"+
                File.separator+"xpc"+
                File.separator+"xpcmngr"+
                File.separator+"ocx"+
                File.separator;

        for ( int i=0; i<fileNames.length; i++ ) {
            File tmpFile = new File(srcBasePath+fileNames[i]);
            // Names missing from the ocx folder are skipped without a message; a zero return is
            // treated as failure and shows the accumulated status text, but it never changes the
            // method's return value.
            if ( tmpFile.isFile() ) {
                int nRet = mwinstall.installMBCSystemFiles(tmpFile.getAbsolutePath(), 1, 1, 1, szStatusBuf);

                if ( nRet == 0 ) {
                    WIOptionPane.show(Installer.getInstance(), szStatusBuf.toString(),
                            resBundle.getString("ocx.title"),2,-1);
                }
            }
        }

        // Each failed registration shows an alert and clears isReg, but the loop continues, so
        // later files still get registered; the method returns false if any one of them failed.
        ArrayList<String> nonSystemOcxList = this.getNonSystemOCXFiles();
        for ( int i=0; i<nonSystemOcxList.size(); i++ ) {
            if (!util.registerOcxs((String)nonSystemOcxList.get(i)) ) {
                WIOptionPane.show(Installer.getInstance(), resBundle.getString("xpc.alertmsg"), resBundle.getString("gauges.alerttitle"),
                        2, -1);
                isReg = false;
            }
        }

        return isReg;
    }

    @Override
    public void uninstall() {
        StringBuffer szStatusBuf = new StringBuffer();
        String destPath = util.getDestinationPath();


        //-- Un-Register common shared files (they are copied to the Windows system directory)
        for ( int i=0; i<fileNames.length; i++ ) {
            String filename = Win32.GetSystemDirectory() + File.separator + fileNames[i];
            int nRet;
            nRet = mwinstall.uninstallMBCSystemFiles(filename, 1, 1, 1, szStatusBuf);

            if (nRet == 0) {
                WIResourceBundle resBundle = Installer.getInstance().getResources();
                WIOptionPane.show(Installer.getInstance(), szStatusBuf.toString(),
                        resBundle.getString("ocx.title"),2,-1);
            }

        }//commonShared files

//      Un-Register the remaining OCXs if any.
        String srcBasePath = destPath+"toolbox"+
                File.separator+"rtw"+
                File.separator+"targets"+
                File.separator+"xpc"+
                File.separator+"xpc"+
                File.separator+"xpcmngr"+
                File.separator+"ocx"+
                File.separator;

        ArrayList<String>  nonSystemOcxList = this.getNonSystemOCXFiles();
        // The toolbox copies of the three system names are appended here so they are unregistered
        // as well, since getNonSystemOCXFiles leaves them out.
        for ( int i=0; i<fileNames.length; i++ )
            nonSystemOcxList.add(srcBasePath+fileNames[i]);

        for ( int i=0; i<nonSystemOcxList.size(); i++ ) {
            util.unRegisterOcxs((String)nonSystemOcxList.get(i));
        }

        // The base uninstall runs only after every unregistration step above has been attempted.
        super.uninstall();
    }


    private ArrayList<String> getNonSystemOCXFiles() {
        String destPath = util.getDestinationPath();
        // The DLL is always the first entry; files from the ocx folder follow in the order
        // File.list returns them.
        ArrayList<String> nonSystemOcxList = new ArrayList<String>() ;

        //-- xpcapiCOM.dll in the xpc api directory
        nonSystemOcxList.add( destPath + "toolbox"+
                File.separator + "rtw"+
                File.separator + "targets"+
                File.separator + "xpc"+
                File.separator+ "api" +
                File.separator+ "xpcapiCOM.dll");

        //Find the non-system ocx files which are bundled in the xpcmngr ocx directory.
        File ocxFileList = new File( destPath + "toolbox"+
                File.separator + "rtw"+
                File.separator + "targets"+
                File.separator + "xpc"+
                File.separator + "xpc" +
                File.separator + "xpcmngr"+
                File.separator + "ocx" );

        String[] flist = ocxFileList.list();
        // list() returns null when the folder is missing or unreadable, which leaves only the DLL
        // in the result. Example: a folder holding mscomctl.ocx and a.ocx yields the DLL plus the
        // absolute path of a.ocx.
        if ( flist != null ) {
            for ( int i=0; i<flist.length; i++ ) {
                String lFile = (String)flist[i];
                boolean searchFile = false;
                for ( int j=0; j<fileNames.length; j++ ) {
                    if ( lFile.equalsIgnoreCase(fileNames[j]) )
                        searchFile = true;
                }
                /**
                 * We want the non-windows system files. So just ignore whatever we encounter
                 * from the list of windows system files.
                 */
                if ( !searchFile ) {
                    nonSystemOcxList.add(ocxFileList.getAbsolutePath() + File.separator + lFile);
                }
            }
        }

        return nonSystemOcxList;
    }
}// end of XPCTarget
