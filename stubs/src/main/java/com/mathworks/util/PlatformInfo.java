/*
 * Stand-in for the maker's com.mathworks.util.PlatformInfo (not served by any registry):
 * answers which operating system this Java runs on, from the os.name system property.
 */
package com.mathworks.util;

public final class PlatformInfo {
    private PlatformInfo() {
    }

    private static String osName() {
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    public static boolean isMacintosh() {
        return osName().startsWith("mac");
    }
}
