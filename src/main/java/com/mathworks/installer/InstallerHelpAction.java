package com.mathworks.installer;

import com.mathworks.instwiz.HelpAction;

public class InstallerHelpAction extends HelpAction {
    private String individualUrl;
    private String networkUrl;

    public InstallerHelpAction(String individualPath, String networkPath) {
        super(Installer.getInstance());
        // The source path is prefixed once, at construction.
        individualUrl = util.getSourcePath() + individualPath;
        networkUrl = util.getSourcePath() + networkPath;
    }

    /**
     * Determine which URL should be used for context sensitive help. 
     * Decision is based on the license type.
     * 
     * @return url
     */
    public String getURL() {
        // Any license type other than individual gets the network help page.
        if (licenseUtil.isIndividual()) {
            return this.individualUrl;
        } else {
            return this.networkUrl;
        }
    }
}
