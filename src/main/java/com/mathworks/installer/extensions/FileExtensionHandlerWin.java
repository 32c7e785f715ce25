/*
 * Registers and removes Windows file-type associations for a fixed set of extensions, kept in a
 * map sorted by extension text. The constructor builds one entry per extension, holding its
 * registry class name, an icon path under bin\<arch> and its shell commands; the group setters and
 * checkboxes mark entries as selected. preUpdateFileAssociations walks the selected entries in key
 * order and checks existing HKEY_CLASSES_ROOT data on typical installs. It then either updates
 * each association or shows a warning, whose answer can update that entry, skip checks for later
 * ones, or stop the loop. removeFileExtensions deletes the associations whose default icon lies
 * under the destination path.
 */
package com.mathworks.installer.extensions;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.RegKeyImpl;
import com.mathworks.instwiz.WIOptionPane;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class FileExtensionHandlerWin implements FileExtensionHandler {

    /**
     * Keys are extensions, so updates, warnings and removal all run in lexical order, for example
     * ".fig", then ".m", then ".mat".
     */
    private final Map<String,FileExtension> extensions = new TreeMap<String,FileExtension>();

    /**
     * The default constructor collects input from the static methods in
     * Installer/util.
     */
    FileExtensionHandlerWin() {
        this(util.getDestinationPath(), util.getArch());
    }

    /**
     * The secondary constructor holds all the icon path stuff.
     * 
     * @param destinationPath
     *            the installation path
     * @param arch
     *            the arch folder (Windows only)
     */
    FileExtensionHandlerWin(String destinationPath, String arch) {
        // The destination is lowercased and "bin" is appended directly, so it is expected to end
        // with a separator; "c:\prog\" with "win64" gives "c:\prog\bin\win64\".
        String dpath = destinationPath.toLowerCase();
        String binDirToUse = dpath + "bin" + File.separator + arch
                + File.separator;
        // fig file
        extensions.put(FIG, new FileExtension(FIG, "figfile", binDirToUse
                + "fig.ico", "Open"));
        // m file
        FileExtension dotM = new FileExtension(M, "mfile", binDirToUse
                + "m.ico", "Open");
        dotM.addCommand("Run");
        extensions.put(M, dotM);
        // mat file
        FileExtension dotMat = new FileExtension(MAT, "matfile", binDirToUse
                + "mat.ico", "Import");
        dotMat.addCommand("Open");
        extensions.put(MAT, dotMat);
        // mdl file
        extensions.put(MDL, new FileExtension(MDL, "mdlfile", binDirToUse
                + "mdl.ico", "Open"));

        // setAllMatlabFileAssociations finds this entry by calling getMexExtension again. Like p
        // and mdlp, the mex entry gets no shell command.
        String mex = getMexExtension();

        // mex file
        extensions.put(mex, new FileExtension(mex, "mexfile", binDirToUse
                + "mex.ico"));
        // p file
        extensions.put(P, new FileExtension(P, "pfile", binDirToUse + "p.ico"));
        // ssc file
        extensions.put(SSC, new FileExtension(SSC, "sscfile", binDirToUse
                + "ssc.ico", "Open"));
        // mu file
        extensions.put(MU, new FileExtension(MU, "mufile", binDirToUse
                + "mu.ico", "Open"));
        // mn file
        extensions.put(MN, new FileExtension(MN, "mnfile", binDirToUse
                + "mn.ico", "Open"));
        // muphlp file
        extensions.put(MUPHLP, new FileExtension(MUPHLP, "muphlpfile",
                binDirToUse + "muphlp.ico", "Open"));
        // xvc file
        extensions.put(XVC, new FileExtension(XVC, "xvcfile", binDirToUse
                + "xvc.ico", "Open"));
        // xvz file
        extensions.put(XVZ, new FileExtension(XVZ, "xvzfile", binDirToUse
                + "xvz.ico", "Open"));
        // mdlp file
        extensions.put(MDLP, new FileExtension(MDLP, "mdlpfile", binDirToUse
                + "mdlp.ico"));
    }

    /**
     * Each key looked up by the group setters is one the constructor stored.
     */
    public void setAllMatlabFileAssociations(boolean value) {
        extensions.get(M).setSelected(value);
        extensions.get(MAT).setSelected(value);
        extensions.get(FIG).setSelected(value);
        extensions.get(P).setSelected(value);
        extensions.get(getMexExtension()).setSelected(value);
    }

    public void setAllSimulinkFileAssociations(boolean value) {
        extensions.get(MDL).setSelected(value);
        extensions.get(MDLP).setSelected(value);
    }

    public void setAllSimscapeFileAssociations(boolean value) {
        extensions.get(SSC).setSelected(value);
    }

    public void setAllSymbolicFileAssociations(boolean value) {
        extensions.get(MU).setSelected(value);
        extensions.get(MN).setSelected(value);
        extensions.get(MUPHLP).setSelected(value);
        extensions.get(XVC).setSelected(value);
        extensions.get(XVZ).setSelected(value);
    }

    /**
     * Builds the install's bin\<arch> path in lowercase for comparing against the commands already
     * registered.
     */
    public void preUpdateFileAssociations() {
        Locale locale = Locale.getDefault();
        String tmpDestPath = util.getDestinationPath();
        // path to install dir using "bin" directory
        // to find current program
        tmpDestPath = tmpDestPath.toLowerCase(locale);
        String arch = util.getArch();
        String binDirToUse = tmpDestPath + "bin" + File.separator + arch;
        // full path to matlab.exe for comparison with registered commands
        String application = "matlab.exe";
        // The program path is quoted, as in "\"c:\prog\bin\win64\matlab.exe\"", because the
        // registry command values are compared against this exact text.
        String fullProgPath = '"' + binDirToUse + File.separator + application + '"';

        Installer app = Installer.getInstance();
        // string which is used to populate the progress logger
        String logString = app.getResources().getString("install.registry");
        Installer.getInstance().logInfo(logString);
        RegKey matlabExeAssoc = new RegKeyImpl(app, "HKEY_CLASSES_ROOT",
                "Applications\\matlab.exe", "NoOpenWith");
        // The NoOpenWith value is set once, before any extension is processed.
        matlabExeAssoc.setValue("");

        // Set initial flags for regardless and/or continuing prompts
        boolean regardless = false;
        // regardless turns off the registry checks for all later entries, and continuing ends the
        // loop at the next selected entry.
        boolean continuing = false;

        for (FileExtension fe : extensions.values()) {
            if (fe.isSelected()) {

                // The break comes only at the next selected entry. The entry answered with 95 was
                // already left unchanged, because regWarn updates only on 98 or 0.
                if (continuing) {
                    break; // stop checking registry entries
                }
                boolean warn = false;

                String ext = fe.getExt();
                String homeCPath = fe.getName();

                RegKey homeCExtAssoc = new RegKeyImpl(app, "HKEY_CLASSES_ROOT",
                        ext);
                RegKey homeCDefaultIcon = new RegKeyImpl(app,
                        "HKEY_CLASSES_ROOT", homeCPath + "\\DefaultIcon");

                // existing associations are only checked for typical installs
                if (util.isTypical() && !regardless) {
                    // The association may be taken over when the extension maps to this class name
                    // or to nothing, and the icon is this install's icon or empty. Each command
                    // must then be the quoted program or empty; any other value triggers the
                    // warning.
                    if ((homeCExtAssoc.valueEquals(homeCPath) || homeCExtAssoc
                            .valueEquals(""))
                            && (homeCDefaultIcon.getValue().contains(fe
                                    .getIconPath()) || homeCDefaultIcon
                                    .valueEquals(""))) {
                        // check for each command in extension
                        for (String s : fe.getCommands()) {
                            RegKey extcmdkey = new RegKeyImpl(app,
                                    "HKEY_CLASSES_ROOT", homeCPath
                                            + "\\Shell\\" + s + "\\command");
                            if (!(extcmdkey.valueEquals(fullProgPath) || extcmdkey
                                    .valueEquals(""))) {
                                warn = true; // no need to check anything else
                                break;
                            }
                        }
                    } else {
                        // ext is associated with another type OR
                        // DefaultIcon points elsewhere
                        warn = true;
                    }
                }
                if (warn) { // time to warn
                    RegKey homeCFriendlyName = new RegKeyImpl(app,
                            "HKEY_CLASSES_ROOT", fe.getName(), "FriendlyTypeName");
                    // The type's friendly name is passed as the application text, and it decides
                    // which warning message is shown.
                    int ret = regWarn(ext, homeCFriendlyName.getValue());

                    // 98 applies to all remaining extensions, 95 stops checking
                    regardless = ret == 98;
                    continuing = ret == 95;
                } else {
                    // update association for single ext
                    updateFileAssociation(ext);
                }
            }
        }
    }

    /**
     * Lists every extension in the map, not only the selected ones. The first appears alone, the
     * middle ones are joined with the "comma" resource and a space, and the last is joined through
     * the "comma.and" pattern with {0} holding the list so far and {1} the extension.
     */
    private int regWarn(String ext, String application) {
        String extensionsToList = "";

        boolean isFirst = true;

        for (Iterator<FileExtension> it = extensions.values().iterator(); it
                .hasNext();) {
            FileExtension f = it.next();
            if (isFirst) {
                extensionsToList = f.getExt();
                isFirst = false;
            } else if (it.hasNext()) {
                // | ext, ext, ext
                Installer app = Installer.getInstance();
                InstUtilResourceBundle res = app.getResources();
                String comma = res.getString("comma");
                extensionsToList += (comma + ' ' + f.getExt()); 
            } else {
                // | ext, ext, and ext
                Installer app = Installer.getInstance();
                InstUtilResourceBundle res = app.getResources();
                String commaAnd = res.getString("comma.and");
                MessageFormat msgFormat = new MessageFormat(commaAnd);
                Object[] msgArgs = { extensionsToList, f.getExt() };
                extensionsToList = msgFormat.format(msgArgs);
            }
        }

        Object[] msgArgs = { extensionsToList, ext };
        
        // ret stays 0 when the wizard is not interactive, and the check below treats that as
        // consent.
        int ret = 0; 

        InstWizard app = Installer.getInstance();
        InstUtilResourceBundle res = app.getResources();
        String message;
        // message1 is used when the friendly name mentions this program; otherwise message2 is
        // used. Both receive the list and the extension.
        if (application.contains("matlab.exe") || application.contains("MATLAB") ) {
            String message1 = res.getString("filealert.message1");
            MessageFormat msgFormat = new MessageFormat(message1);
            message = msgFormat.format(msgArgs);
        } else {
            String message2 = res.getString("filealert.message2");
            MessageFormat msgFormat = new MessageFormat(message2);
            message = msgFormat.format(msgArgs);
        }
        if (app.isInteractive()) {
            ret = WIOptionPane.show(app,message,res.getString("filealert.title"),
                    2, 94);
        }

        // Only 98 or 0 update here; 95 and any other answer leave this extension unchanged.
        if ((ret == 98) || (ret == 0)) {
            updateFileAssociation(ext);
        }
        return ret;
    }

    /**
     * The update is always logged. In batch mode the log text is passed through
     * getSkippedInBatDebugMsg, and no registry write or shell notification happens.
     */
    private static void updateFileAssociation(String ext) {
        String destinationPath = util.getDestinationPath();

        // string which is used to populate the progress logger
        Installer app = Installer.getInstance();
        String tmp = app.getResources().getString("install.registry.update");
        MessageFormat msgFormat = new MessageFormat(tmp);
        Object[] msgArgs = { ext };
        String logString = msgFormat.format(msgArgs);
        logString = util.getSkippedInBatDebugMsg(logString);
        Installer.getInstance().logInfo(logString);
        if (!util.getBat()) {
            Win32.setMWFileAssociation(ext, destinationPath);
            Win32.NotifyShellofAssociationChange();
        }
    }

    /**
     * Returns true when any selected entry's icon path contains the lowercased destination path,
     * even in batch mode, where nothing is deleted.
     */
    public boolean removeFileExtensions() {

        boolean foundMWExtWithElev = false;

        Locale locale = Locale.getDefault();

        String destPath = util.getDestinationPath();
        // to find current program
        String tmpDestPath = destPath.toLowerCase(locale);
        Installer app = Installer.getInstance();
        InstUtilResourceBundle res = app.getResources();

        for (Iterator<FileExtension> it = extensions.values().iterator(); it
                .hasNext();) {
            FileExtension fe = it.next();
            if (fe.isSelected()) {
                String homeCPath = fe.getName();
                String tmp = homeCPath + "\\DefaultIcon";
                RegKey iconInfo = new RegKeyImpl(app, "HKEY_CLASSES_ROOT", tmp);
                String foundPath = iconInfo.getValue();

                // A null icon value means there is nothing to compare, so the entry is skipped.
                if (foundPath != null) {
                    foundPath = foundPath.toLowerCase(locale);

                    if (foundPath.contains(tmpDestPath)) {
                        foundMWExtWithElev = true;
                        tmp = res.getString("uninstall.ext");
                        MessageFormat msgFormat = new MessageFormat(tmp);
                        Object[] msgArgs = { fe.getExt() };
                        String logMessage = msgFormat.format(msgArgs);
                        logMessage = util.getSkippedInBatDebugMsg(logMessage);
                        app.logInfo(logMessage);
                        if (!util.getBat()) {
                            Win32.deleteMWFileAssociation(fe.getExt());
                        }
                    }
                }
            }
        }
        return foundMWExtWithElev;
    }

    // must support 32 and 64 bit architecture
    public String getMexExtension() {
        // get architecture
        String arch = util.getArch();
        // Only "win32" gets the 32-bit suffix; every other architecture string gives ".mexw64".
        if (arch.equals("win32")) {
            return ".mexw32";
        } 
        else
            return ".mexw64";
    }

    // getter for the checkboxes
    public List<JCheckBox> getCheckBoxes() {
        // sorted arraylist of the checkboxes in the extensions.
        List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
        // The map's key order is replaced by an order based on checkbox label text.
        for (FileExtension fe : extensions.values())
            checkBoxes.add(fe.getCheckBox());
        Collections.sort(checkBoxes, new ExtComparator());
        return checkBoxes;
    }

    // Exposes the extension map
    public Map<String,FileExtension> getExtensions() {
        // Returns the live map, so changes made by a caller affect this handler's state.
        return extensions;
    }

    // Orders buttons by their label text
    private static class ExtComparator implements Comparator<AbstractButton> {
        /**
         * Uses case-sensitive String.compareTo on the labels.
         */
        public int compare(AbstractButton thisObject, AbstractButton thatObject) {
            // get the strings to sort with
            String thisString = thisObject.getText();
            String thatString = thatObject.getText();
            // compare the labels
            return thisString.compareTo(thatString);
        }
    }

}
