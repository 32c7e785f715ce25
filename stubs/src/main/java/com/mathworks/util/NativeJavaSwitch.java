/*
 * Stand-in for the maker's com.mathworks.util.NativeJavaSwitch (not served by any registry):
 * the switch that says whether the maker's native libraries may be loaded; this stand-in loads none.
 */
package com.mathworks.util;

public final class NativeJavaSwitch {
    private static volatile boolean sLoadingEnabled = true;

    private NativeJavaSwitch() {
    }

    /** Records whether native libraries may be loaded; nothing here loads any. */
    public static void setLoadingEnabled(boolean enabled) {
        sLoadingEnabled = enabled;
    }
}
