/*
 * Stand-in for the maker's com.mathworks.instutil.InstallerUtilities (not served by any registry):
 * small facts about this machine that the installer sends with its service requests.
 */
package com.mathworks.instutil;

public final class InstallerUtilities {
    private InstallerUtilities() {
    }

    /** @return this machine's operating system name and version, e.g. "Windows XP 5.1" */
    public static String getOsVersionString() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }
}
