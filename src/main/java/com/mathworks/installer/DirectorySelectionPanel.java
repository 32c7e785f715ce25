/*
 * Builds and runs the installer wizard page where the user chooses the destination folder. Every
 * path change goes through updateDestination: typing in the field, Browse, Reset, or preDisplay
 * before the page is shown. updateDestination cancels the previous background job and submits a
 * DestinationUpdater to the app executor. That job can rewrite the text field, fills in the
 * free-space and required-space labels, and reads the installed-product list at the new path.
 * NextAction stores the cleaned path, waits on the latest future to publish that list, runs an
 * ordered chain of destination checks, and then flips forward to a panel chosen by install type.
 * The futureInstalledList field links the editing side to Next, so NextAction expects at least one
 * update to have been submitted first.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.ButtonProperties;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Panel for choosing the installation destination folder.
 */

public class DirectorySelectionPanel extends InstallerPanel { 
    /**
     * Supplies the Reset button's text, mnemonic and accessible name from resource keys; init
     * passes it to the button factory in place of one of the standard WIButtonProperties.
     */
    static final ButtonProperties RESET_BUTTON_PROPERTIES = new DirectorySelectionPanel.ResetButtonProperties();
    /**
     * Resource keys read through the bundle; the private constructor spells out the two help keys
     * as literals instead of using HELP_FOLDER and HELP_FOLDER_NETWORK.
     */
    static final String DIRECTORY_TITLE = "directory.title";
    static final String PRODUCT_ENUM1 = "product.enum1";
    static final String PRODUCT_LABEL = "product.label";
    static final String HELP_FOLDER = "help.folder";
    static final String HELP_FOLDER_NETWORK = "help.folder.network";    
    
    private JTextComponent fDestinationField;
    private JTextComponent fAvailableLabel;
    private JTextComponent fProductSpaceLabel;
    private JButton fNextButton;
    /**
     * Result of the most recently submitted DestinationUpdater; each updateDestination call
     * replaces it, and NextAction blocks on it.
     */
    private Future<InstalledListIntf> futureInstalledList;
    /**
     * Injected handlers: preDisplay calls the display handler, and DestinationUpdater detaches and
     * reattaches the field listener around its own setText.
     */
    private DisplayHandler fPreDisplayHandler;
    private DocumentListener fDestFieldListener;
    
    /**
     * Holder idiom: the singleton is built on the first getInstance call, and Java class
     * initialisation makes that construction happen once even across threads.
     */
    private static class LazyHolder {
        static final DirectorySelectionPanel instance = new DirectorySelectionPanel(Installer.getInstance());
    }
    
    public static DirectorySelectionPanel getInstance() {
        return LazyHolder.instance;
    }
    
    /**
     * Default wiring: builds the page's own actions and handlers, reads util's current
     * destination, and hands everything to init.
     */
    private DirectorySelectionPanel(InstWizardIntf app) {
        super(app, InstallerComponentName.DIRECTORY_PANEL);
        Action backAction = new DefaultBackAction(this);
        Action nextAction = new DirectorySelectionPanel.NextAction();
        Action browseAction = new DirectorySelectionPanel.BrowseAction();
        Action resetAction = new DirectorySelectionPanel.ResetAction();
        InstUtilResourceBundle resources = app.getResources();
        InstallerHelpAction helpAction = new InstallerHelpAction(resources.getString("help.folder"),
                                                                 resources.getString("help.folder.network"));
        
        String destinationPath = util.getDestinationPath();
        
        init(app, backAction, nextAction, helpAction, browseAction, resetAction, new PreDisplayHandler(), new DestFieldListener(), destinationPath);
    }
    
    /**
     * Lets a caller inject every action, handler and the starting path; init does the same layout
     * either way.
     */
    public DirectorySelectionPanel(InstWizardIntf app, Action backAction, Action nextAction, Action helpAction, Action browseAction, Action resetAction, DisplayHandler preDisplayhandler, DocumentListener destFieldListener, String destinationPath) {
        super(app, InstallerComponentName.DIRECTORY_PANEL);
        init(app, backAction, nextAction, helpAction, browseAction, resetAction, preDisplayhandler, destFieldListener, destinationPath);
    }
    
    /**
     * Text is set on the destination field before the listener is attached, so filling in the
     * starting path does not submit a background update.
     */
    private void init(InstWizardIntf app, Action backAction, Action nextAction, Action helpAction, Action browseAction, Action resetAction, DisplayHandler preDisplayhandler, DocumentListener destFieldListener, String destinationPath) {
        InstUtilResourceBundle resources = getResources();
        fPreDisplayHandler = preDisplayhandler;
        fDestFieldListener = destFieldListener;
        
        ButtonFactory factory = app.getButtonFactory();
        JButton fBackButton = factory.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.DIRECTORY_BACK_BUTTON);
        // Local variable that shadows the field of the same name; it is copied into the field
        // after layout so getNextButton can return it.
        JButton fNextButton = factory.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.DIRECTORY_NEXT_BUTTON);
        JButton fCancelButton = factory.createCancelButton(InstallerComponentName.DIRECTORY_CANCEL_BUTTON);
        JButton fBrowseButton = factory.createButton(WIButtonProperties.BROWSE, browseAction, InstallerComponentName.DIRECTORY_BROWSE_BUTTON);
        JButton fResetButton  = factory.createButton(RESET_BUTTON_PROPERTIES, resetAction,
                InstallerComponentName.DIRECTORY_RESET_BUTTON);
        JButton fHelpButton = factory.createButton(WIButtonProperties.HELP, helpAction, InstallerComponentName.DIRECTORY_HELP_BUTTON);

        // Holds the free-space and required-space labels; they start empty, and DestinationUpdater
        // writes their text.
        JPanel spacePanel = new JPanel(new GridBagLayout());
        GridBagConstraints spaceGBC = new GridBagConstraints();
        spaceGBC.fill = GridBagConstraints.HORIZONTAL;
        spaceGBC.weightx = 1.0;
        SwingComponentFactory sFactory = app.getSwingComponentFactory();
        fAvailableLabel = sFactory.createLabelNonWrapping("");
        spacePanel.add(fAvailableLabel, spaceGBC);
        fProductSpaceLabel  = sFactory.createLabelNonWrapping("");
        spacePanel.add(fProductSpaceLabel, spaceGBC);
        JTextComponent productTitle = sFactory.createLabel(resources.getString(PRODUCT_ENUM1));
        productTitle.setFont(getBoldFont());
        JTextComponent fDestinationLabel = sFactory.createLabel(resources.getString(PRODUCT_LABEL));
        fDestinationField = sFactory.createTextField(InstallerComponentName.DIRECTORY_TEXTFIELD);
        fDestinationField.setText(destinationPath);
        
        Insets insets = getTextfieldinsets();
        fDestinationField.setMargin(insets);
        fDestinationField.getDocument().addDocumentListener(fDestFieldListener);
        // The field's accessible name is the bold product title text, because the field has no
        // label bound to it.
        fDestinationField.getAccessibleContext().setAccessibleName(productTitle.getText());
        new SelectAllOnFocusListener(fDestinationField);
        
        add(layoutButtons(new JButton[] { fBackButton, fNextButton }, new JButton[]{ fCancelButton, fHelpButton }), BorderLayout.SOUTH);
        JPanel centerPanel = new JPanel(new GridBagLayout());
        
        // nSpace1 is half the standard spacing, with integer division: a space of 10 gives 5, and
        // 7 gives 3.
        int nSpace0 = getSpace();  
        int nSpace1 = nSpace0/2;
        
        add(centerPanel, BorderLayout.CENTER);
        GridBagConstraints gBC0 = new GridBagConstraints();
        gBC0.anchor = GridBagConstraints.NORTHWEST;
        // Every left-column row uses the main image width as its left inset, while the Browse
        // button uses half spacing toward the field.
        int leftInsetWidth = getMainImageWidth();
        gBC0.insets = new Insets(nSpace0, leftInsetWidth, nSpace1, nSpace0);
        // Grid rows: 0 title, 1 label, 2 field (column 1, stretches) plus Browse (column 2), 3
        // Reset anchored south-east across both columns, 4 space labels with weighty 1 taking the
        // spare height.
        gBC0.gridx = 1;
        gBC0.fill = GridBagConstraints.HORIZONTAL;        
        gBC0.gridheight = 1;
        gBC0.gridwidth = 2;
        centerPanel.add(productTitle, gBC0);
        gBC0.gridy = 1;
        gBC0.insets = new Insets(nSpace1, leftInsetWidth, nSpace1, nSpace0);
        centerPanel.add(fDestinationLabel, gBC0);
        gBC0.gridy++;
        gBC0.weightx = 1.0;
        gBC0.gridwidth = 1;
        gBC0.insets = new Insets(nSpace1, leftInsetWidth, nSpace1, nSpace1);
        centerPanel.add(fDestinationField, gBC0);
        gBC0.gridx = 2;
        gBC0.weightx = 0.0;
        gBC0.insets = new Insets(nSpace1, nSpace1, nSpace1, nSpace0);
        centerPanel.add(fBrowseButton, gBC0);
        gBC0.gridx = 1;
        gBC0.gridy++;
        gBC0.anchor = GridBagConstraints.SOUTHEAST;
        gBC0.fill = GridBagConstraints.NONE;        
        gBC0.gridwidth = 2;
        centerPanel.add(fResetButton, gBC0); 
        gBC0.anchor = GridBagConstraints.SOUTH;
        gBC0.fill = GridBagConstraints.HORIZONTAL;        
        gBC0.gridy++;
        gBC0.weighty = 1.0;
        gBC0.insets = new Insets(nSpace1, leftInsetWidth, nSpace0, nSpace0);
        centerPanel.add(spacePanel, gBC0);
        
        this.fNextButton = fNextButton;
        String title = resources.getString(DIRECTORY_TITLE);
        setDefaults(fNextButton, fDestinationField, title);
        
        centerPanel.setOpaque(false);
        spacePanel.setOpaque(false);
    }
    
    /**
     * Returns the volume part of a path, or null if none is found. "C:\x" gives "C:".
     * "/usr/local/x" finds "/" at 4 and then at 10, giving "/usr/local/". "\\srv\sh\d" gives
     * "\\srv\sh\". A path with fewer than two separators after the first character, such as
     * "/usr", or with three or fewer characters, gives null.
     */
    private static String getRoot(String dir) {
        String sRet = null;

        if (dir.length() > 2) {
            if (dir.charAt(1) == ':') {
                sRet = dir.substring(0, 2);
            } else {
                String sub = dir.substring(0, 1);
                if (File.separator.equalsIgnoreCase(sub)) {
                    int i = dir.indexOf(File.separator, 2);
                    if (i != -1) {
                        i = dir.indexOf(File.separator, i + 1);
                        if (i != -1) {
                            sRet = dir.substring(0, i + 1);
                        }
                    }
                }
            }
        }

        return sRet;
    }
    
    /**
     * The default handler resubmits util's stored destination with update true, so the field text
     * is rewritten and both labels are refreshed each time the page appears.
     */
    public void preDisplay() {
        fPreDisplayHandler.handle();
    }
    
    private class PreDisplayHandler implements DisplayHandler {
        PreDisplayHandler() { }
        public void handle() {
            String destinationPath = util.getDestinationPath();
            updateDestination(destinationPath, true);
       }
    }
    
    public JButton getNextButton() {
        return fNextButton;
    }
    
    /**
     * Each insert or remove re-reads the whole field text and submits it with update false, so the
     * background job does not write the text back into the field it came from.
     */
    private final class DestFieldListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            String text = fDestinationField.getText();
            updateDestination(text, false);
        }
        public void removeUpdate(DocumentEvent e) {
            String text = fDestinationField.getText();
            updateDestination(text, false);
        }
        /**
         * Attribute changes do not alter the text, so they submit nothing.
         */
        public void changedUpdate(DocumentEvent e) { }
    }
    
    /**
     * The order matters. The path is cleaned and stored first, then get() blocks until the latest
     * background read ends and publishes its list, because checkDestination reads
     * Installer.getInstalledList. If the wait is interrupted or the job threw, the error is
     * reported and the list already held by Installer stays in place.
     */
    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            util.cleanAndSetDestinationPath(fDestinationField.getText());
            String dest = util.getDestinationPath();
            
            try {
                InstalledListIntf installedList = futureInstalledList.get();
                Installer.setInstalledList(installedList);
            } catch (InterruptedException e1) {
                Installer.getInstance().exception(e1, false);
            } catch (ExecutionException e1) {
                Installer.getInstance().exception(e1, false);
            }

            // dest is joined to "archives" with no separator added, as the bin paths in
            // checkDestination are.
            ProductContainer.findProductItemsIn(new File(dest + "archives")); 
            
            InstWizardIntf app = getApp();
            if (checkDestination()) {
                DirectorySelectionPanel current = DirectorySelectionPanel.getInstance();
                
                Flippable nextPanel;
                // Typical install goes to the license file panel for a network client and to
                // confirmation otherwise; any other install type goes to product selection.
                if (util.isTypical()) {
                    if (licenseUtil.isNetworkClient()) {
                        nextPanel = LicenseFilePanel.getInstance();
                    } else {
                        nextPanel = ConfirmationPanel.getInstance();
                    }
                } else {
                    nextPanel = ProductSelectionPanel.getInstance();
                }
                
                nextPanel.flipForwardTo(current);
            } else {
                // On failure an interactive run stays on this page with the error already shown; a
                // non-interactive run cancels unless util's wait flag is set.
                if (!app.isInteractive() && !util.getWait()) {
                    app.cancel();
                }
            }
        }
        
        /**
         * Any of these substrings anywhere in the path rejects it; the string below is their
         * display form, inserted into the directory.invalid message.
         */
        final String[] invalidCharSeq = {"+", "@", "'", "!"};
        final String invalidCharSeqString = "'+', '@', ''', '!'";
        
        /**
         * Gets the lowercased canonical path, so a folder named "Private" at the end is also
         * rejected; for example "/tmp/private" fails on a system whose separator is "/".
         */
        private boolean validPathChars(String dest) {
            for (String seq : invalidCharSeq) {
                if (dest.contains(seq)) {
                    return false;
                }
            }
            
            return !dest.endsWith(File.separator + "private");
        }
        
        /**
         * Runs checks in order and stops at the first failure after showing its message.
         * Character, collision, install-type, volume, space, license and architecture checks all
         * come before the folder is created or temp files are deleted.
         */
        private boolean checkDestination() {
            String dest = util.getDestinationPath();

            File file = new File(dest);
            InstUtilResourceBundle resources = getResources();
            String title = resources.getString(DIRECTORY_TITLE);
            InstWizardIntf app = getApp();
            // A single character flagged as non-English rejects the path before any file system
            // call.
            for (int i=0; i<dest.length(); i++) {
                if (util.isNonEnglishCharacter(dest.charAt(i))) {
                    app.showPanel(resources.getString("directory.nonenglish"), title, JOptionPane.ERROR_MESSAGE, -1);           
                    return false;
                }
            }
            
            // If canonicalisation throws, this placeholder is checked instead; it contains none of
            // the rejected substrings, so that step passes.
            String destCanon = "unknown directory";
            try {
                destCanon = file.getCanonicalPath().toLowerCase();
            } catch (Exception e) {
            }
            if (!validPathChars(destCanon)) {
                String s = resources.getString("directory.invalid");
                Object[] args = {invalidCharSeqString};
                s = MessageFormat.format(s, args);
                app.showPanel(s, title, JOptionPane.ERROR_MESSAGE, -1);           
                return false;
            }

            // With MATLAB already at the destination, an installer already there is rejected. So
            // is a failed read of the installed list, or a list without product 1.
            boolean matlabExists = util.checkMatlabExists();
            if (matlabExists) {
                if (util.checkInstallerExists()) {
                    app.showPanel(resources.getString("install.error2"), resources
                            .getString("install.error.title"), JOptionPane.ERROR_MESSAGE, -1);
                    return false;
                }

                InstalledListIntf installedList = Installer.getInstalledList();
                
                if (InstalledList.readFailed() || !installedList.isInProductList(1)) {
                    app.showPanel(resources.getString("install.error"), resources
                            .getString("install.error.title"), JOptionPane.ERROR_MESSAGE, -1);
                    return false;
                }
            }
            // Records whether MATLAB was found so later steps can act on it, even when the
            // typical-install check below fails.
            util.setMLAlreadyInstalled(matlabExists);
            // For a typical install, MATLAB must be either selected or already present, unless the
            // license manager is the only selection.
            if (util.isTypical()) {
                ProductContainer container = Installer.getProductContainer();

                // Without MATLAB at the destination, only a license manager update may proceed without selecting MATLAB
                if (!container.onlyLicenseManagerSelected()) {
                	if (!container.isMatlabSelected() && !matlabExists) {
                		String selectMatlabTitle = resources.getString("selectmatlab.nomatlabtoupdate.title");
                		app.showPanel(resources.getString("selectmatlab.nomatlabtoupdate.msg"), selectMatlabTitle, JOptionPane.ERROR_MESSAGE, -1);
                		return false;
                	}
                }
            }

            // The root must resolve and be an existing directory; otherwise the else branch shows
            // directory.invalid2.
            String root = getRoot(dest);
            File rootFile = null;
            if (root != null)
            	rootFile = new File(root);

            if (null != root && rootFile.isDirectory()) {
                // Space is checked before the folder can be created, so a failed check leaves
                // nothing on disk.
                if (!util.checkSpace(util.isTypical(), true)) {
                    return false;
                }

                // For an existing folder that already has products, the student flag of the
                // current license must match the installed licenses, in both directions.
                if (file.exists()) {
                    InstalledListIntf installedList = Installer.getInstalledList();
                    if (!installedList.getProductList().isEmpty()) {
                        boolean student = licenseUtil.isStudent();
                        boolean studentOnDisk = installedList.hasStudentLicenses();
                        if (student && !studentOnDisk) {
                            app.showPanel(resources.getString("directory.studentoverprof"),
                                    title, JOptionPane.ERROR_MESSAGE, -1);
                            return false;
                        } else if (!student && studentOnDisk) {
                            app.showPanel(resources.getString("directory.profoverstudent"),
                                    title, JOptionPane.ERROR_MESSAGE, -1);
                            return false;
                        }
                    }
                    
                    // A win32 run refuses a folder with bin/win64/matlab.exe, and a win64 run
                    // refuses one with the win32 executable; the architecture name is compared
                    // case-insensitively.
                    String arch = util.getArch();

                    File m64 = new File(dest + "bin" + File.separator + "win64" + File.separator
                            + "matlab.exe");
                    if ("win32".equalsIgnoreCase(arch) && m64.isFile()) {
                        app.showPanel(resources.getString("directory.win32"), title,
                                JOptionPane.ERROR_MESSAGE, -1);
                        return false;
                    }

                    File m32 = new File(dest + "bin" + File.separator + "win32"
                            + File.separator + "matlab.exe");
                    if ("win64".equalsIgnoreCase(arch) && m32.isFile()) {
                        app.showPanel(resources.getString("directory.win64"), title,
                                JOptionPane.ERROR_MESSAGE, -1);
                        return false;
                    }
                } else {
                    // Non-interactive runs keep YES and create the folder without asking; closing
                    // the dialog counts as No.
                    int choice = JOptionPane.YES_OPTION;
                    Object[] args = { dest };
                    if (app.isInteractive()) {
                        String s = resources.getString("directory.create");
                        s = MessageFormat.format(s, args);
                        choice = app.showPanel(s, title, JOptionPane.QUESTION_MESSAGE,
                                JOptionPane.YES_NO_OPTION);
                    }

                    if (choice == JOptionPane.NO_OPTION || choice == JOptionPane.CLOSED_OPTION) {
                        return false;
                    }
                    boolean created;
                    try {
                        // mkdirs returning false, or throwing (the error is reported first), leads
                        // to the directory.failed message with dest as its argument.
                        created = file.mkdirs();
                    } catch (Throwable t) {
                        created = false;
                        app.exception(t, false);
                    }
                    if (!created) {
                        String s = resources.getString("directory.failed");
                        s = MessageFormat.format(s, args);
                        app.showPanel(s, title, JOptionPane.ERROR_MESSAGE, -1);

                        return false;
                    }
                }

                //Remove leftover *.enc files from the temp folder
                String tempDir = util.getTempDir();
                // An existing temp folder has its .enc files cleared; a missing one is created. If
                // creation fails, the message gets dest, not the temp path, as its argument.
                File tempDirFile = new File(tempDir);
                if(tempDirFile.exists()) {
                	util.deleteFiles(tempDirFile, "*.enc");
                } else { //Create the temp folder if it does not exist yet
                    boolean success;
                    try {
                        success = tempDirFile.mkdirs();
                    } catch (Throwable t) {
                        success = false;
                        app.exception(t, false);
                    }
                    if (!success) {
                        Object[] args = { dest };
                        String s = resources.getString("directory.access");
                        s = MessageFormat.format(s, args);
                        app.showPanel(s, title, JOptionPane.ERROR_MESSAGE, -1);
                        return false;
                    } 
                }
                
                //For a typical install, stop if no selected product would be installed
                boolean continueWithInstall = true;

                // For a typical install: if checkOverwrite passes but zero products would be
                // written, the user is alerted and the selection is reset. If checkOverwrite
                // itself returns false, Next stops with no message shown here.
                if (util.isTypical()) {
                    ProductContainer container = Installer.getProductContainer();
                    if(container.checkOverwrite()) {
                        if (container.getNumberOfOverwrites() == 0) {
                            app.showPanel(resources.getString("noproductsalert1.message"), 
                                resources.getString("noproductsalert.title"), JOptionPane.ERROR_MESSAGE, -1);
                            container.resetSelection();
                            continueWithInstall = false;
                        }
                    } else {
                        continueWithInstall = false;
                    }
                }
                
                return continueWithInstall;
            } else {
                app.showPanel(resources.getString("directory.invalid2"), title,
                        JOptionPane.ERROR_MESSAGE, -1);
                return false;
            }
        }
    }
               
    /**
     * Opens the chooser at the nearest existing ancestor of the stored path. If none exists, file
     * ends null and JFileChooser starts in its default directory. An approved folder is submitted
     * with update true so the field shows it.
     */
    private class BrowseAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            String dest = util.getDestinationPath();
            
            File file = new File(dest);                    
            while (file != null) {
                if (file.exists()) {
                    break;
                }
                file = file.getParentFile();
            }
            JFileChooser fileChooser = new JFileChooser(file);
            InstUtilResourceBundle resources = getResources();
            fileChooser.setDialogTitle(resources.getString("product.browse.title"));
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String buttonText = resources.getString("product.browse.button");
            int result = fileChooser.showDialog(getApp().getFrame(), buttonText);

            if (result == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fileChooser.getSelectedFile();
                String fileLocation = selectedFile.getAbsolutePath();
                updateDestination(fileLocation, true);
            }
        }
    }
    
    /**
     * Puts util's default destination back into the field and labels through the same background
     * path as Browse.
     */
    private class ResetAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            String defDestPath = util.getDefaultDestinationPath();
            updateDestination(defDestPath, true);
        }
    }
    
    /**
     * cancel(true) may interrupt the old job. Only the newest future is kept, so NextAction always
     * waits on the last requested path.
     */
    private void updateDestination(String newDestination, boolean update) {
    	if(futureInstalledList != null)
    		futureInstalledList.cancel(true); //We will not use the old result in any case
        futureInstalledList = getApp().getExecutor().submit(new DestinationUpdater(newDestination, update)); // Submit new request
    }
    
    /**
     * The path is cleaned in the constructor, on the submitting thread; the rest runs on the
     * executor thread.
     */
    private class DestinationUpdater implements Callable<InstalledListIntf> {
        private String newDestination;
        private boolean update;
        
        DestinationUpdater(String newDestination, boolean update) {
            this.newDestination = util.cleanPotentialDestinationPath(newDestination);
            this.update = update;
        }
        
        /**
         * When update is set, the field listener is removed around setText. Otherwise the write
         * would fire insert and remove events that submit a new job and cancel this one.
         */
        public InstalledListIntf call() {
            if(update) {
                Document textDocument = fDestinationField.getDocument();
                textDocument.removeDocumentListener(fDestFieldListener);
                fDestinationField.setText(newDestination);
                textDocument.addDocumentListener(fDestFieldListener);
            }
            
            // With no recognisable root, free space stays 0 and the label shows 0.
            long freeSpace = 0L;
            String root = getRoot(newDestination);
            if (root != null) {
                freeSpace = util.getFreeSpace(newDestination);
            }
            
            InstUtilResourceBundle resources = getResources();
            String spaceAvail = resources.getString("product.spaceavail");
            spaceAvail = MessageFormat.format(spaceAvail, new Object[] {Long.toString(freeSpace)});
            fAvailableLabel.setText(spaceAvail);
            
            // Reads the products already at the new path; required space is computed against that
            // list, and the same list is returned to NextAction through the future.
            InstalledList installedList = InstalledList.readIn(Installer.getInstance(), newDestination);
            
            ProductContainer container = Installer.getProductContainer();
            
            long spaceReq = container.getSpaceRequired(installedList);
            String maxSpace = resources.getString("product.maxspace");
            maxSpace = MessageFormat.format(maxSpace, new Object[] { Long.toString(spaceReq) });
            fProductSpaceLabel.setText(maxSpace);
            
            return installedList;
        }    	
    }
    
    private static class ResetButtonProperties implements ButtonProperties {
        private static final String BUTTON_RESET = "button.reset";
        private static final String BUTTON_RESET_MNEMONIC = "button.reset.mnemonic";
        
        public String getText(InstUtilResourceBundle resources) {
            return resources.getString(BUTTON_RESET);
        }
        
        /**
         * The mnemonic is the hash of the resource string; for a one-character string that equals
         * its character code, so "R" gives 82, which is KeyEvent.VK_R.
         */
        public int getMnemonic(InstUtilResourceBundle resources) {
            String mnemonic = resources.getString(BUTTON_RESET_MNEMONIC);
            return mnemonic.hashCode();
        }
        
        /**
         * Screen readers get the same text as the visible label.
         */
        public String getAccessibleName(InstUtilResourceBundle resources) {
            return getText(resources);
        }
    }
}
