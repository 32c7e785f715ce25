package com.mathworks.installer.command;

import com.mathworks.installer.ActivationServiceWrapper;
import com.mathworks.installer.util;
import com.mathworks.vrd.external.Deactivate;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a wrapper for the vrd Deactivate command that is the default and should be used with most
 * installers.  It prompts the user and passes the login and activation service locations when they are set.
 */
class DeactivateCommandDefault implements InstallerCommand {

    /**
     * The arguments are captured at construction; later changes to the service locations are not
     * seen by execute.
     */
    private final List<String> fCommandArgList = new ArrayList<String>();

    DeactivateCommandDefault() {
        final ActivationServiceWrapper actServiceWrapper = ActivationServiceWrapper.getInstance();

        fCommandArgList.add("-root");
        fCommandArgList.add(util.getDestinationPath());

        // Argument order: -root path, -prompt, then -lws and -aws only when they are non-empty.
        fCommandArgList.add("-prompt");

        final String optLws = actServiceWrapper.getLoginServiceLocation();
        // equalsIgnoreCase against "" is simply an emptiness test here.
        if ((optLws != null) && !("".equalsIgnoreCase(optLws))) {
            fCommandArgList.add("-lws");
            fCommandArgList.add(optLws);
        }

        final String aws = actServiceWrapper.getServiceLocation();
        if ((aws != null) && !("".equalsIgnoreCase(aws))) {
            fCommandArgList.add("-aws");
            fCommandArgList.add(aws);
        }
    }

    @Override
    public void execute() {
        // Runs the deactivation synchronously on the calling thread.
        Deactivate.main(fCommandArgList.toArray(new String[0]));
    }
}
