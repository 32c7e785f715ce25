/* Stand-in for the maker's com.mathworks.vrd.external.Deactivate (not served by any registry):
   the deactivation program run after an uninstall; the licensing service is not available, so it
   always refuses and only says so. */
package com.mathworks.vrd.external;

public final class Deactivate {

    private Deactivate() {
    }

    public static void main(String[] args) {
        System.err.println("Deactivation is not available in this build: nothing was deactivated.");
    }
}
