/*
 * Before install, uninstalls an already installed copy: every product when the versions differ,
 * just this product when they match. After install, it registers the winfun ocx files and two
 * audiovideo DLLs, passes bin's dotnetcli.dll to caspolCreateMWSubGroup and deletes listed extra
 * files. Uninstall unregisters the same files, calls util.unRegOLEServer and
 * util.removeBinFromSystemPath, and finishes with the default uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.DllRegisterer;
import com.mathworks.installer.DllRegistererImpl;
import com.mathworks.installer.DotNetUtility;
import com.mathworks.installer.InstalledListIntf;
import com.mathworks.installer.Installer;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanelImpl;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;
import com.mathworks.instutil.JNIException;

import java.io.File;

public final class MATLAB extends MWProductDefault {
    private static final long serialVersionUID = 6635782348568844744L;
    public static final int PRODUCT_NUMBER = 1;
    
    public MATLAB() {
        super(PRODUCT_NUMBER);
    }
    
    // Over-ride of MWProductDefault's super method by the same name.
    @Override
	protected void preInstallAction() {
        ProgressUpdater prog = StatusPanelImpl.getInstance().getProgressUpdater();
        InstalledListIntf installedList=Installer.getInstalledList();
        
        // Nothing happens when PRODUCT_NUMBER is not in the installed list.
        if (installedList.isInProductList(PRODUCT_NUMBER)){
            // Any nonzero compareVersion result counts as a different version and removes all
            // installed products, with the progress updater paused around the removal. A zero
            // result removes only this product.
            if (installedList.compareVersion(PRODUCT_NUMBER, getVersionNumber()) != 0){
                prog.pause();
                prog.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous")
                        + ' ' + getLegalName());
                uninstallUtil.uninstallAllProducts();
                prog.unpause();
            }else{
                prog.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous")
                        + ' ' + getLegalName());
                // The label is set in both branches, but only the all-products removal pauses
                // progress.
                uninstallUtil.uninstallProduct(getProductNumber(), false);
            } 
        }
    }
    
    public boolean postInstall()
    {
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        // toolboxDir and binDir both end in a separator, so folder and file names below are
        // appended directly; destDir must end in one too.
        String toolboxDir = destDir + "toolbox" + File.separator + "matlab"
                + File.separator;
        
        String binDir = destDir + "bin" + File.separator + arch
        + File.separator;
        
        // Register the WinFun ocx files and the audiovideo data sink/source dlls
        DllRegisterer dllReg = new DllRegistererImpl(
                                                     Installer.getInstance(), 
                                                     Installer.getInstance().getResources());
        // The wildcard registers every .ocx in winfun under the architecture folder; the two
        // audiovideo DLLs follow one by one.
        dllReg.registerOcxs(toolboxDir + "winfun" + File.separator + arch 
                            + File.separator + "*.ocx");
        dllReg.registerOcxs(toolboxDir + "audiovideo" + File.separator + "private" +
                File.separator + arch + File.separator +
                "MatlabDataSink.dll");
        dllReg.registerOcxs(toolboxDir + "audiovideo" + File.separator + "private" +
                File.separator + arch + File.separator +
                "MatlabDataSource.dll");
        DotNetUtility dnu;
        Installer installer = Installer.getInstance();
        dnu = util.getDotNetUtility();
        // A JNIException here is reported through installer.exception(e, true) and does not stop
        // the file cleanup or the true result.
        try {
            dnu.caspolCreateMWSubGroup (installer,
                    binDir + "dotnetcli.dll", "dotnetcli");
        } catch (JNIException e) {
            installer.exception(e, true);
        }
        
        removeExtraFiles (destDir);
        return true;
    }
    
    public void uninstall(){
        String destDir = util.getDestinationPath();
        String arch = util.getArch();
        String toolboxDir = destDir + "toolbox" + File.separator + "matlab" + File.separator;
        // util.unRegOLEServer runs before the DLL unregistration, and the default uninstall comes
        // last.
        util.unRegOLEServer();
        
        // Unregister the WinFun ocx files
        DllRegisterer dllReg = new DllRegistererImpl(
                                                     Installer.getInstance(), 
                                                     Installer.getInstance().getResources());
        dllReg.unRegisterOcxs(toolboxDir + "winfun" + File.separator + arch 
                              + File.separator + "*.ocx");
        dllReg.unRegisterOcxs(toolboxDir + "audiovideo" + File.separator + "private" +
                File.separator + arch + File.separator +
                "MatlabDataSink.dll");
        dllReg.unRegisterOcxs(toolboxDir + "audiovideo" + File.separator + "private" +
                File.separator + arch + File.separator +
                "MatlabDataSource.dll");
        util.removeBinFromSystemPath();
        
        super.uninstall();
    }
    
    /**
     * Deletes each listed file under destDir and drops its entry from the installed list; listed
     * directories are removed and unlisted only when empty.
     */
    private static void removeExtraFiles(String destDir) {
        InstalledListIntf installedList=Installer.getInstalledList();
        String[] filesToRemove = new String[0];
        String[] dirsToRemove = new String[0];
        // Only student licenses add an entry: the relative path bin\win32\deactivate_matlab.exe.
        // It is appended to destDir as is, so destDir must end in a separator.
        if (licenseUtil.isStudent()) {
            filesToRemove = new String[] {"bin\\win32\\deactivate_matlab.exe"};
        }
        
        int filesCounts = filesToRemove.length;
        for (int i = 0; i < filesCounts; i++) {
            File fobj = new File(destDir + filesToRemove[i]);
            util.deleteSingleFile(fobj);
            // The list entry is the relative path, not the absolute one used for deletion.
            installedList.removeFileFromList(filesToRemove[i]);
        }
        int dirCounts = dirsToRemove.length;
        for (int i = 0; i < dirCounts; i++) {
            File fobj = new File(destDir + dirsToRemove[i]);
            // File.list returns null for a missing path or a non-directory, so those are skipped
            // like non-empty directories; only an existing empty directory is deleted.
            String[] children = fobj.list();
            if (children != null && children.length == 0) {
                util.deleteSingleFile(fobj);
                installedList.removeDirFromList(dirsToRemove[i]);
            }
        }
    }
    
    @Override
	public boolean isMatlab() {
    	return true;
    }
}
