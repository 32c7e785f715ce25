/*
 * Stand-in for the maker's com.mathworks.instwiz.WIButtonFactory (not served by any registry):
 * makes the wizard's buttons (Back, Next, Cancel, Help and others) with texts from the wizard's resources.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.resources.ComponentName;

import javax.swing.Action;

public class WIButtonFactory implements ButtonFactory
{
    private final InstWizardIntf fWizard;

    public WIButtonFactory(InstWizardIntf wizard)
    {
        fWizard = wizard;
    }

    public WIButton createButton(ButtonProperties properties, Action action, ComponentName name)
    {
        WIButton button = createButton(properties, action);
        button.setName(name.toString());
        return button;
    }

    public WIButton createCancelButton(ComponentName name)
    {
        return createButton(WIButtonProperties.CANCEL, new DefaultCancelAction(fWizard), name);
    }

    public WIButton createButton(String text, int mnemonic, String accessibleName, Action action)
    {
        WIButton button = new WIButton(text, mnemonic, accessibleName, action);
        button.setName(text);
        return button;
    }

    public WIButton createBackButton(Action action)
    {
        return createButton(WIButtonProperties.BACK, action);
    }

    public WIButton createNextButton(Action action)
    {
        return createButton(WIButtonProperties.NEXT, action);
    }

    public WIButton createCancelButton()
    {
        return createButton(WIButtonProperties.CANCEL, new DefaultCancelAction(fWizard));
    }

    public WIButton createHelpButton(Action action)
    {
        return createButton(WIButtonProperties.HELP, action);
    }

    /** A Help button that opens the page at the given path or address. */
    public WIButton createHelpButton(String helpPath)
    {
        return createHelpButton(new DefaultHelpAction(fWizard, helpPath));
    }

    private WIButton createButton(ButtonProperties properties, Action action)
    {
        InstUtilResourceBundle resources = fWizard.getResources();
        String text = properties.getText(resources);
        return createButton(text, properties.getMnemonic(resources), properties.getAccessibleName(resources), action);
    }
}
