package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  This class provides the utilities used for uninstalling
 *  products, whether it is a full deletion of all products
 *  or just a single product;  we provide the support needed
 *  to complete this
 */
public final class uninstallUtil 
{
    // The preferences; uninstall defaults to false.
    private static boolean prefsUninstall = false;

    // The installer wizard, used for logging.
    private static final InstWizard wizard   = Installer.getInstance();
    
    // Installer resources
    private static final InstUtilResourceBundle res = Installer.getInstance().getResources();

    /**
     *  We can't create objects of this type, all we provide are static 
     *  methods
     */
    private uninstallUtil()
    {
    }

    /**
     *  Set the value we are using for uninstalling preferences; true for 
     *  uninstalling, false otherwise
     *
     *  @param inFlag, true for uninstall prefs, false otherwise
     */
    static void setPrefsUninstall(boolean inFlag) 
    {
        prefsUninstall = inFlag; 
    }
    
    /**
     *  Are we uninstalling preferences?
     *
     *  @return  true for uninstall prefs, false otherwise
     */
    static boolean isPrefsUninstall()
    { 
        return prefsUninstall; 
    }
    
    /**
     *  Routine will uninstall all products on current release;
     *  in addition, will remove empty directories and the
     *  release's uninstall registry key.
     */
    public static void uninstallAllProducts()
    {
        String curRelease;
        String tempStr;
        MWProduct matlabProduct    = null;

        InstalledListIntf localInsList = Installer.getInstalledList();

        // Extract current list of products for iteration later on
        List currentProdList = localInsList.getProductList();
        //make a copy
        List origProdList      = new ArrayList(currentProdList);
        
        // Save current release so delete it at the end
        curRelease = localInsList.getRelease();

        // Iterate through the list - uninstalling each product
        // minus Matlab until we get to Matlab; do it this way since we want to
        // uninstall the toolboxes first.
        ProgressUpdater observer=((StatusPanel) StatusPanelImpl.getInstance()).getProgressUpdater();
        // Iterate over the copy, not the installed list itself. uninstallProduct removes each
        // product from the installed list through removeProductFromList, so the loop must not
        // depend on that list.
        for (Iterator it = origProdList.iterator(); it.hasNext();) 
        {
            MWProduct currentProduct = (MWProduct) it.next();

            if (currentProduct.isMatlab())
            {
                // Only one MATLAB product is expected. With assertions disabled, a second one
                // would replace the first here, and the first would never be uninstalled.
                assert matlabProduct==null;
                matlabProduct = currentProduct;
            }
            else
            {
                observer.setInstallLabel(res.getString("uninstall.previous") + ' ' +
                                         currentProduct.getLegalName());

                // Passing false selects the installer-context branch. Progress then goes through
                // StatusPanelImpl, and product number 0 keeps its license.dat.
                uninstallProduct(currentProduct.getProductNumber(), false);
            }
        }
        // Uninstall Matlab last.
        if (null != matlabProduct)
        {
            observer.setInstallLabel(res.getString("uninstall.previous") + ' ' +
                                     matlabProduct.getLegalName());
            uninstallProduct(matlabProduct.getProductNumber(), false);
        }
        
        // This runs after every product is removed, so directories emptied by any of them can be
        // cleaned up.
        localInsList.deleteEmptyDirs();
        // Now, delete the old registry key.
        tempStr = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Matlab" + curRelease;
        // The key is built from the release saved before any product was removed. A release value
        // X gives a key ending in "Uninstall\MatlabX".
        RegKey uninstReg = new RegKeyImpl(Installer.getInstance(), "HKEY_LOCAL_MACHINE", tempStr);
        Object[] replaceArgs = {uninstReg.getFullKeyName()};
        String regMsg = new MessageFormat(res.getString("uninstall.reg")).format(replaceArgs);
        // The key is logged before deletion, so the log names it even if the delete fails.
        wizard.logInfo(regMsg);
        uninstReg.delete();
    } // end uninstallAllProducts

    /**
     *  Given the product number of the product we want to 
     *  uninstall we handle updating the installer's files
     *  to reflect the changes
     *
     *  @param inProdNumber, the product number of the product we
     *         are going to uninstall from the system.
     *  @param bUninstall, are we deleting files in an installer or
     *         uninstaller context? 
     */
    public static void uninstallProduct(int inProdNumber, boolean bUninstall)
    {
        InstalledListIntf localInsList = Installer.getInstalledList();
        String nameOfProd;
        String startMenuPath;
        String destDir = "";

        // Get corresponding MWProduct from the list of existing files.
        MWProduct product = localInsList.getProductByProductNumber(inProdNumber);
        // legal name
        nameOfProd = product.getLegalNameFiltered();
        // Get the correct product so we have all its files
        int productID = product.getProductDataIndex();
        List fileList = localInsList.getFilesForProduct(productID);
        // Need the size for extracting info.
        int fileListSize = fileList.size();
        // For product number 0, keep license.dat when deleting in an installer context
        boolean leaveLicenseFile = false;
        // license.dat is kept only in the installer branch below. The uninstaller branch deletes
        // every listed file.
        if (inProdNumber == 0)
        {
        	leaveLicenseFile = true;
        }
        // Log the name of the product that we're going to uninstall
        MessageFormat msgFormat = new MessageFormat(res.getString("uninstall.delete"));
        Object[] replaceArgs = {nameOfProd};
        wizard.logInfo(msgFormat.format(replaceArgs));
        // If uninstall is true, do different stuff
        if (bUninstall)
        {
            UninstallerStatusPanel observer = UninstallerStatusPanel.getInstance();
            // Get the destination path (the path to whatever prog we choose to install)
            destDir = util.getDestinationPath();
            // We loop through the list of files and delete all of them from the system
            for (int i = 0; i < fileListSize; i++)
            {
                // If we are suspended, wait.
                if (observer.isSuspended())
                {
                    // wait() must hold the observer's monitor, or it throws
                    // IllegalMonitorStateException. Another thread's notify on the observer
                    // resumes the loop.
                    synchronized (observer)
                    {
                        try
                        {
                            // break only leaves the file loop. The cancel check after the loop
                            // then returns before the product is removed from the list.
                            observer.wait();
                            // If we were cancelled while suspended, exit the loop.
                            if (observer.isCancelled())
                                break;
                        }
                        catch (Throwable t)
                        {
                            // Any failure while waiting is reported as non-fatal, and deletion
                            // carries on with the current file.
                            Installer.getInstance().exception(t, /* fatal */false);
                        }
                    }
                }
                String singleFile = (String)fileList.get(i);
                // Remember this for later.
                String origPath = singleFile;
                // Increment the status bar by one file's worth
                UninstallerStatusPanel.getInstance().incrementStatusBar();
                // If a full path is not in the singleFile string, make it one by adding
                // on the destination directory to work with the file from the beginning
                if (!(singleFile.contains(destDir)) && (singleFile.charAt(1) != ':') &&
                    !singleFile.startsWith("\\\\"))
                {
                    // An entry counts as already absolute if it contains destDir, has a drive
                    // colon at index 1 ("C:..."), or starts with a UNC "\\". For example,
                    // "bin\a.dll" with destDir "D:\m\" becomes "D:\m\bin\a.dll".
                    singleFile = destDir + singleFile;
                }
                // Attempt to finally delete the damn thing
                util.deleteSingleFile(new File(singleFile));
                // The entry is removed by its original, unprefixed text, since that is how it is
                // stored in the list.
                localInsList.removeFileFromList(origPath);
            } // end for delete files
            // Stop here if we were cancelled.
            if (observer.isCancelled())
                return;
        } // end isUninstaller checks
        else
        {
            StatusPanelImpl observer=StatusPanelImpl.getInstance();

            ProgressUpdater observer2=observer.getProgressUpdater();
            // Get the destination path (the path to whatever prog we choose to install)
            destDir = util.getDestinationPath();
            long totalBytes=localInsList.getSpaceTakenByProduct(inProdNumber);
            int totalFiles = localInsList.getFilesForProduct(productID).size();
            // This is an integer average, so the remainder is never reported. For example, 1000
            // bytes over 3 files gives 333 per file. Zero files gives 0 instead of dividing by
            // zero.
            int bytesPerFile = (totalFiles != 0 ?
                                 (int)(totalBytes/totalFiles) : 0);
            // We loop through the list of files and delete all of them from the system
            for (int i = 0; i < fileListSize; i++)
            {
                // If we are suspended, wait.
                if (observer.isSuspended())
                {
                    synchronized (observer)
                    {
                        try
                        {
                            observer.wait();
                            // If we were cancelled while suspended, exit the loop.
                            if (observer.cancelled())
                                break;
                        }
                        catch (Throwable t)
                        {
                            Installer.getInstance().exception(t, /* fatal */false);
                        }
                    }
                }
                String singleFile = (String)fileList.get(i);
                // Remember this for later.
                String origPath = singleFile;
                // Show the file being deleted
                observer2.setFileLabel(destDir + singleFile);
                // If a full path is not in the singleFile string, make it one by adding
                // on the destination directory to work with the file from the beginning
                if (!singleFile.contains(destDir) && (singleFile.charAt(1) != ':') &&
                    !singleFile.startsWith("\\\\"))
                {
                    singleFile = destDir + singleFile;
                }
                // When leaving the license file, skip deleting license.dat
                if (!leaveLicenseFile || leaveLicenseFile && !singleFile.endsWith("license.dat"))
                {
                    // Attempt to finally delete the damn thing
                    util.deleteSingleFile(new File(singleFile));
                }
                // The entry leaves the list even when license.dat is kept on disk.
                localInsList.removeFileFromList(origPath);
                observer2.incrementUninstallBytes(bytesPerFile);
            } // end for delete files
            // On cancel, the progress confirmation, icon removal and removeProductFromList are all
            // skipped, so the product stays listed.
            if (observer.cancelled())
            {
                return;
            }
            else
            {
                // Progress is confirmed only after every file has been processed.
                observer2.confirm();
            }
        }
         // If Matlab was uninstalled we will need to delete the icons.
         if(product.isMatlab())
         {
             StringBuffer folder=new StringBuffer(256);
             Win32.GetSpecialFolderPath("startmenu", folder);
             String shipversion = util.getExtendedRelease();

             // Set startMenuPath to the Start menu path
             if(localInsList.hasStudentLicenses())
             {
                 // Student-licensed installs use a Start menu folder ending in " Student", so the
                 // path must match that name.
                 startMenuPath = folder + File.separator + "MATLAB" + File.separator + shipversion +
                     " Student";
             }
             else
             {
                 startMenuPath = folder + File.separator + "MATLAB" + File.separator + shipversion;
             }

             File deleteMatlabIcons = new File(startMenuPath);

             // Attempt to delete the icons and product folder if necessary
             util.deleteDirectory(deleteMatlabIcons);
             File deleteProgramFolder = new File(folder + File.separator + "MATLAB");
             // File.delete removes a directory only when it is empty. The shared MATLAB folder
             // therefore goes only when no other release folders remain, and a false return is
             // ignored.
             deleteProgramFolder.delete();
         }
         // Now we can safely remove the product from the list with no worries.
         localInsList.removeProductFromList(product);
    } // end uninstallProduct

} // end uninstallUtil

/* end uninstallUtil.java */
