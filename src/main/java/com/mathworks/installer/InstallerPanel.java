package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.resources.ComponentName;

import java.awt.LayoutManager;
import java.util.Collection;

/**
 * This class is intended to wrap all the default behaviors, buttons, etc from WIPanel that are
 * required for Installer.  At the moment, the only modification is the addition of the
 * Help, Install and Uninstall buttons to the names of the buttons.
 */
public abstract class InstallerPanel extends WIPanel
{
    protected InstallerPanel(InstWizard wiz, String name)
    {
        super(wiz, name);
    }

    protected InstallerPanel(InstWizard wiz, String name, LayoutManager layout, boolean hasSouthButtons)
    {
        super(wiz, name, layout, hasSouthButtons);
    }

    protected InstallerPanel(InstWizardIntf wiz, ComponentName name)
    {
        super(wiz, name.toString());
    }

    protected InstallerPanel(InstWizardIntf wiz, ComponentName name, LayoutManager layout, boolean hasSouthButtons)
    {
        super(wiz, name.toString(), layout, hasSouthButtons);
    }

    @Override
    protected Collection<String> getBottomButtonTextResourceKeys()
    {
        final Collection<String> buttonlabelResourceKeys = super.getBottomButtonTextResourceKeys();
        buttonlabelResourceKeys.add("button.help");
        buttonlabelResourceKeys.add("button.install");
        buttonlabelResourceKeys.add("button.uninstall");
        return buttonlabelResourceKeys;
    }
}
