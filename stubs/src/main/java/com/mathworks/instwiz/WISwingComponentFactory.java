/*
 * Stand-in for the maker's com.mathworks.instwiz.WISwingComponentFactory (not served by any registry):
 * makes the wizard's labels (WILabel), editor panes, text and password fields with a Cut/Copy/Paste menu,
 * activation-key fields shaped by a mask, and radio buttons; each named for finding it in the window.
 */
package com.mathworks.instwiz;

import com.mathworks.instwiz.resources.ComponentName;

import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

public class WISwingComponentFactory implements SwingComponentFactory
{
    private static final String PRIVACY_TEXT = "privacy.text";

    public JTextComponent createLabel(String text)
    {
        return new WILabel(text, true);
    }

    public JTextComponent createLabelNonWrapping(String text)
    {
        return new WILabel(text, false);
    }

    public JTextComponent createLabelNonWrappingNonAccessible(String text)
    {
        WILabel label = new WILabel(text, false);
        label.setFocusable(false);
        return label;
    }

    public WIEditorPane createWIEditorPane(InstWizardIntf app, String text, ComponentName name)
    {
        WIEditorPane pane = new WIEditorPane(app, text);
        pane.setName(name.toString());
        return pane;
    }

    public PrintableEditorPane createPrintableEditorPane(InstWizardIntf app, String text, ComponentName name)
    {
        PrintableEditorPane pane = new PrintableEditorPane(app, text);
        pane.setName(name.toString());
        return pane;
    }

    public JTextField createTextField(ComponentName name)
    {
        JTextField field = createTextField();
        field.setName(name.toString());
        return field;
    }

    public JFormattedTextField createActivationKeyField(WIPanel panel, String mask, ComponentName name)
    {
        JFormattedTextField field = createActivationKeyField(panel, mask);
        field.setName(name.toString());
        return field;
    }

    /** A label with the privacy policy text (resource "privacy.text"; links in it open in the browser). */
    public WIEditorPane createPrivacyPolicyLabel(InstWizardIntf app)
    {
        return new WIEditorPane(app, app.getResources().getString(PRIVACY_TEXT));
    }

    public JRadioButton createRadioButton(String text, ComponentName name)
    {
        JRadioButton button = new JRadioButton(text);
        button.setName(name.toString());
        button.setOpaque(false);
        button.getAccessibleContext().setAccessibleName(text);
        return button;
    }

    public MouseListener getContextMenuListener()
    {
        return WIContextMenuListener.getInstance();
    }

    public static JTextField createTextField()
    {
        JTextField field = new JTextField();
        field.addMouseListener(WIContextMenuListener.getInstance());
        return field;
    }

    public static JPasswordField createPasswordField()
    {
        return new JPasswordField();
    }

    public static JFormattedTextField createActivationKeyField(WIPanel panel, String mask)
    {
        MaskFormatter formatter;
        try
        {
            formatter = new MaskFormatter(mask);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException("Bad activation key mask: " + mask, e);
        }
        formatter.setPlaceholderCharacter(' ');
        JFormattedTextField field = new JFormattedTextField(formatter);
        field.setColumns(mask.length());
        field.setMargin(panel.getTextfieldinsets());
        field.setMinimumSize(field.getPreferredSize()); // the whole key stays visible in a narrow layout
        field.addMouseListener(WIContextMenuListener.getInstance());
        return field;
    }
}
