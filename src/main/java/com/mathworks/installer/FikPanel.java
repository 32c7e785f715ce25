/*
 * Builds the installer wizard page where the user either enters a FIK or picks the second option,
 * and decides when Next is enabled. A filtering document on the key field keeps only digits and
 * dashes and saves every edit to licenseUtil. It enables Next once the text reaches 20 characters
 * with the FIK option chosen, and the two radio-button listeners recompute that rule on each
 * switch. Before display the product container is refreshed; when not interactive, the FIK option
 * is selected and the field filled from licenseUtil. Next validates the key and flips to
 * TypicalCustomPanel, or flips to OffNetworkPanel for the second option.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.Flippable;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJMultilineRadioButton;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.CharArrayWriter;
import java.text.StringCharacterIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public 
class FikPanel extends InstallerPanel {

    /**
     * Resource bundle keys for the help pages, heading, radio-button labels, bottom text and page
     * title.
     */
    static final String HELP_FIK = "help.fik";
    static final String HELP_FIK_NETWORK = "help.fik.network";
    static final String FIK_BOLD = "fik.bold";
    static final String FIK_RB1 = "fik.rb1";
    static final String FIK_RB2 = "fik.rb2";
    static final String FIK_BOTTOM = "fik.bottom";
    static final String FIK_TITLE = "fik.title";

    /**
     * The holder class is initialised on the first getInstance call, which builds the single panel
     * from the running Installer.
     */
    private static class LazyHolder {
        static final FikPanel instance = new FikPanel(Installer.getInstance()); 
    }
    
    public static synchronized FikPanel getInstance() {
        return LazyHolder.instance;
    }
    
    /**
     * Wires the panel's own inner actions, listeners, pre-display handler and filtering document;
     * the public constructor below takes caller-supplied ones instead, and both end in init.
     */
    private FikPanel(InstWizardIntf util) {
        super(util, InstallerComponentName.FIK_PANEL);
        Action backAction = new DefaultBackAction(this);
        Action nextAction = new NextAction();
        InstUtilResourceBundle resources = util.getResources();  
        Action helpAction = new InstallerHelpAction(resources.getString(HELP_FIK),
                            resources.getString(HELP_FIK_NETWORK));
        ItemListener fikRBL = new FikRadioButtonItemListener();
        ItemListener noFikRBL = new NoFikRadioButtonItemListener();
        DisplayHandler preDisplayHandler = new PreDisplayHandler();
        FIKFieldDocument fikFieldDocument = new FIKFieldDocument();
        init(util, backAction, nextAction, helpAction, preDisplayHandler,
                  fikRBL, noFikRBL, fikFieldDocument);
    }

    public FikPanel(InstWizardIntf util, 
                    Action backAction, Action nextAction,
                    Action helpAction,
                    DisplayHandler preDisplayHandler,
                    ItemListener fikRBL, ItemListener noFikRBL,
                    Document fikFieldDocument) {
        super(util, InstallerComponentName.FIK_PANEL);
        init(util, backAction, nextAction, helpAction, preDisplayHandler,
             fikRBL, noFikRBL, fikFieldDocument);
    }

    private void init(InstWizardIntf util, 
                      Action backAction, Action nextAction,
                      Action helpAction,
                      DisplayHandler preDisplayHandler,
                      ItemListener fikRBL, ItemListener noFikRBL,
                      Document fikFieldDocument) {
        InstUtilResourceBundle resources = util.getResources();  
        fPreDisplayHandler = preDisplayHandler;

        ButtonFactory bf = util.getButtonFactory();  
        /* Always enabled */
        JButton back = bf.createButton(WIButtonProperties.BACK, backAction, 
                                       InstallerComponentName.FIK_BACK_BUTTON);
        /* nextButton is enabled/disabled under certain conditions */
        nextButton = bf.createButton(WIButtonProperties.NEXT, nextAction, 
                                     InstallerComponentName.FIK_NEXT_BUTTON);
        // Next starts disabled in interactive mode until a long enough key or the second option is
        // chosen; non-interactive runs start with it enabled.
        boolean bIsInteractive = util.isInteractive();
        nextButton.setEnabled(!bIsInteractive);
        JButton cancel = bf.createCancelButton(InstallerComponentName.FIK_CANCEL_BUTTON);
        
        JButton help = bf.createButton(WIButtonProperties.HELP, helpAction, 
                                       InstallerComponentName.FIK_HELP_BUTTON);
        String strFikBoldText = resources.getString(FIK_BOLD);
        
        SwingComponentFactory scf = util.getSwingComponentFactory();
        JComponent fikBold = scf.createLabel(strFikBoldText);
        fikBold.setFont(getBoldFont());

        String strFikLabelText1 = resources.getString(FIK_RB1);
        MJMultilineRadioButton rb1 = new MJMultilineRadioButton(strFikLabelText1);
        String strFikLabelText2 = resources.getString(FIK_RB2);
        MJMultilineRadioButton rb2 = new MJMultilineRadioButton(strFikLabelText2);
        // The group makes the two options exclusive, so each listener only has to act on its own
        // SELECTED event.
        ButtonGroup fikGroup = new ButtonGroup();
        
        fikRadioButton = rb1.getRadioButton();
        fikRadioButton.getAccessibleContext().setAccessibleName(strFikLabelText1);
        fikRadioButton.addItemListener(fikRBL);
        fikGroup.add(fikRadioButton);
        noFikRadioButton = rb2.getRadioButton();
        noFikRadioButton.getAccessibleContext().setAccessibleName(strFikLabelText2);
        noFikRadioButton.addItemListener(noFikRBL);
        fikGroup.add(noFikRadioButton);

        JTextComponent fikBottom = scf.createLabel(resources.getString(FIK_BOTTOM));

        // The field stays disabled until the FIK option's listener enables it.
        fikField = new FIKField(fikFieldDocument);
        fikField.setEnabled(false);

        Component buttonPanel = layoutButtons(
            new JButton[] {back, nextButton},
            new JButton[] {cancel, help}
        );
        add(buttonPanel, BorderLayout.SOUTH);

        JPanel mainPanel = new JPanel(new GridBagLayout());
        final int space = getSpace();
        final int halfSpace = space / 2;
        add(mainPanel, BorderLayout.NORTH);

        // Everything sits in column 1, with the heading first, then rows 1 to 4 for the FIK
        // option, the key field, the second option and the bottom text; the left inset is
        // getMainImageWidth.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        final int imageSpace = getMainImageWidth();
        c.insets = new Insets(space, imageSpace, halfSpace, space);
        c.gridx = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        mainPanel.add(fikBold, c);
        c.gridy = 1;
        c.insets = new Insets(halfSpace, imageSpace, 0, space);       
        mainPanel.add(rb1, c);
        c.gridy++;
        int indent = MJUtilities.getCheckBoxIndent();
        // The key field is shifted by the checkbox indent so it lines up under the radio-button
        // label text.
        c.insets = new Insets(0, imageSpace+indent, halfSpace, space);       
        mainPanel.add(fikField, c);
        c.gridy++;
        c.insets = new Insets(halfSpace, imageSpace, halfSpace, space);       
        mainPanel.add(rb2, c);
        c.gridy++;
        // weighty 1.0 on the last row gives it all spare height, keeping the rows above pinned to
        // the top.
        c.weighty = 1.0;
        mainPanel.add(fikBottom, c);
        String strTitle = resources.getString(FIK_TITLE);
        setDefaults(nextButton, fikRadioButton, strTitle);
        mainPanel.setOpaque(false);
        rb1.setOpaque(false);
        rb2.setOpaque(false);
    }

    @Override
	public void preDisplay() {
        // The handler runs after the superclass setup, and the accessible name is set last, from
        // the heading text.
        super.preDisplay();
        fPreDisplayHandler.handle();
        getApp().getAccessibleContext().setAccessibleName(getResources().getString(FIK_BOLD));
    }

    private class PreDisplayHandler implements DisplayHandler {
        public void handle() {
            Installer.getProductContainer().refresh();
            boolean bInteractive = Installer.getInstance().isInteractive();
            if (!bInteractive) {
                // Selecting fires FikRadioButtonItemListener, which enables the field and Next.
                // setText then passes the stored key through FIKFieldDocument, which filters it
                // and saves it back.
                fikRadioButton.setSelected(true);
                String strFik = licenseUtil.getFIK();
                fikField.setText(strFik);
            }
        }
    }
        
    public JButton getNextButton() {
        return nextButton;
    }

    private JButton nextButton;
    private FIKField fikField;
    private MJRadioButton fikRadioButton;
    private MJRadioButton noFikRadioButton;
    private DisplayHandler fPreDisplayHandler; 

    /**
     * Next turns on at this length: with 19 characters in the field it stays off, and the 20th
     * turns it on; dashes count toward the length.
     */
    private static final int MIN_KEY_LEN = 20;

    /**
     * Swaps the default context menu for the application's context menu listener and installs the
     * given document, so typed and pasted text both go through it.
     */
    private final class FIKField extends MJTextField {

        FIKField(Document fikFieldDocument) {
            removeContextMenu();
            addMouseListener(getApp().getSwingComponentFactory().getContextMenuListener()); 
            this.setDocument(fikFieldDocument);
        }        
    }

    private final class FIKFieldDocument extends PlainDocument {
        @Override
        public void insertString(int offs, String str, AttributeSet a) 
                                            throws BadLocationException {
            StringCharacterIterator sci = new StringCharacterIterator(str);
            int end = sci.getEndIndex();
            final CharArrayWriter caw = new CharArrayWriter(128);
            boolean bDidBadChar = false;
            // Keeps digits and '-', drops whitespace silently and drops anything else with a flag;
            // for example "1234 5678-ab" inserts "12345678-" and sets the flag.
            for (char c = sci.first(), i=0; i < end; c = sci.next(), i++) {
                if (Character.isDigit(c) || c == '-') {
                    caw.write(c);
                }
                else if (bDidBadChar == false && !(Character.isWhitespace(c)))
                {
                    bDidBadChar = true;
                }
            }
            // At most one beep per insertion, however many characters were rejected.
            if (bDidBadChar == true) {
               Toolkit.getDefaultToolkit().beep();
            }
            super.insertString(offs, caw.toString(), a);
            // An insertion selects the FIK option unless the second option is selected; selecting
            // fires its listener, which rechecks Next.
            if (noFikRadioButton.isSelected() == false) {
                fikRadioButton.setSelected(true);
            }
            // The length is measured after the insertion. This branch only enables Next; turning
            // it off happens in remove and the listeners.
            if (fikField.getText().length() >= MIN_KEY_LEN && 
                fikRadioButton.isSelected()) {
                nextButton.setEnabled(true);
            }
            // Every insertion is saved at once, so licenseUtil holds the field's current text.
            saveFIK(this);
        }

        @Override
        public void remove(int offs, int len) {
            // Failures are reported non-fatally through the application rather than thrown to the
            // text component.
            try {
              super.remove(offs, len);
              saveFIK(this);
              // Dropping below 20 characters disables Next while the FIK option is selected.
              if (fikField.getText().length() < MIN_KEY_LEN &&
                    fikRadioButton.isSelected()) {
                  nextButton.setEnabled(false);  
              }
            }
            catch (Throwable t) {
                getApp().exception(t, false);
            }
        }

    }

    /**
     * Reads the whole document text and stores it with licenseUtil.setFIKstr; any error is
     * reported non-fatally and the stored value is left as it was.
     */
    private void saveFIK(Document fikDoc) {
	try {
	    String fik = fikDoc.getText(0, fikDoc.getLength());
	    licenseUtil.setFIKstr(fik);      
	}
	catch (Throwable t) {
	    getApp().exception(t, false);	    
	}         
    }

    private class NextAction extends AbstractAction {
        
        public void actionPerformed(ActionEvent e) {
            if (fikRadioButton.isSelected()) {
                InstWizardIntf app = getApp(); 
                Document fikDoc = fikField.getDocument();
                // The field text is saved once more right before the check, so checkFIK works on
                // what is shown.
                saveFIK(fikDoc);
                if (checkFIK()) {
                    ((Flippable) TypicalCustomPanel.getInstance()).flipForwardTo(FikPanel.getInstance());
                } else if (app.isInteractive() == false && util.getWait() == false) {
                	app.setFatalError(true);
                	app.cancel();
                }
            }
            else {
                ((Flippable) OffNetworkPanel.getInstance()).flipForwardTo(FikPanel.getInstance());               
            }
        }

        /**
         * Student licences go through processStudent and always pass; otherwise the result of
         * processFIK decides, and a failure puts focus on the field with all its text selected.
         */
        private boolean checkFIK() {
            boolean result = true;
            if (licenseUtil.isStudent()) {
                licenseUtil.processStudent();
            } else {
                result = licenseUtil.processFIK();
                if (!result) {
                  fikField.requestFocus();
                  fikField.selectAll();
                }
            }
            return result;
        }

    }

    private class FikRadioButtonItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                fikField.setEnabled(true);
                boolean bInteractive = getApp().isInteractive();
                // Next is enabled for a key of 20 or more characters, or always when not
                // interactive.
                if ( (fikField.getText().length() >= MIN_KEY_LEN) || (bInteractive==false) ) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
            }
        }

    }

    private class NoFikRadioButtonItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
                // The key is not needed for this option, so the field is disabled and Next is
                // always enabled.
                fikField.setEnabled(false);
                nextButton.setEnabled(true);
            }
        }

    }
   
}
