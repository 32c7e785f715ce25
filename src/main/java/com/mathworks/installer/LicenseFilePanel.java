/*
 * Shows a wizard page where the user gives the path to a license file, by typing it, dropping a
 * file on the panel or picking one in a browse dialog. On Next, the trimmed path is checked. A
 * missing file shows an error and the page stays, or the wizard is cancelled when it is neither
 * interactive nor waiting. An existing file gets a line-by-line format scan and a host ID check,
 * but these only warn. The path is then stored with util.setLicenseFileName, and the next page is
 * picked from licenseUtil.isNetworkServer and util.isTypical. The singleton built by getInstance
 * uses the private Next and Browse actions, while the public constructor takes caller-supplied
 * actions instead.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DefaultHelpAction;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.TextComponentDropTarget;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WILicenseFileChooser;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * <B>LicenseFilePanel</B> This panel is used to chosing the location to put the
 * license.dat file. So if the license.dat file is in a location with other than
 * the default name, it can be specified here.
 *
 */
public final class LicenseFilePanel extends InstallerPanel {

    /**
     * Holder idiom: the nested class is initialized, and the panel built, only on the first
     * getInstance call, and class initialization runs once.
     */
    private static class LazyHolder {
        static final LicenseFilePanel instance = new LicenseFilePanel(Installer.getInstance());
    }

    /**
     * Each call returns the same panel, and NextAction relies on this to pass it as the page to
     * flip back to.
     */
    public static synchronized LicenseFilePanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Builds the singleton's own Back, Next and Browse actions, and takes the initial path from
     * util.getLicenseFileName.
     */
    private LicenseFilePanel(final InstWizardIntf app) {
        super(app, InstallerComponentName.LICENSE_FILE_PANEL);

        Action backAction = new DefaultBackAction(this);
        Action nextAction = new NextAction();
        String licenseLocation = util.getSourcePath();
        Action browseAction = new BrowseAction();

        // Plain concatenation with no separator added between the source path and the resource
        // value.
        String helpFile = licenseLocation + app.getResources().getString(HELP_LICENSEFILE_NETWORK);

        init(app, backAction, nextAction, browseAction, util.getLicenseFileName(), helpFile);
    }

    /**
     * Other callers supply their own actions, initial path and help file. The private NextAction
     * and BrowseAction, and the file checks they run, belong only to the singleton.
     */
    public LicenseFilePanel(final InstWizardIntf _app,
            Action backAction,
            Action nextAction,
            Action browseAction,
            String licfile,
            String helpFile) {
        super(_app, InstallerComponentName.LICENSE_FILE_PANEL);

        init(_app, backAction, nextAction, browseAction, licfile, helpFile);
    }

    /**
     * Shared by both constructors: creates the components, assigns fLicenseFileField and
     * nextButton, sets accessible names and lays out the button bar and the grid.
     */
    private void init(final InstWizardIntf _app,
            Action backAction,
            Action nextAction,
            Action browseAction,
            String licfile,
            String helpFile) {

        final SwingComponentFactory swingFactory = _app.getSwingComponentFactory();

        // Created before the DropTarget below, which writes dropped file paths into this field.
        fLicenseFileField = swingFactory.createTextField(InstallerComponentName.LICENSE_FILE_TEXT_FIELD);

        // Enable drag and drop for file text.
        new DropTarget(this,
                DnDConstants.ACTION_COPY_OR_MOVE,
                new TextComponentDropTarget(_app, fLicenseFileField));

        InstUtilResourceBundle res = getResources();
        ButtonFactory bf = _app.getButtonFactory();

        JButton back = bf.createButton(WIButtonProperties.BACK, backAction, InstallerComponentName.LICENSE_FILE_BACK_BUTTON);
        // Kept in a field for getNextButton and for setDefaults at the end of init.
        nextButton = bf.createButton(WIButtonProperties.NEXT, nextAction, InstallerComponentName.LICENSE_FILE_NEXT_BUTTON);
        JButton cancel = bf.createCancelButton(InstallerComponentName.LICENSE_FILE_CANCEL_BUTTON);
        JButton help = bf.createButton(WIButtonProperties.HELP,
                new DefaultHelpAction(_app, helpFile),
                InstallerComponentName.LICENSE_FILE_HELP_BUTTON);
        // Not part of the button bar; it is placed in the grid next to the path field.
        JButton browse = bf.createButton(WIButtonProperties.BROWSE, browseAction, InstallerComponentName.LICENSE_FILE_BROWSE_BUTTON);

        JTextComponent enterLicenseFile = swingFactory.createLabel(res.getString(LICENSEFILE_TEXT_ENTER));
        enterLicenseFile.setFont(getBoldFont());
        JTextComponent FileLocation = swingFactory.createLabel(res.getString(LICENSEFILE_TEXT));

        JTextComponent bottomText = swingFactory.createLabel(res.getString(LICENSEFILE_BOTTOM));

        fLicenseFileField.setMargin(getTextfieldinsets());
        fLicenseFileField.setText(licfile);

        back.getAccessibleContext().setAccessibleName(res.getString(BUTTON_BACK_ACCESSIBLE));
        nextButton.getAccessibleContext().setAccessibleName(res.getString(BUTTON_NEXT_ACCESSIBLE));

        // The field's accessible name joins both label texts with one space, so it is announced
        // with the instruction and the location label.
        fLicenseFileField.getAccessibleContext().setAccessibleName(enterLicenseFile.getText() + ' ' + FileLocation.getText());
        browse.getAccessibleContext().setAccessibleName(res.getString(BUTTON_BROWSE_ACCESSIBLE_LICENSEFILE));

        JButton[] leftButtons = {back, nextButton};
        JButton[] rightButtons = {cancel, help};
        // Back and Next go in the left group and Cancel and Help in the right group; the bar sits
        // at the bottom of the panel.
        JPanel buttonPanel = layoutButtons(leftButtons, rightButtons);
        add(buttonPanel, BorderLayout.SOUTH);

        JPanel main = new JPanel(new GridBagLayout());
        int horizontalGap = getSpace();
        // Integer division: a space of 10 gives a vertical gap of 5, and 11 also gives 5.
        int verticalGap = horizontalGap / 2;

        add(main, BorderLayout.CENTER);

        GridBagConstraints g = new GridBagConstraints();
        int mainImageWidth = getMainImageWidth();
        g.anchor = GridBagConstraints.WEST;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.gridwidth = 2;
        // The left inset of getMainImageWidth indents every grid row by that width.
        g.insets = new Insets(horizontalGap, mainImageWidth, verticalGap, horizontalGap);
        g.weightx = 1.0;
        main.add(enterLicenseFile, g);

        g.gridy = 1;
        g.insets = new Insets(verticalGap, mainImageWidth, verticalGap, horizontalGap);
        main.add(FileLocation, g);

        g.gridy = 2;
        // The field takes column 0 alone with weightx 1, so it absorbs extra width while the
        // browse button in column 1 keeps its natural width (weightx 0).
        g.gridwidth = 1;
        g.insets = new Insets(verticalGap, mainImageWidth, verticalGap, verticalGap);
        main.add(fLicenseFileField, g);

        g.gridx = 1;
        g.weightx = 0;
        g.insets = new Insets(verticalGap, verticalGap, verticalGap, horizontalGap);
        main.add(browse, g);

        g.gridx = 0;
        g.gridy = 3;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.gridwidth = 2;
        g.weightx = 1;
        // Only the last row has weighty, so all spare height goes below the bottom text, and
        // NORTHWEST keeps that text and the rows above pushed to the top.
        g.weighty = 1;
        g.insets = new Insets(verticalGap, mainImageWidth, verticalGap, horizontalGap);
        main.add(bottomText, g);

        setDefaults(nextButton, fLicenseFileField, res.getString(LICENSEFILE_TITLE));
        // Non-opaque so the panel behind the grid shows through.
        main.setOpaque(false);
    }

    @Override
    public void preDisplay() {
        super.preDisplay();

        // Runs on each display, after the base class, so the wizard's accessible name describes
        // this page.
        getApp().getAccessibleContext().setAccessibleName(this.getResources().getString(LICENSEFILE_ACCESSIBLE));
    }

    /**
     * In NextAction we check whether we want to do a normal license file
     * install or a network server install.
     */
    private class NextAction extends AbstractAction {

        /**
         * The path must pass checkValidFile before it is stored; a failed check returns before any
         * page change.
         */
        public void actionPerformed(ActionEvent evt) {
            String licenseLocation = getLicenseLocation();
            if (checkValidFile(licenseLocation) == true) {
                util.setLicenseFileName(licenseLocation);
            } else {
                InstWizardIntf app = getApp();
                // check if we are running not-interactive or wait
                if (app.isInteractive() == false
                        && util.getWait() == false) {
                    // In unattended runs that do not wait, a bad path would otherwise leave the
                    // wizard stuck on this page, so it is cancelled.
                    app.cancel();
                }
                return;
            }

            // The singleton, not necessarily this instance, is given as the page to return to.
            LicenseFilePanel f = LicenseFilePanel.getInstance();

            // get the next flippable panel based on the new choices
            Flippable p;
            // Network server goes to the license service page; otherwise a typical install goes to
            // confirmation and any other to the options page.
            if (licenseUtil.isNetworkServer()) {
                p = LicenseServicePanel.getInstance();
            } else {
                if (util.isTypical()) {
                    p = ConfirmationPanel.getInstance();
                } else {
                    p = OptionsPanel.getInstance();
                }
            }

            p.flipForwardTo(f);
        }
    }

    private class BrowseAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            // The chooser opens in the destination path, not at the path currently typed in the
            // field.
            JFileChooser fileChooser = new WILicenseFileChooser(getApp(), util.getDestinationPath());
            int returnVal = fileChooser.showDialog(getApp().getFrame(), null);
            // The field changes only on approval; cancelling the dialog keeps whatever was typed.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File licenseFile = fileChooser.getSelectedFile();
                String licenseLocation = licenseFile.getAbsolutePath();
                setLicenseLocation(licenseLocation);
            }
        }
    }

    /**
     * checkLFformat
     *
     * @param license_string The path to the license.dat file to be checked
     */
    private boolean checkLFformat(final String license_string) {
        // return_val starts true, so an empty file passes, and an exception thrown before a bad
        // line is found still returns true.
        BufferedReader reader = null;
        boolean return_val = true;

        File licFile = new File(license_string);
        // A missing path or a directory logs the formatted message with the path as argument 0 and
        // fails.
        if (licFile.isFile() != true) {
            String licfileexist = getResources().getString("licensefile.exist");
            MessageFormat mf = new MessageFormat(licfileexist);
            Object args[] = {license_string};
            String message = mf.format(args);
            getApp().logFiner(message);
            return false;
        }

        try {
            reader = new BufferedReader(new FileReader(licFile));
            String line = reader.readLine();
            boolean okline = true;
            // okline is reset for each line but okincrement is not; either one going false ends
            // the loop on that line.
            boolean okincrement = true;
            while ((line != null) && return_val) {
                /*
                 * Check the various lines in the license file.
                 */
                okline = true;
                /*
                 * If 'INCREMENT' has a '#' in front, ignore the line.
                 */
                if (line.indexOf("INCREMENT") != -1) {
                    String trimmed = line.trim();
                    // Trimmed text cannot be empty here because it contains INCREMENT, so
                    // charAt(0) is in range. "  INCREMENT f" and "# INCREMENT f" pass, and
                    // "FEATURE INCREMENT f" fails.
                    if (!trimmed.startsWith("INCREMENT") && (trimmed.charAt(0) != '#')) {
                        getApp().logFiner("Bad INCREMENT line: " + trimmed);
                        okincrement = false;
                    }
                }
                // Only the first backslash is examined, and any line containing DAEMON skips the
                // backslash rules.
                int is_cont = line.indexOf("\\");
                int is_daemon = line.indexOf("DAEMON");
                if (is_cont != -1 && is_daemon == -1) {
                    /*
                     * check: '\' occurs in the options file as part of a path
                     * is fine. '\' anywhere else is a bug. Also,
                     * any end-of-line \'s are continuation and fine.
                     */
                    int poundindex = line.indexOf("#");
                    // A backslash after a '#' is inside a comment: in "# C:\x" the '#' is at 0 and
                    // the backslash at 4, so the line passes.
                    if (poundindex != -1 && is_cont > poundindex) {
                        // do nothing, continue is after a '#'
                    } else {
                        // A backslash counts as continuation only when it is the last character.
                        // Because only the first one is looked at, "a\b \" is judged by the
                        // backslash in the middle.
                        if (is_cont != (line.length() - 1)) {
                            /*
                             * Not end-of-line continuation
                             */
                            String tmp_line = line.toLowerCase();
                            // Matched in lowercase, so "OPTIONS=C:\flex\mlm.opt" passes despite
                            // its backslashes in the middle of the line.
                            int is_opt = tmp_line.indexOf("options=");
                            int optfile = tmp_line.indexOf("mlm.opt");
                            int is_mlm = tmp_line.indexOf("mlm.exe");
                            if (is_opt == -1 && optfile == -1 && is_mlm == -1) {
                                String badlicline = getResources().getString("licensefile.badline");
                                getApp().logFiner(badlicline + ' ' + line);
                                okline = false;
                            }
                        }
                    }
                }
                /*
                 * End of Line processing
                 */
                return_val = okline && okincrement;
                line = reader.readLine();
            }
        } catch (Throwable t) {
            // Any Throwable is handed to the app's exception handler, and the method then returns
            // the current return_val.
            getApp().exception(t, false);
        } finally {
            // reader is null when the FileReader constructor threw, so there is nothing to close.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    // logging is the best we can do
                    getApp().exception(ioe, false);
                }
            }
        }

        return return_val;
    }

    /**
     * Returns true for any existing regular file, even after format or host ID warnings; only a
     * non-file path shows an error and returns false.
     */
    private boolean checkValidFile(final String licenseLocation) {
        File licenseFile = new File(licenseLocation);
        InstUtilResourceBundle res = getResources();

        if (licenseFile.isFile() == true) {
            if (checkLFformat(licenseLocation) == false) {
                String MessageTitle = res.getString("licensefile.format.title");
                String MessageText = res.getString("licensefile.format.message");
                getApp().showPanel(MessageText, MessageTitle, JOptionPane.WARNING_MESSAGE, -1);
            }

            // Host IDs are compared only for files without a server line, using the host ID found
            // in the file's comment.
            if (!licenseUtil.hasServerLine(licenseFile)) {
                String hostid = licenseUtil.getHostidFromComment(licenseLocation);
                // If hostid != null & hostid !matched we still want to notify
                // user that the host id does not match!
                if (false == licenseUtil.isHostIDMatch(hostid) && null != hostid) {
                    final String ethernetAddress = util.getMachineInfo().getEthernetAddress();
                    // Arguments for the mismatch pattern: {0} is this machine's ethernet address
                    // and {1} the host ID from the file.
                    Object[] args = {ethernetAddress, hostid};
                    String MessageTitle = res.getString("hostid.title");
                    String MessageText = new MessageFormat(res.getString("hostid.mismatch")).format(args);
                    getApp().showPanel(MessageText, MessageTitle, JOptionPane.WARNING_MESSAGE, -1);
                }
            }
            return true;
        } else {
            Object[] args = {licenseLocation};
            String MessageText = new MessageFormat(res.getString("licensefile.error")).format(args);
            String MessageTitle = res.getString("licensefile.error.title");
            getApp().showPanel(MessageText, MessageTitle, JOptionPane.ERROR_MESSAGE, -1);
            return false;
        }
    }

    private String getLicenseLocation() {
        // Trimming removes stray spaces from typing or pasting; the trimmed value is both checked
        // and stored.
        return fLicenseFileField.getText().trim();
    }

    private void setLicenseLocation(final String line) {
        fLicenseFileField.setText(line);
    }

    public JButton getNextButton() {
        return nextButton;
    }
    // constants used by the LicenseFilePanel class //
    static final String LICENSEFILE_TITLE = "licensefile.title";
    /**
     * Appended to the source path in the private constructor to form the help file path.
     */
    static final String HELP_LICENSEFILE_NETWORK = "help.licensefile.network";
    // label for the text field containing the path to the license.dat file
    static final String LICENSEFILE_TEXT_ENTER = "licensefile.text.enter";
    static final String LICENSEFILE_TEXT = "licensefile.text";
    // label for the bottom of the panel
    static final String LICENSEFILE_BOTTOM = "licensefile.bottom";
    // accessibility descriptions
    static final String BUTTON_BACK_ACCESSIBLE = "button.back.accessible";
    static final String BUTTON_NEXT_ACCESSIBLE = "button.next.accessible";
    static final String BUTTON_BROWSE_ACCESSIBLE_LICENSEFILE = "button.browse.accessible.licensefile";
    static final String LICENSEFILE_ACCESSIBLE = "licensefile.accessible";
    /**
     * Assigned in init; read by getLicenseLocation and written by setLicenseLocation and by drops
     * onto the panel.
     */
    private JTextComponent fLicenseFileField;
    private JButton nextButton;
}
