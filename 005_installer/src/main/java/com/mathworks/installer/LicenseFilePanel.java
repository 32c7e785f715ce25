/*
 * Lets the user name a license file on disk and checks it before the wizard moves on. The text
 * field is filled from the stored file name, by typing, by drag and drop, or by the Browse
 * chooser. On Next, NextAction saves the trimmed field text back to util and calls checkValidFile.
 * checkValidFile fails only when the path is not an existing file. Format problems found by
 * checkLFformat and host ID mismatches only raise warnings. A valid file leads to the license
 * service, confirmation or options panel, depending on network-server and typical-install
 * settings. A failed check cancels a non-interactive run unless the wait flag is set.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.TextComponentDropTarget;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WILicenseFileChooser;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Install Wizard panel for identifying the license file.
 */
final class LicenseFilePanel extends InstallerPanel {
    private WIButton nextButton;

    /**
     * Holds the license path being edited; NextAction copies its trimmed text into util before any
     * check runs.
     */
    private final JTextField fLicenseFileField = WISwingComponentFactory.createTextField();

    // Private nested class to manage instance that isn't created until it is called.
    private static class LazyHolder {
        static final LicenseFilePanel instance = new LicenseFilePanel(Installer.getInstance());
    }

    // Thread-safe way to return an instance of singleton class, with Lazy initialization.
    public static synchronized LicenseFilePanel getInstance() {
        return LazyHolder.instance;
    }

    private LicenseFilePanel(InstWizard instwiz) {
        super(instwiz, instwiz.getResources().getString("licensefile.title"));

        // The drop target covers the whole panel but feeds dropped data into the text field.
        // Constructing a DropTarget with a component attaches it to that component, so the local
        // reference need not be kept.
        final DropTarget dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new
                                                     TextComponentDropTarget(instwiz,
                                                                             fLicenseFileField));
        WIResourceBundle resources = getResources();

        WIButtonFactory buttonFactory = instwiz.getButtonFactory();
        WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancelButton = buttonFactory.createCancelButton();
        // The help location is the source path joined directly to a resource string, with no
        // separator added.
        String helpUrl = util.getSourcePath() + resources.getString("help.licensefile.network");
        WIButton helpBtn = buttonFactory.createHelpButton(helpUrl);
        WIButton browse = buttonFactory.createBrowseButton(new BrowseAction());

        WILabel enterLabel = new WILabel(resources.getString("licensefile.text.enter"));
        enterLabel.setFont(getBoldFont());
        WILabel textLabel = new WILabel(resources.getString("licensefile.text"));
        WILabel bottomLabel = new WILabel(resources.getString("licensefile.bottom"));

        fLicenseFileField.setMargin(getTextfieldinsets());

        // Prefills the field with the stored name, so returning to this panel shows the last value
        // saved by NextAction.
        fLicenseFileField.setText(util.getLicenseFileName());

        backButton.getAccessibleContext().setAccessibleName(resources.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(resources.getString("button.next.accessible"));
        // The field has no visible label of its own, so its accessible name joins the two label
        // texts above it.
        fLicenseFileField.getAccessibleContext().setAccessibleName(enterLabel.getText() + ' ' + textLabel.getText());
        browse.getAccessibleContext().setAccessibleName(resources.getString("button.browse.accessible.licensefile"));

        add(layoutButtons(new WIButton[]{backButton, nextButton},
                          new WIButton[]{cancelButton, helpBtn}),
            BorderLayout.SOUTH);

        JPanel subpanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfsp = space / 2;
        add(subpanel, BorderLayout.CENTER);

        // Rows: 0 the bold prompt, 1 the explanation, 2 the field with Browse beside it, 3 the
        // bottom note. The left inset of each row is getMainImageWidth(), so all rows share that
        // left edge.
        GridBagConstraints gbc = new GridBagConstraints();
        int wd = getMainImageWidth();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(space, wd, halfsp, space);
        gbc.weightx = 1.0;
        subpanel.add(enterLabel, gbc);

        gbc.gridy = 1;
        gbc.insets = new Insets(halfsp, wd, halfsp, space);
        subpanel.add(textLabel, gbc);

        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(halfsp, wd, halfsp, halfsp);
        subpanel.add(fLicenseFileField, gbc);
        gbc.gridx = 1;
        // Browse gets no extra width, so the field in column 0 absorbs any horizontal growth.
        gbc.weightx = 0.0;
        gbc.insets = new Insets(halfsp, halfsp, halfsp, space);
        subpanel.add(browse, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        // Only the last row takes spare height, and its top-left anchor keeps all rows packed at
        // the top of the panel.
        gbc.weighty = 1.0;
        gbc.insets = new Insets(halfsp, wd, halfsp, space);
        subpanel.add(bottomLabel, gbc);

        Component[] order = { fLicenseFileField, browse, backButton, nextButton, cancelButton,
                              helpBtn};
        setFocusOrder(order);
        String title = resources.getString("licensefile.title");
        setDefaults(nextButton, fLicenseFileField, title);
        subpanel.setOpaque(false);
    }

    /**
     * Runs the inherited setup first, then names the wizard window for screen readers while this
     * panel is shown.
     */
    @Override
    public void preDisplay() {
        super.preDisplay();
        InstWizard wizard = getApp();
        final WIResourceBundle resources = getResources();
        wizard.getAccessibleContext().setAccessibleName(resources.getString("licensefile.accessible"));
    }

    /**
     * Action for when the NEXT button is pushed.
     */
    private class NextAction extends AbstractAction {
        /**
         * The field value is saved before validation, so util holds the entered path even when the
         * check fails and the wizard stays here.
         */
        public void actionPerformed(ActionEvent event) {
            //check whether license file is valid and matches the host id
            util.setLicenseFileName(getLicenseLocation());

            if (checkValidFile()) {
                LicenseFilePanel fik = LicenseFilePanel.getInstance();
                WIPanel next;
                if (licenseUtil.isNetworkServer()) {
                    next = LicenseServicePanel.getInstance();
                } else if (util.isTypical()) {
                    next = ConfirmationPanel.getInstance();
                } else {
                    next = OptionsPanel.getInstance();
                }
                next.flipForwardTo(fik);
            } else {
                InstWizard app = getApp();
                // A failed check in a non-interactive run cancels the wizard unless the wait flag
                // is set. In interactive runs the error dialog is the only result.
                if (!app.isInteractive() && !util.getWait()) {
                    app.cancel();
                }
            }
        }
    }

    /**
     * Browse button push action.
     */
    private class BrowseAction extends AbstractAction {
        public void actionPerformed(ActionEvent event) {
            // The chooser opens at the destination path; only an approved selection replaces the
            // field text, so cancelling leaves it as it was.
            JFileChooser fc = new WILicenseFileChooser(getApp(), util.getDestinationPath());
            if (fc.showDialog(getApp(), null) == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                setLicenseLocation(file.getAbsolutePath());
            }
        }
    }

    /**
     * Checks the INCREMENT lines and the lines containing a backslash in the license file.
     * @return false if the file does not exist or contains a bad line
     */
    private boolean checkLFformat(String line) {
        // Scans the file line by line and returns false for a missing file or the first bad line;
        // the loop condition stops reading once result turns false.
        File licenseFile = new File(line);
        String curLine = "";
        BufferedReader buffReader = null;
        boolean result = true;
        if (licenseFile.isFile()) {
            try {
                buffReader = new BufferedReader(new FileReader(licenseFile));
                curLine = buffReader.readLine();
                while (curLine != null && result) {
                    boolean incr_ok, daemon_ok;
                    incr_ok = true;
                    daemon_ok = true;
                    // A line mentioning INCREMENT is bad unless, after trimming, it starts with
                    // INCREMENT or '#': "  INCREMENT x" and "# old INCREMENT" pass, "FEATURE
                    // INCREMENT" fails.
                    if (curLine.indexOf("INCREMENT") != -1) {
                        String trimmed = curLine.trim();
                        if ((!trimmed.startsWith("INCREMENT")) && (trimmed.charAt(0) != '#')) {
                            incr_ok = false;
                            getApp().logFiner("Bad INCREMENT line: " + trimmed);
                        }
                    }
                    
                    // A line with a backslash and no DAEMON passes if a '#' precedes the backslash
                    // or the backslash is the last character. Otherwise it needs "options=",
                    // "mlm.opt" or "mlm.exe" in any case: "a\b" fails, "a\b OPTIONS=c" passes.
                    int st = curLine.indexOf("\\");
                    int daemon = curLine.indexOf("DAEMON");
                    if ((st != -1) && (daemon == -1))  {
                        int comment = curLine.indexOf("#");
                        if ((comment != -1) && (st > comment)) {
                            daemon_ok = true;
                        } else if (st == curLine.length() - 1) {
                            daemon_ok = true;
                        } else {
                            String lcline = curLine.toLowerCase();
                            int options = lcline.indexOf("options=");
                            int mlm = lcline.indexOf("mlm.opt");
                            int exe = lcline.indexOf("mlm.exe");
                            if (options == -1 && mlm == -1 && exe == -1) {
                                WIResourceBundle resources = getResources();
                                getApp().logFiner(resources.getString("licensefile.badline") + ' ' + curLine);
                                daemon_ok = false;
                            } else {
                                daemon_ok = true;
                            }
                        }
                    }
                    result = result && incr_ok && daemon_ok;
                    curLine = buffReader.readLine();
                }
            } catch (Throwable err) {
                getApp().exception(err, false);
            } finally {
                try {
                    if (buffReader != null) {
                        buffReader.close();
                    }
                } catch (IOException ioe) {
                    getApp().exception(ioe, false);
                }
            }
        } else {
            // A path that is not an existing file is logged with the path substituted into the
            // message, and the check fails.
            WIResourceBundle resources = getResources();
            String exist = resources.getString("licensefile.exist");
            MessageFormat mf = new MessageFormat(exist);
            Object[] args = new Object[] {line};
            getApp().logFiner(mf.format(args));
            result = false;
        }

        return result;
    }

    /**
     * Check that the file input is valid.
     * @return true if the check passes, false otherwise
     */
    private boolean checkValidFile() {
        // Returns true for any existing file, even after warnings, and false with an error dialog
        // otherwise.
        String filename = util.getLicenseFileName();
        File licenseFile = new File(filename);

        WIResourceBundle resources = getResources();
        String message, title;
        if (licenseFile.isFile()) {
            // A format problem only shows a warning; validation goes on to the host ID check and
            // still succeeds.
            if (!checkLFformat(filename)) {
                title = resources.getString("licensefile.format.title");
                message = resources.getString("licensefile.format.message");
                WIOptionPane.show(getApp(), message,
                    title, JOptionPane.WARNING_MESSAGE, -1);            
            }
            // Host IDs are compared only for files without a server line. A mismatch is shown when
            // a host ID comment was found and it differs from this machine, with this machine's
            // ethernet address listed first and the file's value second.
            if (!licenseUtil.hasServerLine(licenseFile)) {
                String hostidLine = licenseUtil.getHostidFromComment(filename);
                if ( (!licenseUtil.isHostIDMatch(hostidLine)) && hostidLine != null) {
                    String actualHostid = util.getMachineInfo().getEthernetAddress();
                    Object[] jT = new Object[] {actualHostid, hostidLine};
                    message = resources.getString("hostid.mismatch");
                    MessageFormat mf = new MessageFormat(message);
                    message = mf.format(jT);
                    title = resources.getString("hostid.title");
                    WIOptionPane.show(getApp(), message, title, JOptionPane.WARNING_MESSAGE, 
                                      -1);
                }
            }
            return true;    
        } else {
            Object[] licenseJT = new Object[] {filename};
            MessageFormat fNextMF = new MessageFormat(resources.getString("licensefile.error"));
            message = fNextMF.format(licenseJT);
            title = resources.getString("licensefile.error.title");
            WIOptionPane.show(getApp(), message, title, JOptionPane.ERROR_MESSAGE,
                -1);
            return false;
        }
    }

    /**
     * Returns the path of the selected license file entered by the user.
     */
    private String getLicenseLocation() {
        // Trimming keeps stray spaces around a typed or pasted path out of the saved file name.
        return fLicenseFileField.getText().trim();
    }

    /**
     * Sets the path of the selected license file entered by the user.
     */
    private void setLicenseLocation(String location) {
        fLicenseFileField.setText(location);
    }

    /**
     * Get the NEXT button.
     */
    public WIButton getNextButton() {
        return nextButton;
    }
}
