/*
 * Asks for the location of the license file through a text field, a file chooser or drag and drop,
 * and checks it before the license agreement page is shown. All three inputs write to one static
 * text field. Next copies the trimmed field text into `util` and then runs `checkValidFile`. That
 * check rejects a path that is not a file, and for a file it only warns about a bad format or a
 * host ID mismatch. A valid file leads to `LicenseAgreementPanel`. An invalid one keeps the user
 * here, or cancels the install when the run is non-interactive and not waiting.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Create the License File Panel of the wizard. User will be asked for a
 * location for the license file.
 * 
 */

final class LicenseFilePanel
    extends InstallerPanel {

    /**
     * Static and shared by the drop listener and the static getter and setter. The constructor
     * fills it from `util.getLicenseFileName()`.
     */
    private static final JTextField fLicenseFileField = WISwingComponentFactory.createTextField();
    /**
     * Static so it can be returned by `getNextButton`; it is assigned in the constructor, so it is
     * null until the single instance exists.
     */
    private static WIButton nextButton = null;

    /**
     * Holder class: the only instance is built lazily on the first `getInstance` call.
     */
    private static class LazyHolder {
        static final LicenseFilePanel instance = new LicenseFilePanel(Installer.getInstance());
    }
    
    public static synchronized LicenseFilePanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Constructs the panel.
     * 
     * @param app the Installer application object
     */
    private LicenseFilePanel(InstWizard app) {
        super(app, app.getResources().getString("licensefile"));
        // Makes the whole panel a drop target, so a file dropped anywhere on it fills the path
        // field through `FileDropTargetListener`.
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new FileDropTargetListener());
        WIResourceBundle rb = getResources();

        // ----------------------------------------------------------
        // Create the center image panel.
        // ----------------------------------------------------------
        JLabel mathworksImageLabel = createImage();
        
        // ----------------------------------------------------------
        // Create the generic buttons.
        // ----------------------------------------------------------
        WIButtonFactory buttonFactory = app.getButtonFactory();
        WIButton backButton = buttonFactory.createBackButton(new BackAction());
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancelButton = buttonFactory.createCancelButton();
        WIButton helpButton = buttonFactory.createHelpButton(util.getSourcePath() + rb.getString("help.licensefile.conc"));
        WIButton browseButton = buttonFactory.createBrowseButton(new BrowseAction());

        // ----------------------------------------------------------
        // Create the middle panel.
        // ----------------------------------------------------------
        WILabel licenseLocation = new WILabel(rb.getString("licensefile.text.enter"));
        licenseLocation.setFont(getBoldFont());
        WILabel licenseTextLabel = new WILabel(rb.getString("licensefile.text"));

        // the text field
        String licenseFieldName = rb.getString("licensefile.textfield");
        fLicenseFileField.setName(licenseFieldName);
        fLicenseFileField.setMargin(getTextfieldinsets());

        // Display license location.
        fLicenseFileField.setText(util.getLicenseFileName());

        // ----------------------------------------------------------
        // Assemble the components and panels to a panel.
        // ----------------------------------------------------------
        backButton.getAccessibleContext().setAccessibleName(rb.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(rb.getString("button.next.accessible"));
        AccessibleContext fLicenseFileFieldac = fLicenseFileField.getAccessibleContext();
        String licLocationText = licenseLocation.getText();
        String licFileText = licenseTextLabel.getText();
        // The field's accessible name joins the bold prompt and the explanatory label, so screen
        // readers read both.
        fLicenseFileFieldac.setAccessibleName(licLocationText + ' ' + licFileText);
        AccessibleContext browseButtonac = browseButton.getAccessibleContext();
        String licFileAccess = rb.getString("button.browse.accessible.licensefile");
        browseButtonac.setAccessibleName(licFileAccess);

        add(layoutButtons(new WIButton[]{ backButton, nextButton },
                new WIButton[]{ cancelButton, helpButton }), BorderLayout.SOUTH);

        // Create the actual content panel. Using a GridBagLayout lets us define the composition
        // of the content panel much easier.
        JPanel middlePanel = new JPanel(new GridBagLayout());
        add(middlePanel, BorderLayout.CENTER);
        
        GridBagConstraints gbc = new GridBagConstraints();
        int space = getSpace();
        gbc.gridx = 0;
        gbc.gridy = 0;
        // GridBag layout: the image fills column 0 over four rows with `weighty` 1, the two labels
        // span columns 1 to 2 in rows 0 and 1, and row 2 holds the text field in column 1
        // (`weightx` 1, so it takes the extra width) next to the Browse button in column 2.
        gbc.gridheight = 4;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(space, space, 0, 0);
        middlePanel.add(mathworksImageLabel, gbc);
        
        gbc.gridx = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weighty = 0;
        gbc.insets = new Insets(space, space, space, space);
        gbc.anchor = GridBagConstraints.EAST;
        middlePanel.add(licenseLocation, gbc);
        
        gbc.gridy = 1;
        middlePanel.add(licenseTextLabel, gbc);
        
        gbc.gridy = 2;
        gbc.weightx = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, space, 0, space);
        middlePanel.add(fLicenseFileField, gbc);
        
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, space);
        middlePanel.add(browseButton, gbc);

        // ----------------------------------------------------------
        // Set up focus handling and defaults.
        // ----------------------------------------------------------
        setFocusOrder(new java.awt.Component[]{ fLicenseFileField, browseButton, backButton, nextButton, cancelButton, helpButton });
        setDefaults(nextButton, fLicenseFileField, rb.getString("licensefile.title"));
    }

    /**
     * Sets the frame's accessible name and shows this card. Unlike the agreement page, it does no
     * checks on entry.
     */
    public void activatePanel() {
        InstWizard app = getApp();
        AccessibleContext ac = app.getAccessibleContext();
        WIResourceBundle rb = getResources();
        String licFileAccess = rb.getString("licensefile.accessible");
        ac.setAccessibleName(licFileAccess);
        app.getCardPanel().selectPanel(this);
    }

    //******************************************************************
    // Event handling
    //******************************************************************

    private class BackAction extends AbstractAction {
        
        /**
         * Back goes to the account login page when that page should be shown, otherwise to
         * customer information.
         */
        public void actionPerformed(ActionEvent e) {
            AccountLoginPanel loginPanel = AccountLoginPanel.getInstance();
            if (loginPanel.shouldDisplay()) {
                loginPanel.activatePanel();
            } else {
                CustomerInfoPanel.getInstance().activatePanel();
            }
        }
    }

    private class NextAction extends AbstractAction {
        
        /**
         * The trimmed path is saved into `util` before the check, so `checkValidFile` reads the
         * new value and the value is kept even when the check fails.
         */
        public void actionPerformed(ActionEvent e) {
            util.setLicenseFileName(getLicenseLocation());
            if (checkValidFile()) {
                LicenseAgreementPanel.getInstance().activatePanel();
            } else if (!getApp().isInteractive() && !util.getWait()) {
                getApp().cancel();
            }
        }
    }
    
    private class BrowseAction extends AbstractAction {
        
        /**
         * Starts the chooser at the nearest existing folder on the destination path. For example,
         * if only `C:\a` exists from `C:\a\b\c`, it opens at `C:\a`. If no part exists, `startDir`
         * ends as null and `JFileChooser` opens at the user's default directory.
         */
        public void actionPerformed(ActionEvent e) {
            // Start in destination directory if it exists, otherwise check parent directories
            File startDir = new File(util.getDestinationPath());
            while (startDir != null && startDir.exists() == false) {
                startDir = startDir.getParentFile();
            }

            JFileChooser fileChooser = new JFileChooser(startDir);
            WIResourceBundle rb = getResources();
            String tmpString = rb.getString("licensefile.browse.title");
            fileChooser.setDialogTitle(tmpString);
            String browseButton = rb.getString("licensefile.browse.button"); //$NON-NLS-1$
            // The field changes only when the user confirms a file; cancelling leaves the old path
            // in place.
            if (fileChooser.showDialog(getApp(),browseButton) == JFileChooser.APPROVE_OPTION) {
                setLicenseLocation(fileChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }
    
    /**
    * This routine performs a check on the format of the license file
    *
    * @return boolean - indicating whether the format was OK or not
    */
    private boolean checkLFformat(String licenseFileLocation) {
        // Scans the file line by line and stops at the first bad line. A line containing
        // "INCREMENT" must, after trimming, either start with "INCREMENT" or start with '#'. A
        // backslash on a line without "DAEMON" must either come after a '#' or be the last
        // character. For example, `FEATURE x \` passes and `a\b` fails. A path that is not a file
        // returns false at once.
        boolean isValidFile = true;
        boolean isValidLine = true;
        boolean isIncLine;
        File licfile = new File(licenseFileLocation);
        if (licfile.isFile()==false) {
            String errorLine = licenseFileLocation;
            String errString = new MessageFormat(getResources().getString("licensefile.exist")).format(new Object[]{errorLine});
            util.debugLevelTwo(errString);
            isValidFile = false;
          return (isValidFile);
        }
        BufferedReader inf = null;
        try {
            inf = new BufferedReader(new FileReader(licfile));
            String line = null;
            line = inf.readLine();
            while (line!= null && isValidFile){
                isIncLine = true;
                // Because `testLine` contains "INCREMENT", it is never empty here, so `charAt(0)`
                // has a character to read.
                if (line.indexOf("INCREMENT")!= -1){
                    String testLine = line.trim();
                    if (testLine.startsWith("INCREMENT")==false
                    && testLine.charAt(0)!= '#'){
                        isIncLine = false;
                        util.debugLevelTwo("Bad INCREMENT line: "+testLine); //$NON-NLS-1$
                    }
                }
                boolean contLineOK = true;
                int token = line.indexOf("\\"); //$NON-NLS-1$
                int daemonPos = line.indexOf("DAEMON"); //$NON-NLS-1$
                if (token!= -1 && daemonPos == -1){
                    int commentPos = line.indexOf("#"); //$NON-NLS-1$
                    // A backslash after the first '#' is inside a comment. If the '#' is the last
                    // character, a backslash before it fails the line.
                    if (commentPos!= -1 && token > commentPos){contLineOK = true;
                    }else if (token == line.length()-1){contLineOK = true; 		// Last char on line or a comment
                    }else{
                        contLineOK = false;
                        String tmpLocStr = getResources().getString("licensefile.badline"); //$NON-NLS-1$
                        String errString = tmpLocStr + ' ' + line;
                        util.debugLevelTwo(errString);
                    }
                }
                if (contLineOK && isIncLine){
                  isValidLine = true;
                }else{
                  isValidLine = false;
                }
                // Once a line fails, `isValidFile` stays false and the `while` condition ends the
                // scan.
                isValidFile = isValidFile && isValidLine;
                line = inf.readLine();
            }
        } catch (Throwable e) {
            // A read failure is reported and the result keeps what the lines read so far gave, so
            // a file that fails before its first line counts as well formed.
            getApp().exception(e, false);
        } finally {
            if (inf != null) {
                try {
                    inf.close();
                } catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        return (isValidFile);
    }

    /**
    * This routine checks if a location for a license file is valid
    */
    private boolean checkValidFile(){
        // Returns true exactly when the stored name is an existing file. A bad format and a host
        // ID mismatch each show a warning but do not change the result. A missing file shows an
        // error naming the path and returns false.
        String licenseFileName = util.getLicenseFileName();

        File licenseFile = new File(licenseFileName);
        boolean valid = false;
        WIResourceBundle rsrcBundle = getResources();
        if (licenseFile.isFile()){
            boolean Format = checkLFformat(licenseFileName);
            if (!Format){
                String warnTitle = rsrcBundle.getString("licensefile.format.title"); //$NON-NLS-1$
                String warnMsg = rsrcBundle.getString("licensefile.format.message"); //$NON-NLS-1$
                WIOptionPane.show(getApp(), warnMsg,
                    warnTitle, JOptionPane.WARNING_MESSAGE, -1);
            }

            // The host ID is taken from a comment in the license file. No check is made when the
            // file has no such ID (null).
            String fileHostID = licenseUtil.getHostidFromComment(licenseFileName);  // Check HOSTID
            if ((!licenseUtil.isHostIDMatch(fileHostID)) && fileHostID != null) {
                StringBuffer hostid = new StringBuffer(260);

                // The local host ID is written into the first 260-character buffer. Only that
                // buffer is used, to show the actual ID next to the file's ID in the warning.
                mwinstall.GetHostId(hostid, new StringBuffer(260), new StringBuffer(260), new StringBuffer(260));
                String actualHostID = hostid.toString();

                Object[] messArgs = {actualHostID, fileHostID};
                String title = rsrcBundle.getString("hostid.title"); //$NON-NLS-1$
                MessageFormat formatter = new MessageFormat(rsrcBundle.getString("hostid.mismatch"));
                String message = formatter.format(messArgs);
                WIOptionPane.show(getApp(), message, title,
                    JOptionPane.WARNING_MESSAGE, -1);
            }
            valid = true;
        }else{
            String errString = rsrcBundle.getString("licensefile.error"); //$NON-NLS-1$
            Object args[] = { licenseFileName };
            MessageFormat formatter = new MessageFormat(errString);
            String message = formatter.format(args);
            String title = rsrcBundle.getString("licensefile.error.title"); //$NON-NLS-1$
            WIOptionPane.show(getApp(), message, title,
                JOptionPane.ERROR_MESSAGE, -1);
        }
        return (valid);
    }

    /**
     * Returns the location of the license file
     *
     * @return a String containing the license file location
     */
     private static String getLicenseLocation() {
         // Trimmed, so spaces around a typed or pasted path are dropped before the path is stored
         // and checked.
         return fLicenseFileField.getText().trim();
     }

    /**
     * Sets the location of the license file
     *
     * @param path the license file location
     */
    private static void setLicenseLocation(String path) {
         // Called from the Browse action and from drops; it only fills the field, and the path is
         // checked later when Next is pressed.
         fLicenseFileField.setText(path);
    }

    public WIButton getNextButton () {
       return nextButton;
    }

    /**
     * Accepts either a list of files or a text path. A list with more than one file is rejected. A
     * single entry or a text path fills the field only when it names an existing regular file; a
     * directory completes the drop but leaves the field as it was.
     */
    private static class FileDropTargetListener extends DropTargetAdapter {

        public void drop(DropTargetDropEvent dtde) {
            try {
                Transferable tr = dtde.getTransferable();
                DropTargetContext dropTargetContext = dtde.getDropTargetContext();
                if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                    if (fileList.size() > 1) {
                        dtde.rejectDrop();
                    } else {
                        File droppedFile = (File) fileList.get(0);
                        if (droppedFile.isFile()) {
                            String filePath = droppedFile.getAbsolutePath();
                            setLicenseLocation(filePath);
                        }
                    }
                    dropTargetContext.dropComplete(true);
                } else {
                    //Support anything that can be dropped in a text box.
                    if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        // Text drops are taken as a path string, so a path dragged from a text
                        // source also works.
                        dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                        String droppedFilePath = (String) tr.getTransferData(DataFlavor.stringFlavor);
                        File droppedFile = new File(droppedFilePath);
                        if (droppedFile.isFile()) {
                            setLicenseLocation(droppedFilePath);
                        }
                        dropTargetContext.dropComplete(true);
                    } else {
                        dtde.rejectDrop();
                    }
                }

            } catch (Throwable tt) {
                // Any failure while reading the dropped data is reported, and the drop is then
                // rejected.
                Installer.getInstance().exception(tt, false);
                dtde.rejectDrop();
            }
        }
    }
}
