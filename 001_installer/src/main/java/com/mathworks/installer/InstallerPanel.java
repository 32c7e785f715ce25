package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIPanel;

/**
 * The abstract super class of all panels that can be added to the default
 * installer.
 */
public abstract class InstallerPanel extends WIPanel {
    /**
     * Both the wizard and the path are handed unchanged to WIPanel.
     */
    protected InstallerPanel(InstWizard app, String path) {
        super(app, path);
    }
}
