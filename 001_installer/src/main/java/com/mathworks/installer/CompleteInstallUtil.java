/*
 * Finishes a Windows install once the product files are in place: it sets up license files and the
 * license service, then the search-path file, the uninstaller, the executable, registry keys, file
 * associations and shortcuts. completeInstall is the only entry point and calls the private
 * helpers in a fixed order. State passes through static accessors on util, licenseUtil and
 * Installer rather than through parameters, so values such as the customer name and the
 * root-shortcut flag must be set before the steps that read them. When util.getUpdate() is true,
 * only the license steps and the installed-list update run.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class CompleteInstallUtil {
    private CompleteInstallUtil() {}
    /**
     * Runs the whole finishing sequence. Failures in the student license write are reported and
     * then skipped, so later steps still run. A pathdef failure ends the install only when
     * util.getBat() is true.
     */
    static void completeInstall() {  
        WIResourceBundle resources = Installer.getInstance().getResources();
        boolean student = licenseUtil.isStudent();
        boolean webInstall = util.isWebInstall();
        // Non-web installs do not use license data from a server, so a student who is not on a web
        // install gets the bundled student license text.
        boolean ignoreServerLicenseInfo = !webInstall;
        String destination = util.getDestinationPath();
        if (student && ignoreServerLicenseInfo){// Student install: append the student license to license.dat
            String studentLicense = resources.getString("license.student");
            String fileSep = File.separator;
            String arch = util.getArch();
            // Built by plain concatenation, so the destination path must already end in a
            // separator.
            File studentLicFile = new File(destination + "bin" + fileSep + arch + fileSep + "license.dat");
            FileWriter fw = null;
            try{
                // Append mode keeps any existing license.dat contents; running this again appends
                // the student text a second time.
                fw = new FileWriter(studentLicFile,true);
                fw.write(studentLicense);
            } catch (Throwable e) {
                // The error is reported with false as the second argument and the install
                // continues; the finally block still closes the writer if it was opened.
                Installer.getInstance().exception(e, false);
            } finally {
                if (fw != null){
                    try {
                        fw.close();
                    } catch (IOException ioe) {
                        Installer.getInstance().exception(ioe, false);
                    }
                }
            }
        } else if(!student || webInstall){ 
            util.debugLevelOne(resources.getString("install.license"));
            licenseUtil.updateLicenseFiles();
        }

        // Runs for every install and update, whichever license branch was taken.
        licenseUtil.installFlexService();

        // Everything in this block is skipped for updates; only the installed-list write at the
        // end still happens.
        if (!util.getUpdate()){
            ProductContainer pc = Installer.getProductContainer();
            MWProduct ml = pc.getLatestMatlabInstallerProduct();
            // The main application counts as installed here only if its product entry exists, is
            // selected and has overwrite set; this flag gates the work directory, the uninstaller,
            // branding, registry and the App-path steps.
            boolean installMatlab = ((ml != null) && (ml.isSelected()) && (ml.getOverwrite()));
            if (installMatlab){
                // make the work directory
                new File(destination + "work").mkdir();
            }

            // generate pathdef.m
            if (licenseUtil.isIndividual() || licenseUtil.isConcurrentClient()){
                util.debugLevelZero(resources.getString("install.pathdef"));
                // generatePathdef returns false on failure. The user sees an error dialog, and
                // when util.getBat() is true the install is also cancelled.
                if (!pathdef.generatePathdef()){ // couldn't generate pathdef.m
                    String error = resources.getString("installalert.error");
                    String pathdeferror = resources.getString("installalert.pathdef");
                    WIOptionPane.show(Installer.getInstance(),pathdeferror, error, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                    if (util.getBat()){
                        Installer.getInstance().cancel();
                    }
                }
            }

            // Set the company and username to the given values
            util.setCompany(CustomerInfoPanel.getCompany());
            // Must be set before burnInfoIntoImage, which reads util.getName() and
            // util.getCompany().
            util.setName(CustomerInfoPanel.getCustomer());

            // An install that selected only the license manager still gets an uninstaller, as long
            // as licenseUtil.getInstallLmFlag() is set.
            if (installMatlab || (pc.onlyLicenseManagerSelected() && licenseUtil.getInstallLmFlag())){
                installUninstaller();
            }


            if (installMatlab){
                burnInfoIntoImage();
                util.addBintoPath();
                // Only runs when installMatlab is true, which guarantees the non-null product
                // entry that doDesktopRegistry-style lookups in doMatlabRegistryStuff dereference
                // without a check.
                doMatlabRegistryStuff();
                util.regOLEServer();
            }else{
                // Clearing this flag here stops createShortcuts from making a root-folder shortcut
                // when the main application was not installed, so it has to come before
                // createShortcuts.
                util.setMLRootShortcut(false);            
            }

            preUpdateFileAssociations();
            createShortcuts();
        }       
        
        // Runs for both fresh installs and updates, after every step above has added its entries
        // to the list.
        InstalledList list = Installer.getInstalledList();
        list.updateFile();

    }

    /**
     * Burn the name and company into the matlab.exe
     */
    private static void burnInfoIntoImage(){
        util.debugLevelOne(Installer.getInstance().getResources().getString("install.burn"));
        // Path to the executable under bin and the architecture folder; it is made writable first
        // so that ModExe can change it in place.
        String path = util.getDestinationPath() + "bin" + File.separator + util.getArch() + File.separator + "matlab.exe";
        util.setFileWriteable(new File(path),true);
        // Receives the name and company values that completeInstall has just stored in util.
        mwinstall.ModExe(path,util.getName(),util.getCompany());
    }

    /**
     * Do the MATLAB registry stuff.
     * 1. Sets the MATLAB root for this version
     * 2. Sets the MATLAB App path
     * 3. Creates the user specific MATLAB key
     */
    private static void doMatlabRegistryStuff(){
        WIResourceBundle resources = Installer.getInstance().getResources();
        String destination = util.getDestinationPath();
        MWProduct ml = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        String version = ml.getVersionNumber();
        util.debugLevelZero(resources.getString("install.registry.matlab"));
        Installer wiz = Installer.getInstance();
        // Set the MATLAB root for this version
        RegistryKey key = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", "SOFTWARE\\MathWorks\\MATLAB\\" + version,"MATLABROOT");
        // Writes the install root under a per-version key, with the version taken from the product
        // entry.
        key.setValue(destination);

        // Set the MATLAB App path
        key = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE","SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\matlab.exe");
        // Uses a literal backslash, unlike the File.separator used elsewhere, because this value
        // is a Windows path written to the registry.
        key.setValue(destination + "bin\\" + util.getArch() + "\\matlab.exe");

        // Create the user specific MATLAB key
        key = new RegistryKey(wiz,"HKEY_CURRENT_USER","SOFTWARE\\MathWorks\\MATLAB"+version);
        // The per-user key is only created; no value is written to it here.
        key.create();
    }

    /**
     * Which file extensions do we want to update the file association for?
     */
    private static void preUpdateFileAssociations(){

        // Becomes true once the user picks the option that applies to all remaining types. After
        // that, each later block skips the overlap check and updates its association directly.
        boolean askUser = false;
        // Lower-cased, so archDir and exeCmd compare against registry values in lower case.
        String dest = util.getDestinationPath().toLowerCase();
        String archDir = dest + "bin" + File.separator + util.getArch();
        String exeCmd = "\"" + archDir + "matlab.exe\"";

        util.debugLevelZero(Installer.getInstance().getResources().getString("install.registry"));

        Installer inst = Installer.getInstance();
        // Make sure that we never open anything with this app
        RegistryKey appKey = new RegistryKey(inst,"HKEY_CLASSES_ROOT","Applications\\matlab.exe","NoOpenWith");
        // Written for every install, whichever file types are selected.
        appKey.setValue("");


        // Each block below follows the same pattern. The extension key, file-type key, icon key
        // and usually the command key are read. The user is asked only for a typical install where
        // no earlier answer covered all remaining types and at least one key holds a value that is
        // neither the expected one nor empty. In every other case the association is updated
        // without a prompt.
        if (util.getM()){
            // Just checking to see if we are going to overwrite
            RegistryKey ext = new RegistryKey(inst,"HKEY_CLASSES_ROOT",".m");
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mfile\\DefaultIcon");
            RegistryKey command = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mfile\\Shell\\Open\\command");
            if (util.isTypical() && !askUser && ((!(ext.valueEquals("mfile") || ext.valueEquals(""))) || 
                (!(file.valueEquals("MATLAB M-file") || file.valueEquals(""))) ||
                (!(icon.valueEquals(archDir + "\\m.ico,0") || icon.valueEquals(""))) ||
                    (!(command.valueEquals(exeCmd) || command.valueEquals(""))))){          
                // askUser takes regWarn's result, so choosing the option that covers all remaining
                // types here stops the prompts for .mat, .p, .mdl, .fig and the MEX extension.
                askUser = regWarn(".m",file.getValue());
            }else{
                updateFileAssociation(".m");
            }

        }
        if (util.getMat()){
            // Just checking to see if we are going to overwrite
            RegistryKey ext = new RegistryKey(inst,"HKEY_CLASSES_ROOT",".mat");
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","matfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","matfile\\DefaultIcon");
            RegistryKey command = new RegistryKey(inst,"HKEY_CLASSES_ROOT","matfile\\Shell\\Import\\command");
            // Same test as the .m block, but with matfile names and the Import command key in
            // place of Open.
            if (util.isTypical() && !askUser && ((!(ext.valueEquals("matfile") || ext.valueEquals(""))) || 
                    (!(file.valueEquals("MATLAB MAT-file") || file.valueEquals(""))) ||
                    (!(icon.valueEquals(archDir + "\\mat.ico,0") || icon.valueEquals(""))) ||
                    (!(command.valueEquals(exeCmd) || command.valueEquals(""))))){
                askUser = regWarn(".mat",file.getValue());
            }else{
                updateFileAssociation(".mat");
            }
        }
        if (util.getP()){
            // Just checking to see if we are going to overwrite
            RegistryKey ext = new RegistryKey(inst,"HKEY_CLASSES_ROOT",".p");
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","pfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","pfile\\DefaultIcon");
            // P-files have no command key to check, so only the extension, type name and icon are
            // compared.
            if (util.isTypical() && !askUser && ((!(ext.valueEquals("pfile") || ext.valueEquals(""))) || 
                    (!(file.valueEquals("MATLAB P-code") || file.valueEquals(""))) ||
                    (!(icon.valueEquals(archDir + "\\p.ico,0") || icon.valueEquals(""))))){
                askUser = regWarn(".p",file.getValue());
            }else{
                updateFileAssociation(".p");
            }
        }
        if (util.getMdl()){
            // Just checking to see if we are going to overwrite
            RegistryKey ext = new RegistryKey(inst,"HKEY_CLASSES_ROOT",".mdl");
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mdlfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mdlfile\\DefaultIcon");
            RegistryKey command = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mdlfile\\Shell\\Open\\command");
            if (util.isTypical() && !askUser && ((!(ext.valueEquals("mdlfile") || ext.valueEquals(""))) || 
                    (!(file.valueEquals("Simulink Model") || file.valueEquals(""))) ||
                    (!(icon.valueEquals(archDir + "\\mdl.ico,0") || icon.valueEquals(""))) ||
                    (!(command.valueEquals(exeCmd) || command.valueEquals(""))))){      
                // Here the command key's value, not the file-type value, is passed to regWarn, so
                // the message choice depends on the command text.
                askUser = regWarn(".mdl",command.getValue());
            }else{
                updateFileAssociation(".mdl");
            }    
        }
        if (util.getFig()){
            // Just checking to see if we are going to overwrite
            RegistryKey ext = new RegistryKey(inst,"HKEY_CLASSES_ROOT",".fig");
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","figfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","figfile\\DefaultIcon");
            RegistryKey command = new RegistryKey(inst,"HKEY_CLASSES_ROOT","figfile\\Shell\\Open\\command");
            if (util.isTypical() && !askUser && ((!(ext.valueEquals("figfile") || ext.valueEquals(""))) || 
                    (!(file.valueEquals("MATLAB Figure") || file.valueEquals(""))) ||
                    (!(icon.valueEquals(archDir + "\\fig.ico,0") || icon.valueEquals(""))) ||
                    (!(command.valueEquals(exeCmd) || command.valueEquals(""))))){
                askUser = regWarn(".fig",file.getValue());
            }else{
                updateFileAssociation(".fig");
            }
        }
        if (util.getMex()){
            // The MEX extension is not fixed; it comes from util.getMexExtension().
            String ext = util.getMexExtension(); 
            // Just checking to see if we are going to overwrite
            RegistryKey extKey = new RegistryKey(inst,"HKEY_CLASSES_ROOT",ext);
            RegistryKey file = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mexfile");
            RegistryKey icon = new RegistryKey(inst,"HKEY_CLASSES_ROOT","mexfile\\DefaultIcon");
            if (util.isTypical() && !askUser && ((!(extKey.valueEquals("mexfile") || extKey.valueEquals(""))) || 
                    (!(file.valueEquals("MATLAB MEX-file") || file.valueEquals(""))) ||
                    (!(icon.valueEquals(archDir + "\\m.ico,0") || icon.valueEquals(""))))){
                // The return value is not kept, since no extension is processed after this one.
                regWarn(ext, file.getValue());
            }else{
                updateFileAssociation(ext);     
            }
        }
    }

    /**
     * Shows the overwrite warning for one extension and updates that association if the answer
     * allows it. It returns true only for the answer that also covers all remaining extensions.
     */
    private static boolean regWarn(String ext, String currentCommand){
        int message = 0;
        // Becomes argument {0} of the message and the extension being handled becomes {1}. For
        // example, with a MEX extension of .x the list reads ".m, .p, .fig, .mat, .mdl, .x".
        String exts = ".m, .p, .fig, .mat, .mdl, " + util.getMexExtension();
        Object[] args = new Object[]{exts,ext};
        InstWizard inst = Installer.getInstance();
        WIResourceBundle wi = inst.getResources();
        String show = null;
        // If the current value already contains either of the two tested literals, the first
        // message text is shown; for any other existing owner the second is used.
        if ((currentCommand.indexOf("matlab.exe") != -1) || (currentCommand.indexOf("MATLAB") != -1)){
            MessageFormat messageFormat = new MessageFormat(wi.getString("filealert.message1"));
            show = messageFormat.format(args);
        }else{
            MessageFormat messageFormat = new MessageFormat(wi.getString("filealert.message2"));
            show = messageFormat.format(args);
        }

        // When the wizard is not interactive, message stays 0, which falls into the branch below
        // that updates the association without asking.
        if (inst.isInteractive()){
            message = WIOptionPane.show(inst,show, wi.getString("filealert.title"), 2, 98);
        }

        // 98 updates this one and skips the warning for the remaining extensions
        if (message == 98){
            updateFileAssociation(ext);
            return true;
        }else{
            if (message == 0){
                updateFileAssociation(ext);
            }
            return false;
        }

    }

    /**
     * Logs the update in every case, but makes the Win32 association change and the shell
     * notification only when util.getBat() is false.
     */
    private static void updateFileAssociation(String extension){
        String dest = util.getDestinationPath();
        String skipped = Installer.getInstance().getResources().getString("install.registry.update");
        // The message is built from the install.registry.update text, formatted with the
        // extension, then passed through util.getSkippedInBatDebugMsg.
        String message = util.getSkippedInBatDebugMsg(new MessageFormat(skipped).format(new Object[]{extension}));
        util.debugLevelZero(message);
        if (!util.getBat()){
            Win32.setMWFileAssociation(extension, dest);
            Win32.NotifyShellofAssociationChange(); // Make sure the file association is updated now
        }
    }


    /**
     * Create shortcuts
     * 1. Desktop Shortcut (if selected)
     * 2. MATLAB Root Shortcut (if selected)
     * 3. Quick Launch (if selected)
     * 4. Start Menu Shortcuts (if selected)
     *    Create MATLAB Shortcut
     *    Create MATLAB Uninstaller Menu Item
     */
    private static void createShortcuts(){
        // Each shortcut type is controlled by its own util flag. When util.getBat() is false, each
        // created file or folder is recorded in InstalledList with 1 as the second argument.
        String destination = util.getDestinationPath();

        WIResourceBundle resources = Installer.getInstance().getResources();

        String iconpath = destination + "bin" + File.separator + util.getArch() + File.separator + "matlab.ico";
        // All shortcuts launch this script with the -sd $documents\MATLAB arguments; the icon
        // comes from the architecture folder.
        String scriptName = destination + "bin" + File.separator + "matlab.bat";

        String skipping = "";

        util.debugLevelZero(resources.getString("install.shortcut"));

        StringBuffer specialFolderDirectory;
        String shortcut = "MATLAB R" + util.getExtendedRelease() + ".lnk";
        String startMenuItem = "MATLAB" + File.separator + "R" + util.getExtendedRelease();
        // Student installs use a different shortcut file name and Start-menu folder, and both the
        // desktop and Start-menu shortcuts use these names.
        if (licenseUtil.isStudent()){
            shortcut = "MATLAB R" + util.getExtendedRelease() + " Student.lnk";
            startMenuItem = "MATLAB" + File.separator + "R" + util.getExtendedRelease() + " Student";
        }

        // Regular MATLAB Shortcut on desktop
        if (util.getDesktopShortcut()){
            if (!util.getBat()){
                Win32.CreateDesktopShortcut(scriptName, "-sd $documents\\MATLAB", shortcut, iconpath, "");
                specialFolderDirectory = new StringBuffer(256);
                // Asks Win32 for the desktop folder so the full shortcut path can be recorded in
                // the installed list.
                Win32.GetSpecialFolderPath("desktop", specialFolderDirectory);
                InstalledList.addFileToList(specialFolderDirectory + "\\" + shortcut, 1);
            }
            skipping = util.getSkippedInBatDebugMsg(resources.getString("install.shortcut.desktop") + shortcut);

            util.debugLevelTwo(skipping);
        }

        // MATLAB Root Shortcut
        if (util.getMLRootShortcut()){
            if (!util.getBat()){
                Win32.CreateMLRootShortcut(destination, scriptName, "-sd $documents\\MATLAB", shortcut, iconpath, "");
                // Only the bare shortcut file name is recorded here, unlike the other shortcuts,
                // which are recorded with a full path.
                InstalledList.addFileToList(shortcut, 1);
            }
            skipping = util.getSkippedInBatDebugMsg(resources.getString("install.shortcut.root") + shortcut);
            util.debugLevelTwo(skipping);
        }

        // QuickLaunch Shortcut
        if (util.getQuickLaunchShortcut()){
            if (!util.getBat()){
                Win32.CreateQuickLaunchShortcut(scriptName, "-sd $documents\\MATLAB", "Launch " + shortcut, iconpath, "");
                specialFolderDirectory = new StringBuffer(256);
                Win32.GetSpecialFolderPath("quicklaunch", specialFolderDirectory);
                // The recorded path adds the Quick Launch subfolders and the "Launch " prefix to
                // the folder returned for quicklaunch, matching the name passed to
                // CreateQuickLaunchShortcut.
                InstalledList.addFileToList(specialFolderDirectory + "\\Microsoft\\Internet Explorer\\Quick Launch\\" + "Launch " + shortcut, 1);
            }
            skipping = util.getSkippedInBatDebugMsg(resources.getString("install.shortcut.quicklaunch") + shortcut);
            util.debugLevelTwo(skipping);
        }

        if (util.getStartMenuShortcuts()){             
            specialFolderDirectory = new StringBuffer(256);
            // The Start-menu folder is looked up even when util.getBat() is true, but nothing is
            // created or recorded in that case.
            Win32.GetSpecialFolderPath("startmenu",specialFolderDirectory);
            File startmenufolder = null;
            String startingDir = specialFolderDirectory.toString();
            startmenufolder = new File(startingDir + File.separator + startMenuItem);
            // Ends in a backslash so shortcut names can be appended directly; the same string is
            // recorded on its own as the group folder at the end.
            String folderName = specialFolderDirectory + "\\" + startMenuItem+'\\';
            // Create the group in the start menu if necessary
            if (!util.getBat()){
                startmenufolder.mkdirs();
                // The pattern is the separator written twice, which as a regular expression on
                // Windows matches one backslash. A release of X splits into the top-level folder
                // and RX, so both levels are recorded as directories.
                String[] dirs = startMenuItem.split(File.separator + File.separator);
                String dirName = new String(startingDir);
                // Each pass extends dirName by one level, so each parent directory is recorded
                // before its child.
                for (int i = 0; i< dirs.length; i++){
                    dirName = dirName.concat(File.separator + dirs[i]);
                    InstalledList.addDirToList(dirName);
                }
            }


            if (!util.getBat()){
                Win32.CreateStartMenuShortcut(scriptName, "-sd $documents\\MATLAB", shortcut, iconpath, "", startMenuItem,true);
                InstalledList.addFileToList(folderName + shortcut, 1);
            }

            skipping = util.getSkippedInBatDebugMsg(resources.getString("install.shortcut.start") + shortcut);
            util.debugLevelTwo(skipping);


            String uninstallShortcut = "R" + util.getExtendedRelease() + " Uninstaller.lnk";
            String uninstallPath = destination + "uninstall\\uninstall.exe";
            String uninstallDir = destination + "uninstall";
            String uninstallMenu = startMenuItem;
            // Add the uninstaller menu item
            if (!util.getBat()){
                // The uninstaller shortcut has no icon or arguments, uses the uninstall folder as
                // its working directory, and passes false as its last flag where the main shortcut
                // passes true.
                Win32.CreateStartMenuShortcut(uninstallPath, "", uninstallShortcut, null, uninstallDir, uninstallMenu,false);
                InstalledList.addFileToList(folderName + uninstallShortcut, 1);
            }
            skipping = util.getSkippedInBatDebugMsg(resources.getString("install.shortcut.start") + uninstallShortcut);
            util.debugLevelTwo(skipping);

            // Add the start menu folder to the installed list
            if (!util.getBat()){
                // The group folder is recorded after the shortcuts inside it.
                InstalledList.addFileToList(folderName, 1);
            }
        }
    }


    /**
     * Create the uninstaller
     * 1. Copy the uninstaller files to the "uninstall" subdirectory
     * 2. Update the registry to point to this uninstaller
     */
    private static void installUninstaller(){
        // Copies the uninstaller into the install tree and registers it under a release-specific
        // key in the Windows Uninstall list.
        WIResourceBundle resources = Installer.getInstance().getResources();
        String destination = util.getDestinationPath();
        MWProduct ml = Installer.getProductContainer().getLatestMatlabInstallerProduct();
        // With only the license manager selected there may be no product entry, so the version
        // shown in the Uninstall list is empty.
        String version = (ml != null) ? ml.getVersionNumber() : "";
        String name = "MATLAB R" + util.getExtendedRelease();
        if (licenseUtil.isStudent()){
            name = "MATLAB Student" + " R" + util.getExtendedRelease();
        }

        util.debugLevelZero(resources.getString("install.uninstaller"));

        StatusPanel.getInstance().getProgressUpdater().setInstallLabel(resources.getString("install.uninstaller.label"));


        try{
            // copy the uninstall files
            File source = new File(util.getSourcePath() + "uninstall");
            File dest = new File(destination + "uninstall");
            // Three trees are copied: the uninstall folder from the source path, then bin and java
            // from the temporary source into the uninstall folder.
            util.copyFiles(source, dest);

            source = new File(util.getTempSource() + File.separator + "bin");
            dest = new File(destination + "uninstall" + File.separator + "bin");
            util.copyFiles(source, dest);


            source = new File(util.getTempSource() + File.separator + "java");
            dest = new File(destination + "uninstall" + File.separator + "java");
            util.copyFiles(source, dest);

        }catch (Throwable t){
            // A failed copy is reported but not fatal; the registry entries below are still
            // written.
            Installer.getInstance().exception(t,false);
        }


        // The key name depends only on the extended release, so reinstalling the same release
        // writes to the same key.
        String uninstallkey = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\MatlabR" + util.getExtendedRelease();
        Installer wiz = Installer.getInstance();
        // Ok now lets update the registry to show we have added a new uninstaller
        RegistryKey uninstallKeyName = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"DisplayName");
        uninstallKeyName.setValue(name);
        RegistryKey uninstallCommand = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"UninstallString");
        // The uninstaller is given the install root as its argument.
        uninstallCommand.setValue(destination + "uninstall" + File.separator + "uninstall.exe " + destination);
        String icon = destination + "bin" + File.separator + util.getArch() + File.separator + "matlab.ico";
        RegistryKey uninstallIcon = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"DisplayIcon");
        uninstallIcon.setValue(icon);
        RegistryKey uninstallLocation = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"InstallLocation");
        uninstallLocation.setValue(destination);
        RegistryKey uninstallVersion = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"DisplayVersion");
        uninstallVersion.setValue(version);
        RegistryKey uninstallURLHelp = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"URLInfoAbout");
        uninstallURLHelp.setValue("www.vendor.example");
        RegistryKey uninstallPublisher = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"Publisher");
        uninstallPublisher.setValue("Example Vendor Corp.");
        RegistryKey uninstallHelpLink = new RegistryKey(wiz,"HKEY_LOCAL_MACHINE", uninstallkey,"HelpLink");
        uninstallHelpLink.setValue("www.vendor.example/support");
    }


}
