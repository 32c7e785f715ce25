/*
 * Adds OCX handling to product 56 around the default install and uninstall. postInstall hands
 * three shipped OCX files to mwinstall.installMBCSystemFiles, then registers the xpcapiCOM DLL and
 * every other file in the xpcmngr ocx folder. uninstall passes the system-directory copies of the
 * three files to uninstallMBCSystemFiles. It then unregisters the non-system files and the
 * install-folder copies of the three files before running the default uninstall.
 * getNonSystemOCXFiles builds the list that both methods use, from the destination path at call
 * time.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.mwinstall;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * <p>XPC Target (product#56)</p>
 * 
 * <p>The class contains additional operations to register the xpcmngr OCX files.</p>
 *
 * 
 */
public final class XPCTarget extends MWProductDefault {
   
    /**
     * MWProductFactoryWin uses this as a case label, so it must stay a compile-time constant.
     */
    public static final int PRODUCT_NUMBER = 56;
    /**
     * getNonSystemOCXFiles compares against these names case-insensitively to keep them out of the
     * registration list.
     */
    private final String[] fileNames = {
        "MSCOMCTL.OCX", "MSHFLXGD.OCX", "RICHTX32.OCX"    
    };
   
    public XPCTarget() {
        super(PRODUCT_NUMBER);
    }
    
    public boolean postInstall() {

        final InstUtilResourceBundle resources = Installer.getInstance().getResources();
        final StringBuffer errorText = new StringBuffer();
        final String location = util.getDestinationPath();
        // source ends with a separator, so file names are appended directly. Subfolders are
        // appended to location without a separator, so the code relies on location ending with
        // one.
        final String source = location + "toolbox" + File.separator + "rtw" + File.separator + "targets" + File.separator + "xpc" + File.separator +
            "xpc" + File.separator + "xpcmngr" + File.separator + "ocx" + File.separator;

        // Install the shipped system files
        for (int i = 0; i < fileNames.length; i++) {
            final File file = new File(source + fileNames[i]);
            // Missing files are skipped without a message. A zero return from
            // installMBCSystemFiles only shows errorText as a warning and does not change the
            // return value.
            if (file.isFile()) {
                if (mwinstall.installMBCSystemFiles(file.getAbsolutePath(), 1, 1, 1, errorText) == 0) {
                    WIOptionPane.show(Installer.getInstance(), errorText.toString(), resources.getString("ocx.title"), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
                }
            }
        }
        
        // Register 'non-system' files as well
        boolean returnValue = true;
        final ArrayList<String> nonSystemFiles = getNonSystemOCXFiles();
        
        // Every file is tried even after one fails. returnValue only records that at least one
        // registration failed, and a single warning follows the loop.
        for (final String nSFile : nonSystemFiles) {
            final DllRegistererImpl dRegisterer = new DllRegistererImpl(Installer.getInstance(), Installer.getInstance().getResources());
            if (!dRegisterer.registerOcxs(nSFile)) {
				returnValue = false;
            }
        }
        
        if (!returnValue) {
            WIOptionPane.show(Installer.getInstance(), resources.getString("xpc.alertmsg"), resources.getString("gauges.alerttitle"), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }

        return returnValue;
    }

    public void uninstall() {

        StringBuffer errorText = new StringBuffer();
        String location = util.getDestinationPath();

        // Uninstall the system files from the system directory
        for (int i = 0; i < fileNames.length; i++) {
            // These paths point into the system directory, not the install folder. A zero return
            // shows a warning, and uninstall carries on.
            if (mwinstall.uninstallMBCSystemFiles(Win32.GetSystemDirectory() + File.separator + fileNames[i], 1, 1, 1, errorText) == 0) {
                final InstUtilResourceBundle resources = Installer.getInstance().getResources();
                WIOptionPane.show(Installer.getInstance(), errorText.toString(), resources.getString("ocx.title"), JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
            }
        }

        //Unregister all ocx
        final String xpcocxPath = location + "toolbox" + File.separator + 
        	"rtw" + File.separator + "targets" + File.separator + "xpc" +
            File.separator + "xpc" + File.separator + "xpcmngr" + 
            File.separator + "ocx" + File.separator;

        // getNonSystemOCXFiles builds a new list on each call, so appending the system file paths
        // here does not affect any other caller.
        final ArrayList<String> files = getNonSystemOCXFiles();
        // include the system files in the install folder as well
        for (int i = 0; i < fileNames.length; i++) {
            files.add(xpcocxPath + fileNames[i]);
        }

        for (final String fName : files) {
            final DllRegistererImpl dRegisterer = new DllRegistererImpl(Installer.getInstance(), Installer.getInstance().getResources());
            dRegisterer.unRegisterOcxs(fName);
        }
        // The default uninstall runs last, after every unregister call.
        super.uninstall();
    }

    private ArrayList<String> getNonSystemOCXFiles() {
        final String location = util.getDestinationPath();
        
        final ArrayList<String> nonSystemFiles = new ArrayList<String>();
        final String xpcapiCOM = location  + "toolbox" + File.separator + 
            "rtw" + File.separator + "targets" + File.separator + "xpc" +
            File.separator + "api" + File.separator +"xpcapiCOM.dll"; 
        
        final String xpcmngrPath = location + "toolbox" + File.separator + 
            "rtw" + File.separator + "targets" + File.separator + "xpc" +
            File.separator + "xpc" + File.separator + "xpcmngr" + 
            File.separator + "ocx";
        final File xpcmngr = new File(xpcmngrPath);
        
        nonSystemFiles.add(xpcapiCOM);
        // File.list returns null if the folder is missing or unreadable. In that case the list
        // holds only the DLL path.
        final String[] files = xpcmngr.list();

        if (files != null) {
            for (final String elem : files) {
                boolean add = true;
                // The inner loop keeps scanning after a match. For example, "mscomctl.ocx" matches
                // the first name and is left out, while "other.ocx" is added with its absolute
                // path.
                for (int j = 0; j < fileNames.length; j++) {
                    if (elem.equalsIgnoreCase(fileNames[j])) {
                        add = false;
                    }
                }
                if (add) {
                    nonSystemFiles.add(xpcmngr.getAbsolutePath() + File.separator + elem);
                }
            }
        }
        return nonSystemFiles;
    }
}
