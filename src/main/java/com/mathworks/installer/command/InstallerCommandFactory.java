package com.mathworks.installer.command;

import com.mathworks.installer.Installer;

/**
 * Create commands that are wrappers for VRD commands
 */
public class InstallerCommandFactory {

    public static InstallerCommand createPostUninstallCommand(final boolean autoDeactivate) {
        // Deactivation runs only when it is requested and the installer is interactive; otherwise
        // a no-op is returned.
        if (autoDeactivate && Installer.getInstance().isInteractive()) {
            return new DeactivateCommandDefault();
        }
        else {
            return new NoOpCommand();
        }
    }

    // Get a plain "null" object.
    public static InstallerCommand createNoOpCommand() {
        return new NoOpCommand();
    }
}
