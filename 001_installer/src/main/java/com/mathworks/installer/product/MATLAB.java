/*
 * Prepares, finishes and removes the core MATLAB product. Before install, an existing MATLAB of a
 * different version triggers removal of all installed products, while the same version removes
 * only MATLAB; patches skip this step. After install it handles the dongle installer, registers
 * Windows binaries and deletes activation files on non-student licenses. Uninstall reverses the
 * registrations before the default uninstall.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.InstalledList;
import com.mathworks.installer.Installer;
import com.mathworks.installer.ProgressUpdater;
import com.mathworks.installer.StatusPanel;
import com.mathworks.installer.licenseUtil;
import com.mathworks.installer.uninstallUtil;
import com.mathworks.installer.util;

import java.io.File;

final class MATLAB extends MWProductDefault {
    public static final int PRODUCT_NUMBER = 1; // Matlab

    MATLAB() {
        super(PRODUCT_NUMBER);
    }

    @Override
    protected void preInstallAction() {
        ProgressUpdater progressUpdater = StatusPanel.getInstance().getProgressUpdater();
        // If MATLAB is going to be overwritten, uninstall all the
        // products
        if (InstalledList.isInProductList(PRODUCT_NUMBER)) {
            // The MATLAB is being overwritten so, uninstall all
            // the other installed products.
            if (!getPatch()) {
                // Any non-zero result from compareVersion counts as a version change and leads to
                // the full removal below.
                if (InstalledList.compareVersion(PRODUCT_NUMBER, getVersionNumber()) != 0) {
                    progressUpdater.pause();
                    // Uninstall all the installed products
                    progressUpdater.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous") + " " + getLegalName());
                    uninstallUtil.uninstallAllProducts();
                    progressUpdater.unpause();
                }
                else {
                    // If the version numbers are the same, then don't remove anything,
                    // just uninstall Matlab since it will be re-installed later on
                    progressUpdater.setInstallLabel(Installer.getInstance().getResources().getString("uninstall.previous") + " " + getLegalName());
                    // Removal goes by the filtered legal name, while the label above shows the
                    // plain legal name.
                    uninstallUtil.uninstallProduct(getLegalNameFiltered(), false);
                }
            }
        }
    }

    @Override
    public boolean postInstall() {
        String destinationPath = util.getDestinationPath();
        String arch = util.getArch();

        // The temporary haspdinst.exe is kept for dongle installs and deleted otherwise. In both
        // cases its entry is dropped from the installed list.
        if (licenseUtil.isDongle()) {
            licenseUtil.installDongles();
        }
        else {
            String haspinst = util.getTempDir() + "haspdinst.exe";
            File haspinstFile = new File(haspinst);
            util.deleteSingleFile(haspinstFile);
        }

        InstalledList.removeFileFromList("temp" + File.separator + "haspdinst.exe");

        // The first call uses a wildcard, so every OCX in winfun\<arch> is registered; the two
        // audio/video DLLs are named one by one. Return values are ignored.
        util.registerOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                          File.separator + "winfun" + File.separator + arch + File.separator + "*.ocx");

        util.registerOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                          File.separator + "audiovideo" + File.separator + "private" +
                          File.separator + arch + File.separator + "MatlabDataSink.dll");

        util.registerOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                          File.separator + "audiovideo" + File.separator + "private" +
                          File.separator + arch + File.separator + "MatlabDataSource.dll");

        removeStudentFiles(destinationPath);

        return true;
    }

    @Override
    public void uninstall() {
        String destinationPath = util.getDestinationPath();
        String arch = util.getArch();

        // The OLE server is unregistered first, then the same three paths registered in
        // postInstall. The bin folder comes out of the system path last.
        util.unRegOLEServer();

        util.unRegisterOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                            File.separator + "winfun" + File.separator + arch + File.separator + "*.ocx");

        util.unRegisterOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                            File.separator + "audiovideo" + File.separator + "private" +
                            File.separator + arch + File.separator + "MatlabDataSink.dll");

        util.unRegisterOcxs(destinationPath + "toolbox" + File.separator + "matlab" +
                            File.separator + "audiovideo" + File.separator + "private" +
                            File.separator + arch + File.separator + "MatlabDataSource.dll");

        util.removeBinFromSystemPath();

        super.uninstall();
    }

    /**
     * Runs only for non-student licenses. Files are deleted first, so the activation folder can
     * already be empty when the directory pass checks it. Each removed item is also taken off the
     * installed list.
     */
    private static void removeStudentFiles(String destPath) {
        if (!licenseUtil.isStudent()) {
            // These relative paths use hard-coded backslashes and are appended directly to
            // destPath.
            String[] fileList = {"activation\\activationfaq.html",
                                 "bin\\win32\\activate_matlab.exe",
                                 "bin\\win32\\activation.dll",
                                 "java\\jar\\activation.jar"};

            String[] dirList = {"activation"};

            int length;

            length = fileList.length;
            for (int i = 0; i < length; ++i) {
                String pathName = destPath + fileList[i];
                File aFile = new File(pathName);
                util.deleteSingleFile(aFile);
                InstalledList.removeFileFromList(fileList[i]);
            }
            length = dirList.length;
            for (int i = 0; i < length; ++i) {
                String pathName = destPath + dirList[i];
                File aDir = new File(pathName);
                String[] dirList2 = aDir.list();
                // File.list() returns null when the path is missing or is not a directory, so such
                // a path is skipped. A folder that still holds entries is kept.
                if (dirList2 != null && dirList2.length == 0) {
                    util.deleteSingleFile(aDir);
                    InstalledList.removeDirFromList(dirList[i]);
                }
            }
        }
    }

    @Override
    public boolean isMatlab() {
        return true;
    }
}
