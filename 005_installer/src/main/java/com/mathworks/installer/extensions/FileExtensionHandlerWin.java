/*
 * Keeps one static, sorted table of file types, each with a registry class name, icon path and
 * shell verbs, and writes or deletes their Windows registry associations. The group setters and
 * the checkboxes from getCheckBoxes both change the selected flag on table entries, and
 * preUpdateFileAssociations and removeFileExtensions act only on selected entries. In typical
 * installs, existing registry values that point elsewhere raise a prompt through regWarn. The
 * answer can apply the change, turn off further typical checks or skip the remaining types.
 * Registry writes go through updateFileAssociation, which logs and skips the Win32 calls in batch
 * mode.
 */
package com.mathworks.installer.extensions;

import com.mathworks.installer.Installer;
import com.mathworks.installer.Win32;
import com.mathworks.installer.util;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.RegKey;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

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
    private static final String M = ".m";
    private static final String MAT = ".mat";
    private static final String P = ".p";
    private static final String MDL = ".mdl";
    private static final String FIG = ".fig";
    private static final String SSC = ".ssc";

    /**
     * Must be declared before the static block below, which uses it as a map key; it is .mexw32 on
     * win32 and .mexw64 on any other architecture.
     */
    private static final String MEX = getMexExtension();

    private static final String MU = ".mu";
    private static final String MN = ".mn";
    private static final String MUPHLP = ".muphlp";
    private static final String XVC = ".xvc";
    private static final String XVZ = ".xvz";

    /**
     * Static, so every handler instance shares one selection state; TreeMap keeps entries in
     * extension string order, e.g. .fig, .m, .mat, .mdl and then the mex key, which fixes both the
     * loop order below and the list shown in warnings.
     */
    private static final Map<String, FileExtension> extensions = new TreeMap<String, FileExtension>();

   static {
       // Build list of default file associations.
       String d = util.getDestinationPath().toLowerCase(Locale.getDefault());
       // The lowercased destination path is joined to "bin" with no separator, so it is expected
       // to end with one; e.g. c:\dest\ with arch win64 gives c:\dest\bin\win64\.
       String dir=d+"bin"+File.separator+util.getArch()+File.separator;

       extensions.put(FIG, new FileExtension(FIG, "figfile", dir + "fig.ico", "Open"));
       // The last constructor argument becomes the first shell verb; .m and .mat get a second
       // verb, while the mex and .p types get none, so the typical-mode verb check has nothing to
       // test for them.
       FileExtension mFile = new FileExtension(M, "mfile", dir + "m.ico", "Open");
       mFile.addCommand("Run");
       extensions.put(M, mFile);
       FileExtension matFile = new FileExtension(MAT, "matfile", dir + "mat.ico", "Import");
       matFile.addCommand("Open");
       extensions.put(MAT, matFile);
       extensions.put(MDL, new FileExtension(MDL, "mdlfile", dir + "mdl.ico", "Open"));
       extensions.put(MEX, new FileExtension(MEX, "mexfile", dir + "mex.ico"));
       extensions.put(P, new FileExtension(P, "pfile", dir + "p.ico"));
       extensions.put(SSC, new FileExtension(SSC, "sscfile", dir + "ssc.ico", "Open"));
       extensions.put(MU, new FileExtension(MU, "mufile", dir + "mu.ico", "Open"));
       extensions.put(MN, new FileExtension(MN, "mnfile", dir + "mn.ico", "Open"));
       extensions.put(MUPHLP, new FileExtension(MUPHLP, "muphlpfile", dir + "muphlp.ico", "Open"));
       extensions.put(XVC, new FileExtension(XVC, "xvcfile", dir + "xvc.ico", "Open"));
       extensions.put(XVZ, new FileExtension(XVZ, "xvzfile", dir + "xvz.ico", "Open"));
   }

    /**
     * Package-private; instances come from FileExtensionHandlerFactory.
     */
    FileExtensionHandlerWin() {
    }

    @Override
    public void setAllMatlabFileAssociations(final boolean selected) {
        // Each lookup relies on the key having been added in the static block; a missing key would
        // give null and a NullPointerException.
        extensions.get(M).setSelected(selected);
        extensions.get(MAT).setSelected(selected);
        extensions.get(FIG).setSelected(selected);
        extensions.get(P).setSelected(selected);
        extensions.get(MEX).setSelected(selected);
    }

    @Override
    public void setAllSimulinkFileAssociations(final boolean selected) {
        extensions.get(MDL).setSelected(selected);
    }

    @Override
    public void setAllSimscapeFileAssociations(final boolean selected) {
        extensions.get(SSC).setSelected(selected);
    }

    public void setAllSymbolicFileAssociations(final boolean selected) {
        extensions.get(MU).setSelected(selected);
        extensions.get(MN).setSelected(selected);
        extensions.get(MUPHLP).setSelected(selected);
        extensions.get(XVC).setSelected(selected);
        extensions.get(XVZ).setSelected(selected);
    }

    @Override
    public void preUpdateFileAssociations() {
        boolean skipTypical = false;
        boolean abort = false;
        String d = util.getDestinationPath().toLowerCase(Locale.getDefault());
        String dir=d+"bin"+File.separator+util.getArch()+File.separator;
        // Quoted launcher path that an existing shell command value must equal to count as
        // matching this install.
        String q = '"' + dir + "matlab.exe\"";
        InstWizard wi = Installer.getInstance();
        String msg = wi.getResources().getString("install.registry");
        Installer.getInstance().logInfo(msg);
        // Sets NoOpenWith on the matlab.exe application key before any extension is handled.
        RegKey applications = new RegKey(wi, "HKEY_CLASSES_ROOT", "Applications\\matlab.exe", "NoOpenWith");
        applications.setValue("");
        
        for (FileExtension ext: extensions.values()) {
            // After an abort answer every remaining type is skipped, selected or not; unselected
            // types are never touched.
            if ((!ext.isSelected()) || (abort)) {
                continue;
            }
            boolean warn = false;

            String extension = ext.getExt();
            String name = ext.getName();
            RegKey key = new RegKey(wi, "HKEY_CLASSES_ROOT", extension);
            RegKey keya = new RegKey(wi, "HKEY_CLASSES_ROOT", name + "\\DefaultIcon");
            // Only typical installs inspect the registry first; once skipTypical is set, or in
            // other modes, each selected type goes straight to updateFileAssociation.
            if (util.isTypical() && !skipTypical) {
                // Warns when the extension key already names another class or the class icon
                // points elsewhere; an empty value counts as free. Example: .m whose key holds
                // mfile and whose icon contains this m.ico passes on to the verb check.
                if (!(key.valueEquals(name) || key.valueEquals("")) ||
                    !(keya.getValue().contains(ext.getIconPath()) || keya.valueEquals(""))) {
                    warn = true;
                }
                else {
                    // Every verb's command must be empty or equal q; any other value raises the
                    // warning, and the loop keeps checking the remaining verbs.
                    for (String s: ext.getCommands()) {
                        RegKey k = new RegKey(wi, "HKEY_CLASSES_ROOT", name + "\\Shell\\" + s + "\\command");
                        if (!(k.valueEquals(q) || k.valueEquals("")))
                            warn = true;
                    }
                }
            }
            if (warn) {
                // regWarn itself applies the association when the answer is 'b' or 0, so this
                // branch does not call updateFileAssociation again.
                int choice = regWarn(extension, name);
                // 'b' turns off the typical check for all later types, and '_' makes the loop skip
                // every later type.
                skipTypical = (choice == 'b');
                abort = (choice == '_');
            }
            else {
                updateFileAssociation(extension);
            }
        }
        return;
    }
    
    /**
     * Builds the warning text, shows it when interactive and returns the choice; source is the
     * extension and target the class name.
     */
    private static int regWarn(String source, String target) {
        String prefix = "";
        boolean first = true;
        // Joins every table extension, selected or not, with the localized comma plus a space, and
        // adds the last one through the comma.and pattern; e.g. .a, .b, .c gives the prefix ".a,
        // .b" formatted with .c. A one-entry table yields just that extension.
        for (Iterator<FileExtension> i = extensions.values().iterator(); i.hasNext();) {
            FileExtension ext = i.next();
            if (first)
                prefix = ext.getExt();
            else {
                if (i.hasNext()) {
                    prefix = prefix.concat(Installer.getInstance().getResources().getString("comma") +
                                  ' ' + ext.getExt());
                }
                else {
                    String fmtStr = Installer.getInstance().getResources().getString("comma.and");
                    MessageFormat fmt = new MessageFormat(fmtStr);
                    prefix = fmt.format(new Object[] {prefix, ext.getExt()}); 
                }
            }
            first = false;
        }
        Object[] messageParms = new Object[] {prefix, source};
        int choice = 0;
        InstWizard wi = Installer.getInstance();
        WIResourceBundle res = wi.getResources();
        String str;
        // Picks message1 when the class name contains matlab.exe or MATLAB, otherwise message2;
        // both get the joined list as {0} and the extension as {1}.
        if (target.contains("matlab.exe") || target.contains("MATLAB")) {
            String fmtStr = res.getString("filealert.message1");
            MessageFormat fmt = new MessageFormat(fmtStr);
            str = fmt.format(messageParms);
        } else {
            String fmtStr = res.getString("filealert.message2");
            MessageFormat fmt = new MessageFormat(fmtStr);
            str = fmt.format(messageParms);
        }
        // In non-interactive runs choice stays 0, which counts as consent: the association is
        // updated and the caller sets neither flag.
        if (wi.isInteractive()) {
            choice = WIOptionPane.show(wi, str, res.getString("filealert.title"), 2, 94);
        }
        if ((choice == 'b') || (choice == 0)) {
            updateFileAssociation(source);
        }
        return choice;
    }


    /**
     * Logs the update, then, outside batch mode, has Win32 register the extension against the
     * destination path as given, not lowercased, and notifies the shell.
     */
    private static void updateFileAssociation(String extension) {
        String dest = util.getDestinationPath();
        String msg = Installer.getInstance().getResources().getString("install.registry.update");
        msg = new MessageFormat(msg).format(new Object[] {extension});
        String m = util.getSkippedInBatDebugMsg(msg);
        Installer.getInstance().logInfo(m);
        if (!util.getBat()) {
            Win32.setMWFileAssociation(extension, dest);
            Win32.NotifyShellofAssociationChange();
        }
    }

    /**
      * This method removes any selected file extension associations that are for the
      * version of MATLAB being uninstalled.
      *
      * @return True if any extension associations removed.
      */
    @Override
    public boolean removeFileExtensions() {
        // Both the install directory and the registry value are lowercased with the default
        // locale, so the match ignores case.
        Locale locale = Locale.getDefault();
        String installDir = util.getDestinationPath().toLowerCase(locale);

        InstWizard wi = Installer.getInstance();
        WIResourceBundle res = wi.getResources();
        boolean changesMade = false;
        for (FileExtension ext: extensions.values()) {
            if (ext.isSelected()) {
                String name = ext.getName();
                // Ownership is judged only by the class's DefaultIcon value containing the install
                // directory; a null value or another directory leaves the type alone.
                String key = new RegKey(wi, "HKEY_CLASSES_ROOT", name + "\\DefaultIcon").getValue();
                if ((key != null) && key.toLowerCase(locale).contains(installDir)) {
                    // Set before the batch-mode check, so batch runs still return true although
                    // nothing is deleted.
                    changesMade = true;
                    String msg = res.getString("uninstall.ext");
                    msg = new MessageFormat(msg).format(new Object[] {ext.getExt()});
                    msg = util.getSkippedInBatDebugMsg(msg);
                    wi.logInfo(msg);
                    if (!util.getBat()) {
                        Win32.deleteMWFileAssociation(ext.getExt());
                    }
                }
            }
        }

        return changesMade;
    }

    private static String getMexExtension() {
        if (util.getArch().equals("win32")) {
            return ".mexw32";
        }
        else {
            return ".mexw64";
        }
    }

    @Override
    public List<JCheckBox> getCheckBoxes() {
        // Each entry's checkbox is made once and reused, so repeated calls return the same
        // components and their clicks update the shared table.
        List<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
        for (FileExtension extension: extensions.values()) {
            checkBoxes.add(extension.getCheckBox());
        }
        // Sorted by label, which is the extension string, e.g. .fig before .m.
        Collections.sort(checkBoxes, new ExtComparator());

        return checkBoxes;
    }

    /**
     * Compares labels with String.compareTo, so uppercase letters sort before lowercase.
     */
    private static class ExtComparator implements Comparator<AbstractButton> {
        public int compare(AbstractButton cb1, AbstractButton cb2) {
            return cb1.getText().compareTo(cb2.getText());
        }
    }
}
