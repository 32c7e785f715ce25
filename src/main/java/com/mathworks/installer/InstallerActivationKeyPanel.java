/*
 * Builds the wizard panel where the user types an activation key, created once through a lazy
 * holder. A document listener rechecks the key after every edit and enables Next only when the
 * key's non-space length matches the activation key mask. Pressing Next stores the key on the
 * installer's account and asks the activation service for a matching entitlement. The panel moves
 * forward only when that lookup returns one.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;
import com.mathworks.mlwebservices.Account;
import com.mathworks.mwswing.SelectAllOnFocusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class InstallerActivationKeyPanel extends InstallerPanel {

  /**
   * Enabled and disabled by the key field's document listener. It is set only later in the
   * constructor, after that listener has been attached.
   */
  private WIButton fNextButton;

  /**
   * Helper class to create the singleton instance of this class.  Deferring
   * initialization helps to ensure that critical data (e.g. resource bundles,
   * static references, etc. has been initialized first. 
   */
  private static class LazyHolder {
    /**
     * The constructor reads the installer's resource bundle, which Installer.run sets up with
     * setResources, so the first getInstance call must come after that step.
     */
    static final InstallerActivationKeyPanel instance = new InstallerActivationKeyPanel(Installer.getInstance());
  }

  /**
   * Gets/creates the singleton instance of this class.
   *
   * @return        Singleton instance
   */
  public static synchronized InstallerActivationKeyPanel getInstance () {
    return LazyHolder.instance;
  }

  /**
   * Creates the activation key entry panel.
   * 
   * @param app     Application
  */
  private InstallerActivationKeyPanel(final Installer app) {
    super(app, app.getResources().getString("key.title"));

    final WIResourceBundle resources = getResources();

    final JFormattedTextField keyField;
    
    keyField = WISwingComponentFactory.createActivationKeyField(this,
                                     Installer.getActivationKeyMask());
    final SelectAllOnFocusListener focusListener = new SelectAllOnFocusListener(keyField);
    // All three callbacks run the same check on the whole current text. Any insert, delete or
    // attribute change therefore recomputes the Next button's state, not just the edited part.
    keyField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent evt) {
        final String txt = keyField.getText();
        final boolean ok = validateActivationKey(txt);
        fNextButton.setEnabled(ok);
      }

      public void removeUpdate(DocumentEvent evt) {
        final String txt = keyField.getText();
        final boolean ok = validateActivationKey(txt);
        fNextButton.setEnabled(ok);
      }

      public void changedUpdate(DocumentEvent evt) {
        final String txt = keyField.getText();
        final boolean ok = validateActivationKey(txt);
        fNextButton.setEnabled(ok);
      }
    });

    final WIButtonFactory buttonFactory = app.getButtonFactory();

    final WIButton backButton;
    final DefaultBackAction backAction = new DefaultBackAction(this);
    backButton = buttonFactory.createBackButton(backAction);

    final AbstractAction nextAction = new AbstractAction() {
      public void actionPerformed(final ActionEvent evt) {
        // The key is stored on the account before the lookup, so it stays on the account even when
        // no entitlement is found and the panel stays where it is.
        final Account account = app.getAccount();
        final String key = keyField.getText();
        account.setActivationKey(key);
        final ActivationServiceWrapper service = ActivationServiceWrapper.getInstance();
        // A null result from the service means no entitlement matched the key. In that case
        // nothing else happens here and the user stays on this panel.
        if (service.getEntitlementByActivationKey(key) != null) {
          ((WIPanel) TypicalCustomPanel.getInstance())
              .flipForwardTo(InstallerActivationKeyPanel.getInstance());
        }
      }
    };
    fNextButton = buttonFactory.createNextButton(nextAction);

    final WIButton helpButton;
    final InstallerHelpAction helpAction;
    final String help;
    final String helpNetwork;
    final WIButton cancelButton;

    cancelButton = buttonFactory.createCancelButton();

    help = resources.getString("help.key");
    helpNetwork = resources.getString("help.key.network");
    helpAction = new InstallerHelpAction(help, helpNetwork);
    helpButton = buttonFactory.createHelpButton(helpAction);
    
    final String keyBottom;
    final String keyBold;
    final String labelKey;
    String bottomText;

    keyBold = resources.getString("key.bold");
    final WILabel boldLabel = new WILabel(keyBold);
    boldLabel.setFont(getBoldFont());

    labelKey = resources.getString("label.key");
    final WILabel keyLabel = new WILabel(labelKey);

    keyBottom = resources.getString("key.bottom");

    // MessageFormat fills the {0} placeholder in the "key.bottom" text with the source path
    // followed by the "help.select" string.
    final Object[] currArg = new Object[1];
    currArg[0] = util.getSourcePath()
                 + resources.getString("help.select");

    final MessageFormat form = new MessageFormat(keyBottom);

    bottomText = form.format(currArg);
    final WIEditorPane pane = new WIEditorPane(app, bottomText);

    add(layoutButtons(new WIButton[] { backButton, fNextButton },
                      new WIButton[] { cancelButton, helpButton }),
        BorderLayout.SOUTH);

    final JPanel contentPanel = new JPanel(new GridBagLayout());

    add(contentPanel, BorderLayout.NORTH);

    // The layout uses three grid rows. Row 0 holds the bold heading across both columns, row 1
    // holds the label and the key field, and row 2 holds the help text across both columns. Left
    // insets equal to the main image width keep each row clear of the wizard's side image.
    final int space = getSpace();
    final int halfSpace = space / 2;

    final GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridheight = 1;
    gbc.gridwidth = 2;

    final int mainImageWidth = getMainImageWidth();

    gbc.insets = new Insets(space, mainImageWidth, halfSpace, space);
    contentPanel.add(boldLabel, gbc);
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;

    gbc.gridwidth = 1;
    gbc.insets = new Insets(halfSpace, mainImageWidth, 0, space);
    contentPanel.add(keyLabel, gbc);
    gbc.gridx = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    // weightx 1 gives column 1 all the extra width, while fill NONE keeps the key field at its
    // preferred size. The weight is reset to 0 before the help pane is added.
    gbc.weightx = 1.0;
    gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
    contentPanel.add(keyField, gbc);
    gbc.gridx = 0;
    gbc.gridy++;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(halfSpace, mainImageWidth, space, space);
    gbc.weightx = 0.0;
    contentPanel.add(pane, gbc);

    // Sets the tab order: key field, help text, then the buttons in their on-screen order.
    final Component[] comps = { keyField, pane, backButton,
                                fNextButton, cancelButton, helpButton };
    setFocusOrder(comps);

    final String name = getName();
    setDefaults(fNextButton, keyField, name);

    contentPanel.setOpaque(false);
  
  }

  /**
   * @return Main next button
   */
  public WIButton getNextButton() {
    return fNextButton;
  }

  /**
   * Returns whether specified activation key is well-formed (without
   * checking its contents).
   *
   * @param key          Activation key
   * @return             True if key has correct number of characters.
   */
  private boolean validateActivationKey(final String key) {
    // A null key counts as malformed. Otherwise only lengths are compared after every space is
    // removed, so "AB CD" and "ABCD" count the same, and the characters themselves are not
    // checked.
    boolean ok = false;
    if (key != null) {
      final int count = key.replaceAll(" ", "").length();
      final int mask  = Account.getActivationKeyMask().replaceAll(" ", "").length();
      ok = (count == mask);
    }
    return ok;
  }

}
