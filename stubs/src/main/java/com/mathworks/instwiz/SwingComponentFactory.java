/*
 * Stand-in for the maker's com.mathworks.instwiz.SwingComponentFactory (not served by any registry):
 * makes the wizard's labels, text fields, editor panes and radio buttons.
 */
package com.mathworks.instwiz;

import com.mathworks.instwiz.resources.ComponentName;

import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public interface SwingComponentFactory
{
    /** A read-only text that wraps over lines. */
    JTextComponent createLabel(String text);

    /** A read-only text on one line. */
    JTextComponent createLabelNonWrapping(String text);

    /** A read-only text on one line that takes no focus. */
    JTextComponent createLabelNonWrappingNonAccessible(String text);

    JEditorPane createWIEditorPane(InstWizardIntf app, String text, ComponentName name);

    PrintableEditorPane createPrintableEditorPane(InstWizardIntf app, String text, ComponentName name);

    JTextField createTextField(ComponentName name);

    /** A field for an activation key typed in the form of the mask ('A' a letter or digit, other characters as they are). */
    JFormattedTextField createActivationKeyField(WIPanel panel, String mask, ComponentName name);

    JComponent createPrivacyPolicyLabel(InstWizardIntf app);

    JRadioButton createRadioButton(String text, ComponentName name);

    /** The listener giving text fields their Cut/Copy/Paste menu. */
    MouseListener getContextMenuListener();
}
