package com.mathworks.installer;

/**
 * Singleton that starts the uninstall progression, or cancels
 * the installer when there is nothing to uninstall.
 */
public final class Uninstaller {

    private static class LazyHolder {
        static final Uninstaller instance = new Uninstaller();
    }

    /**
     * Get the singleton instance of this <code>Uninstaller</code>.
     *
     * @return The <code>Uninstaller</code> instance
     */
    public static synchronized Uninstaller getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Creates the <code>Uninstaller</code> instance.
     */
    private Uninstaller() {
        // Products are validated before the panel is asked. With nothing to uninstall, the
        // installer is cancelled inside the constructor, during the first getInstance call.
        silent.validateProducts();

        if (!doUninstaller()) {
            Installer.getInstance().cancel();
        }
    }

    private static boolean doUninstaller() {
        final UninstallerPanel panel = UninstallerPanel.getInstance();

        if (panel.nothingToUninstall()) {
            return false;
        }

        panel.flipForwardTo(null);   // begin uninstall progression

        return true;
    }
}
