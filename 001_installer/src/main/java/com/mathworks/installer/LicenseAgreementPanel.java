/*
 * Shows the wizard page where the user reads the license text and answers yes or no, and only lets
 * the wizard move on after "yes". The constructor loads the license text from license.txt in the
 * source path, builds the yes/no radio buttons and the Back, Next, Cancel and Help buttons, and
 * sets Next's starting state from the interactive or non-interactive mode. A radio button listener
 * then enables or disables the static Next button as the answer changes. Back and Next pick the
 * neighbouring page from licensing and update settings held by `util` and `licenseUtil`, and call
 * that page's `activatePanel`.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Create the License Agreement Panel of the wizard.
 * 
 */

public final class LicenseAgreementPanel extends InstallerPanel {

    /**
     * The "yes" choice; `NextAction` and `activatePanel` read its state to decide whether the
     * license was accepted.
     */
    private final JRadioButton yesRB = new JRadioButton();
    /**
     * Static so the nested listener can reach it; it is assigned once, when the single instance is
     * built, and stays null until then.
     */
    private static WIButton nextButton = null;

    /**
     * Holder class so the panel is built only on the first `getInstance` call, after
     * `Installer.getInstance()` can provide the application.
     */
    private static class LazyHolder {
        static final LicenseAgreementPanel instance = new LicenseAgreementPanel(Installer.getInstance());
    }
    
    public static synchronized LicenseAgreementPanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Constructs the panel.
     * 
     * @param app the Installer application object
     */
    private LicenseAgreementPanel(InstWizard app) {
        // The resource string "license" is passed to the base panel, presumably as this page's
        // name in the wizard.
        super(app, app.getResources().getString("license"));

        WIResourceBundle rb = getResources();

        // ----------------------------------------------------------
        // Create the generic buttons.
        // ----------------------------------------------------------
        WIButtonFactory buttonFactory = app.getButtonFactory();
        WIButton backButton = buttonFactory.createBackButton(new BackAction());
        nextButton = buttonFactory.createNextButton(new NextAction());
        WIButton cancelButton = buttonFactory.createCancelButton();
        
        // The license text, both help files and `license.txt` are all resolved against this same
        // source directory.
        String sourcePath = util.getSourcePath();
        String helpPath = sourcePath + rb.getString("help.license");
        String helpConceptFile = sourcePath + rb.getString("help.license.conc");
        WIButton helpButton = buttonFactory.createHelpButton(new InstallerHelpAction(helpPath,
                                                                                     helpConceptFile));

        // ----------------------------------------------------------
        // Create the center panel
        // ----------------------------------------------------------
        JTextArea license = WISwingComponentFactory.createTextArea();

        // read the license text from file
        BufferedReader in = null;
        // Reads `license.txt` one line at a time and appends each line with the platform line
        // separator, so the text area keeps the file's line breaks.
        try {
            File licfile = new File(sourcePath + "license.txt"); // NOI18N
            in = new BufferedReader(new FileReader(licfile));
            String nSep = System.getProperty("line.separator"); // NOI18N
            String line = null;
            while ((line = in.readLine()) != null) {
                license.append(line + nSep);
            }

        } catch (Throwable tt) {
            // Any failure (missing file, read error) goes to the application's exception handler
            // and construction continues with whatever text was read so far.
            getApp().exception(tt, false);
        } 
		finally {
            // `in` is null when the file could not be opened, so there is nothing to close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    Installer.getInstance().exception(ioe, false);
                }
            }
        }
        // Moves the caret back to the start after the appends, so the view opens at the top of the
        // text.
        license.setCaretPosition(0);
        // Read-only, but it keeps a text cursor and can take focus, so the user can still select
        // text and use Ctrl+P.
        license.setEditable(false);
        license.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // Add the focus listener that makes the TextArea look as if the textfield had the focus
        license.addFocusListener(new TextAreaFocusListener(license));
        license.setName("LicenseAgr_licensetext"); // NOI18N
        license.setMargin(new Insets(5, 5, 5, 5));
        license.addKeyListener(new PrintKeyListener());
        
        JScrollPane agreementScrollPane =  new JScrollPane(license);
        agreementScrollPane.setBorder(null);
        // A zero preferred viewport size stops the scroll pane from asking for the full height of
        // the text; the GridBag weight below sizes it from the space that is left.
        agreementScrollPane.getViewport().setPreferredSize(new Dimension(0, 0));
        // Screen readers get the whole license text as the area's accessible name.
        license.getAccessibleContext().setAccessibleName(license.getText());
        
        String questionText = rb.getString("license.text.question");
        WILabel question = new WILabel(questionText, false);
        question.setFont(getBoldFont());
        

        // Yes           No
        // (o) Yes-RB    ( ) No-RB
        RadioButtonListener radioListener = new RadioButtonListener();

        String yesButtonText = rb.getString("button.yes");
        boolean interactive = app.isInteractive();
        yesRB.setText(yesButtonText);
        String licenseYesName = rb.getString("license.yes");
        yesRB.setName(licenseYesName);
        yesRB.setActionCommand("yes"); // NOI18N
        yesRB.addActionListener(radioListener);
        AccessibleContext ac = yesRB.getAccessibleContext();
        String questionItem = question.getText();
        String yes =  rb.getString("yes.accessible");
        String curName = ac.getAccessibleName();
        // The accessible name joins the question, the localized "yes" word and the button's
        // current name, so a screen reader reads the question together with the choice.
        ac.setAccessibleName(questionItem + ' ' + yes + ' ' + curName);
        String noButtonText = rb.getString("button.no");
        JRadioButton noRB = new JRadioButton(noButtonText);
        String licenseNoName = rb.getString("license.no");
        noRB.setName(licenseNoName);
        noRB.setActionCommand("no"); // NOI18N
        noRB.addActionListener(radioListener);

        // Interactive runs start with no answer and Next disabled, so the user must pick Yes.
        // Non-interactive runs take the answer from the input file, for example
        // `getAgreeToLicense()` true selects Yes and enables Next.
        if (interactive) {
            // No default for 'yes/no' button
            yesRB.setSelected(false);
            nextButton.setEnabled(false);
        } else {
            // Get selected default from input file
            boolean b = util.getAgreeToLicense();
            yesRB.setSelected(b);
            noRB.setSelected(!b);
            nextButton.setEnabled(b);
        }	

        // The group makes Yes and No exclusive, so selecting one clears the other.
        ButtonGroup yesNoRBGroup = new ButtonGroup();
        yesNoRBGroup.add(yesRB);
        yesNoRBGroup.add(noRB);

        // ----------------------------------------------------------
        // Assemble the components and panels to a panel.
        // ----------------------------------------------------------
        add(layoutButtons(new WIButton[]{ backButton, nextButton },
                          new WIButton[]{ cancelButton, helpButton }), BorderLayout.SOUTH);

        // Create the actual content panel. Using a GridBagLayout lets us define the composition
        // of the content panel much easier.
        JPanel mainMiddlePanel = new JPanel(new GridBagLayout());
        add(mainMiddlePanel, BorderLayout.CENTER);
        GridBagConstraints gbc = new GridBagConstraints();
        Insets insets = new Insets(getSpace(), getSpace(), getSpace(), getSpace());
        
        // First the text area. It needs to use all available vertical space and should be in
        // the first 3 columns.
        gbc.gridwidth = 3;
        // Row 0 is the scroll pane across all three columns with `weighty` 1, so it takes all the
        // extra height; row 1 keeps `weighty` 0.
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = insets;
        mainMiddlePanel.add(agreementScrollPane, gbc);
        
        // Next the question with the radio buttons.
        gbc.gridy = 1;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, getSpace(), 0, getSpace());
        mainMiddlePanel.add(question, gbc);
        
        gbc.gridx = 1;
        mainMiddlePanel.add(yesRB, gbc);
        
        gbc.insets = new Insets(0, 0, 0, getSpace());
        // Only the No button has `weightx` 1, so extra width goes to the third column and the
        // question and Yes stay at their natural widths.
        gbc.gridx = 2;
        gbc.weightx = 1;
        mainMiddlePanel.add(noRB, gbc);
        
        
        // Minimum width for the license question.
        int width = this.getFontConverter().getSize(315);
        // 315 is passed through the font converter, so the question's minimum width scales with
        // the font size.
        question.setMinimumSize(new Dimension(width, 0));
        // ----------------------------------------------------------
        // Set up focus handling and defaults.
        // ----------------------------------------------------------
        setFocusOrder(new java.awt.Component[]{ yesRB, noRB, backButton, nextButton, cancelButton, helpButton, license });
        String title = rb.getString("license.title");
        // `nextButton` is passed as the default button and `yesRB` as the component that gets
        // focus first, along with the title.
        setDefaults(nextButton, yesRB, title);
    }

    /**
     * Shows this page and sets the frame's accessible name. In a non-interactive run where the
     * input file did not accept the license, it shows an error dialog and, unless `util.getWait()`
     * is set, calls `isFatalError()` on the application.
     */
    public void activatePanel() {
        InstWizard app = getApp();
        app.getCardPanel().selectPanel(this);
        AccessibleContext ac = app.getAccessibleContext();
        WIResourceBundle rb = getResources();
        String licAccessible = rb.getString("license.accessible");
        ac.setAccessibleName(licAccessible);

        if (!app.isInteractive() && !yesRB.isSelected()) {
            String title = rb.getString("license.title");
            WIOptionPane.show(app, rb.getString("install.licenseagree"),
                                  title, JOptionPane.ERROR_MESSAGE, -1);
            if (!util.getWait()) {
                app.isFatalError();
            }
        }
    }


    //******************************************************************
    // Event handling
    //******************************************************************

    private class BackAction
            extends AbstractAction {
        /**
         * Goes back to the page that led here: the license file page for concurrent licensing,
         * otherwise the account login page if it is shown, otherwise the customer information
         * page.
         */
        public void actionPerformed(ActionEvent ev) {
            AccountLoginPanel loginPanel = AccountLoginPanel.getInstance();
            WIPanel prevPanel;
            if (licenseUtil.isConcurrent()) {
                prevPanel = LicenseFilePanel.getInstance();
            } else if (loginPanel.shouldDisplay()) {
                prevPanel = loginPanel;
            } else {
                prevPanel = CustomerInfoPanel.getInstance();
            }
            prevPanel.activatePanel();
        }
    }

    private class NextAction
            extends AbstractAction {
        /**
         * Does nothing unless Yes is selected. Otherwise it goes to the directory page for an
         * update, the student page for a student license, or the typical/custom page in all other
         * cases.
         */
        public void actionPerformed(ActionEvent ev) {
            if (yesRB.isSelected()) {
                WIPanel nextPanel;
                if (util.getUpdate()) {               // Skip Installation Folder panel
                    nextPanel = DirectorySelectionPanel.getInstance();
                } else if (licenseUtil.isStudent()) {
                    nextPanel = StudentPanel.getInstance();
                }else {
                    nextPanel = TypicalCustomPanel.getInstance();
                }
                nextPanel.activatePanel();
            }
        }
    }

    private final class RadioButtonListener implements ActionListener {
        
        public void actionPerformed(ActionEvent ev) {
            String cmd = ev.getActionCommand();
            // Yes enables Next only when its source is actually selected. No disables Next at
            // once, whatever its selection state.
            if (("yes".equals(cmd)) && ((JRadioButton)ev.getSource()).isSelected()) {
                nextButton.setEnabled(true);
            }
            else if ("no".equals(cmd)) {
                nextButton.setEnabled(false);
            }
        }
    } // RadioButtonListener

    // Add the ability to print the content of the TextArea via Control-P
    private static final class PrintKeyListener extends KeyAdapter {

        /**
         * Reacts only to Ctrl+P pressed while the license text has focus, and opens the printer
         * dialog of a new `PrinterJob`.
         */
        public void keyPressed(KeyEvent keyEE) {
            if (keyEE.getKeyCode() == KeyEvent.VK_P && keyEE.isControlDown()) {
                PrinterJob printJob = PrinterJob.getPrinterJob();
                printJob.printDialog();
            }
        }
    }

    /**
     * Returns the shared static Next button, which is null until the panel has been built.
     */
    public WIButton getNextButton () {
       return nextButton;
    }
}
