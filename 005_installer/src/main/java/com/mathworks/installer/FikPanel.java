package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIContextMenuListener;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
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
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Panel for getting the FIK (file installation key) for network product installations.
 * There is a switch in the UI so the user can say that they are not on the network.
 */
public class FikPanel extends InstallerPanel {
  /**
   * Keys shorter than this keep Next disabled while the key option is selected. The count is taken
   * on the filtered text, so dashes count toward it.
   */
  private static final int MIN_KEY_LEN = 20;

  /**
   * Holder idiom: the panel is built on the first getInstance call, not when FikPanel loads, and
   * class initialization runs that construction only once.
   */
  private static class LazyHolder {
    static final FikPanel instance = new FikPanel(Installer.getInstance());
  }

  public static synchronized FikPanel getInstance() {
    return LazyHolder.instance;
  }

  // Private, singleton, constructor.
  private FikPanel(final InstWizard app) {
    // Note: initialization order here is tricky since the listeners created below
    // refer to fields that are only assigned later in the constructor.

    super(app, app.getResources().getString("fik.title"));

    final WIResourceBundle wiResources = app.getResources();
    final WIButtonFactory buttonFactory = app.getButtonFactory();
    final WIButton backButton = buttonFactory.createBackButton(new DefaultBackAction(this));
    nextButton = buttonFactory.createNextButton(new NextAction());
    // Captured once here; both radio listeners use this construction-time value, not the current
    // mode.
    final boolean interactive = app.isInteractive();
    // If the installer is not interactive, keep the next button enabled so that it doesn't stall.
    nextButton.setEnabled(!interactive);
    final WIButton cancelButton = buttonFactory.createCancelButton();
    final WIButton helpButton = buttonFactory.createHelpButton(
            new InstallerHelpAction(wiResources.getString("help.fik"), 
            		                wiResources.getString("help.fik.network")));

    final String boldText = wiResources.getString("fik.bold");
    final WILabel bold = new WILabel(boldText);
    bold.setFont(getBoldFont());

    // Radio Button with message that this machine is on network and requires a FIK.
    final String rb1Str = wiResources.getString("fik.rb1");
    final MJMultilineRadioButton rb1 = new MJMultilineRadioButton(rb1Str);

    // Radio Button that you don't have a FIK, so go see off network panel.
    final String rb2Str = wiResources.getString("fik.rb2");
    final MJMultilineRadioButton rb2 = new MJMultilineRadioButton(rb2Str);

    // Group the marked radio buttons together.
    final ButtonGroup group = new ButtonGroup();
    fikRadioButton = rb1.getRadioButton();
    fikRadioButton.addItemListener(new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
            // Deselection events are ignored; the newly selected button's listener sets the state
            // instead.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // enable the textfield
            	fikField.setEnabled(true);

                // Enable the next button only if data in text field is sufficient
                // UNLESS we are having the installer button pushed "for us".
                if ((fikField.getText().length() >= MIN_KEY_LEN) || !interactive) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        }
    });
    group.add(fikRadioButton);
    noFikRadioButton = rb2.getRadioButton();
    // Choosing the no-key path enables Next whatever the field holds.
    noFikRadioButton.addItemListener(new ItemListener() {
        public void itemStateChanged(final ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // disable the textfield and enable the next button
            	fikField.setEnabled(false);
                nextButton.setEnabled(true);
            }
        }
    });
    group.add(noFikRadioButton);

    final String bottomText = wiResources.getString("fik.bottom");
    final WILabel bottom = new WILabel(bottomText);

    // Must be assigned before anything selects a radio button, because both listeners dereference
    // fikField when they fire.
    fikField = new FIKField();
    fikField.setEnabled(false); // disabled by default

    // Button bar
    add(layoutButtons(new WIButton[] { backButton, nextButton },
                      new WIButton[] { cancelButton, helpButton }),
        BorderLayout.SOUTH);

    final JPanel upperPanel = new JPanel(new GridBagLayout());

    final int space = getSpace();
    final int halfSpace = space / 2;
    add(upperPanel, BorderLayout.NORTH);

    final GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.NORTHWEST;
    int leftMargin = getMainImageWidth();
    c.insets = new Insets(space, leftMargin, halfSpace, space);
    c.gridx = 1;
    c.gridheight = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    upperPanel.add(bold, c);
    c.gridy = 1;
    c.insets = new Insets(halfSpace, leftMargin, 0, space);
    upperPanel.add(rb1, c);
    c.gridy++;
    // Indents the field by the indicator width so it lines up with the first radio button's text.
    int indent = MJUtilities.getCheckBoxIndent(); // RadioButtons are the same
    c.insets = new Insets(0, leftMargin + indent, halfSpace, space);
    upperPanel.add(fikField, c);
    c.gridy++;
    c.insets = new Insets(halfSpace, leftMargin, halfSpace, space);
    upperPanel.add(rb2, c);
    c.gridy++;
    // The last row takes the spare height so the rows above stay packed at the top.
    c.weighty = 1;
    upperPanel.add(bottom, c);

    // Override the default focus order so the user starts in the most sensible
    // place while keeping the Cancel button the way the user expects it.
    setFocusOrder(new Component[] { fikField, rb2.getRadioButton(), backButton, nextButton,
            cancelButton, helpButton, rb1.getRadioButton() });

    final String defaultButton = getName();
    setDefaults(nextButton, fikRadioButton, defaultButton);

    upperPanel.setOpaque(false);
    rb1.setOpaque(false);
    rb2.setOpaque(false);
  }

  /**
   * Auto-select the fikRadioButton if in silent mode.
   */
  @Override
  public void preDisplay() {
    super.preDisplay();

    // If any global product list calculations were out-of-date, refresh 'em.
    Installer.getProductContainer().refresh();

    // Selecting the key option first makes its listener enable the field and Next, since the run
    // is not interactive. setText then goes through FIKFieldDocument, so the known key is filtered
    // and saved again.
    if (!Installer.getInstance().isInteractive()) {
      fikRadioButton.setSelected(true);
      // Use a FIK that is already known, if any.
      final String fik = licenseUtil.getFIK();
      fikField.setText(fik);
    }
  }

  public WIButton getNextButton() {
    return nextButton;
  }
    
  /**
   * We want a special TextField for entering the FIK data
   */
  private final class FIKField extends MJTextField {

    private FIKField() {
       // Don't let the default context menu be used; use the wizard's one instead.
      this.removeContextMenu();
      this.addMouseListener(WIContextMenuListener.getInstance());

      setDocument(new FIKFieldDocument());
    }

  }

  /**
   * Besides filtering, each edit keeps the radio selection, the Next button and the stored key in
   * step with the field.
   */
  private final class FIKFieldDocument extends PlainDocument {

    /**
     * Only allow insertion of digits (0-9) and dashes. Anything else in the inserted
     * string will be stripped out.  For keyboard input, no harm, no foul.
     * For paste input, you only get the digits and dashes.  However, the user will
     * get a beep through the computer's speaker.  Always nice
     * to instantly know something was ignored.
     */
    @Override
    public void insertString(int ofs, final String str, final AttributeSet a) throws BadLocationException {

      // Example: pasting "1234-5678 abc" inserts "1234-5678" and beeps for the letters. Pasting
      // "1234 5678" inserts "12345678" without a beep, because only whitespace was dropped. An
      // empty string inserts nothing.
      final StringCharacterIterator sci = new StringCharacterIterator(str);

      final int end = sci.getEndIndex();
      // 128 is only the starting capacity; longer pastes grow the writer.
      final CharArrayWriter caw = new CharArrayWriter(128);

      // String will typically be only one char if the user is typing.
      // If the user pastes, the string will likely be longer.
      boolean nonDigitsFound = false;
      char ch = sci.first();
      for (int i = 0; i < end; i++) {
        if ((!Character.isDigit(ch)) && (ch != '-')) {
          // Don't report whitespace-only differences.  That would be a PITA for user.
          if (!nonDigitsFound && !Character.isWhitespace(ch)) {
            nonDigitsFound = true;
          }
        } else {
          caw.write(ch);
        }
        ch = sci.next();
      }

      // Give the user indication that something was ignored.
      if (nonDigitsFound) {
        Toolkit.getDefaultToolkit().beep();
      }

      // Now, pass the filtered text through.
      super.insertString(ofs, caw.toString(), a);

      // Drastic action.  If the user modifies the text at all, immediately
      // change radio button selection.  Be sure to grab the text *after*
      // saving the buffer or you'll never enable the button.
      if (!noFikRadioButton.isSelected()) {
          fikRadioButton.setSelected(true);
      }
      // Enable the next button only if data in text field is providing an appropriate key length.
      if ((fikField.getText().length() >= MIN_KEY_LEN) &&
          fikRadioButton.isSelected()) {
        nextButton.setEnabled(true);
      }

      // Now, we force the remembering of the FIK.
      saveFIK();
    }

    /**
     * Exceptions, including BadLocationException, are reported non-fatally instead of reaching the
     * text component.
     */
    @Override
    public void remove(final int offs, final int len) {
        try {
            super.remove(offs, len);
            // Refer to above comment about setting values.
            saveFIK();
            if ((fikField.getText().length() < MIN_KEY_LEN) &&
                fikRadioButton.isSelected()) {
              nextButton.setEnabled(false);
            }

        } catch (Throwable t) {
            getApp().exception(t, false);  // this should never happen
        }
    }

    public void saveFIK() {
        try {
            // Stores the whole current text on every call, including empty text after everything
            // is deleted.
            licenseUtil.setFIKstr(super.getText(0, super.getLength()));
        } catch (Throwable t) {
            getApp().exception(t, false);  // this should never happen
        }
    }
  }

  /**
   * Next is complicated.  We have to check if the user supplied a FIK and check if it is valid.
   */
  private class NextAction extends AbstractAction {
    /**
     * With the key option, a failed check keeps this panel showing, except that a non-interactive
     * run that is not waiting is cancelled. The no-key option always goes to the off-network
     * panel.
     */
    public void actionPerformed(final ActionEvent e) {
      if (fikRadioButton.isSelected()) {
        // First, make double poppa sure the buffer was flushed to the document.
        final InstWizard app = getApp();
        ((FIKFieldDocument)fikField.getDocument()).saveFIK();

        // If the FIK is well-formed, proceed to the Custom panel.  Otherwise, do nothing,
        // and give the user a chance to re-read the FIK in and get her act together, eh?
        if (checkFIK()) {
          ((WIPanel)TypicalCustomPanel.getInstance()).flipForwardTo(FikPanel.getInstance());
          
        } else {
          // If installer is running non-interactively and is not waiting, cancel it.
          if (!app.isInteractive() && !util.getWait()) {
            app.cancel();
          }
        }
      } else {
          ((WIPanel)OffNetworkPanel.getInstance()).flipForwardTo(FikPanel.getInstance());
      }
    }

    /**
     * Has side-effects besides checking the FIK/Student status.
     */
    private boolean checkFIK() {
      // Student licenses skip key validation and always report success.
      boolean ok = true;

      if (licenseUtil.isStudent()) {
        licenseUtil.processStudent();
      } else {
        //process the FIK
        ok = licenseUtil.processFIK();  // check for valid FIK and save
        if (!ok) {
          // On a rejected key the field gets focus with its text selected, so typing replaces it.
          fikField.requestFocus();
          fikField.selectAll();
        }
      }
      return ok;
    }
  }

  private final WIButton nextButton;
  private final FIKField fikField;
  private final MJRadioButton fikRadioButton;   // Assume the user has a FIK.
  private final MJRadioButton noFikRadioButton; // Get the user off to the offline install path.
}
