package com.mathworks.installer.product;

import com.mathworks.installer.InstalledList;
import com.mathworks.installer.Installer;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanel;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;

import java.io.File;

/**
 * This class has all the methods that are needed to
 * install the MATLAB product
 */
public final class MATLAB extends MWProductDefault {
    // product number for MATLAB
    
	public static final int PRODUCT_NUMBER = 1;

    public MATLAB() {
		super(PRODUCT_NUMBER);
    }

    @Override
    public boolean isMatlab(){
        return true;
    }

    // Method MATLAB overrides is to uninstall the old version whenever a
    // new version is overwriting it.
    @Override
    protected void preInstallAction(){
        ProgressUpdater pu = StatusPanel.getInstance().getProgressUpdater();
        InstalledList il = Installer.getInstalledList();
        // always uninstall previous MATLABs
        if (il.isInProductList(1)) {
            final int isdiffVersion =
                il.compareVersion(PRODUCT_NUMBER, getVersionNumber());
            // A nonzero result means the installed MATLAB has another version. Then every
            // installed product is removed, not only MATLAB, with progress paused meanwhile. Zero
            // removes only this product's files.
            if (isdiffVersion != 0) {
                // different versions - totally uninstall MATLAB
                pu.pause();
                pu.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous") + ' ' + getLegalName());
                uninstallUtil.uninstallAllProducts();
                pu.unpause();
            } else {
                // same version - just remove MATLAB files
                pu.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous") + ' ' + getLegalName());
                uninstallUtil.uninstallProduct(getProductNumber(), false);
            }
        }
    }

    // MATLAB specific code that registers the OCX and DLL files
    @Override
    public boolean postInstall() {
        String targRoot = util.getDestinationPath();
        String arch = util.getArch();

        // Register the winfun OCX files
        util.registerOcxs(targRoot +
                               "toolbox" + File.separator +
                               "matlab" + File.separator +
                               "winfun" + File.separator +
                                arch + File.separator +
                               "*.ocx");
        // Register the DataSink and DataSource DLLS
        util.registerOcxs(targRoot +
                          "toolbox" + File.separator +
                          "matlab" + File.separator +
                          "audiovideo" + File.separator +
                          "private" + File.separator +
                          arch + 
                          File.separator +
                          "MatlabDataSink.dll");

        util.registerOcxs(targRoot +
                          "toolbox" + File.separator +
                          "matlab" + File.separator +
                          "audiovideo" + File.separator +
                          "private" +  File.separator +
                          arch + 
                          File.separator +
                          "MatlabDataSource.dll");
        
        // Pruning runs last, after all registrations have been made.
        removeExtraFiles(targRoot);
        return true;
    }
    
    /** Overrides MWProductDefault.uninstall().
     */
    @Override
    public void uninstall(){
        // Undoes postInstall in turn: the OLE server, the winfun controls, DataSink and
        // DataSource, and the system PATH entry. All of this runs before super.uninstall().
        String targRoot = util.getDestinationPath();
        String arch = util.getArch();

        // Unregister OLE Automation server
        util.unRegOLEServer();

        // Unregister the winfun OCX files
        util.unRegisterOcxs(targRoot +
                            "toolbox" + File.separator +
                            "matlab" + File.separator +
                            "winfun" + File.separator +
                            arch + File.separator +
                            "*.ocx");

        // unregister the DataSink and DataSource
        util.unRegisterOcxs(targRoot +
                            "toolbox" + File.separator +
                            "matlab" + File.separator +
                            "audiovideo" + File.separator +
                            "private" + File.separator +
                             arch + File.separator +
                            "MatlabDataSink.dll");

        // Must match the postInstall path exactly, including arch, or the DLL stays registered.
        util.unRegisterOcxs(targRoot +
                              "toolbox" + File.separator +
                              "matlab" + File.separator +
                              "audiovideo" + File.separator +
                              "private" + File.separator +
                              arch + File.separator +
                              "MatlabDataSource.dll");

        // Remove the bin path from the system path
        util.removeBinFromSystemPath();
        
        super.uninstall();
    }

    // remove extra files and empty directories that should not stay installed
    private static void removeExtraFiles( String targRoot ){

        // cannot just remove directories as they may contain a few files we do want
        String[] matlabUtilDirsToRemove = new String[0];

        // Both lists default to empty, so a non-student install deletes nothing here.
        String[] matlabUtilFilesToRemove = new String[0];

        if (licenseUtil.isStudent()) {
            // Entries are relative to targRoot, which must end in a separator. The same relative
            // name is what is removed from the installed list.
            matlabUtilFilesToRemove = new String[] { "bin\\win32\\deactivate_matlab.exe"};
            matlabUtilDirsToRemove  = new String[] {};
        } 
                                              
        // remove the complete files
        int fileCount = matlabUtilFilesToRemove.length;
        InstalledList installedList = Installer.getInstalledList();
 
        for (int i = 0; i < fileCount; i++){
            final String filename = targRoot + matlabUtilFilesToRemove[i];
            util.deleteSingleFile(new File(filename));
            installedList.removeFileFromList(matlabUtilFilesToRemove[i]);
        }

        // remove the empty directories
        fileCount = matlabUtilDirsToRemove.length;
        for (int i = 0; i < fileCount; i++){
            final String dirname = targRoot + matlabUtilDirsToRemove[i];
            File dirFile = new File(dirname);
            // list() returns null when the path is missing or is not a directory. Such entries,
            // and directories that still hold files, are left in place.
            String[] dirContents = dirFile.list();
            // only remove if empty
            if (dirContents != null && dirContents.length == 0){
                util.deleteSingleFile( dirFile);
                installedList.removeDirFromList(matlabUtilDirsToRemove[i]);
            }
        }
    }
}
