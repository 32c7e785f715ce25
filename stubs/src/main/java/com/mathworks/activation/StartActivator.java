/* Stand-in for the maker's com.mathworks.activation.StartActivator (not served by any registry):
   the student activation program; it always refuses and only says so, activating nothing. */
package com.mathworks.activation;

public final class StartActivator {

    private StartActivator() {
    }

    public static void main(String[] args) {
        System.err.println("Activation is not available in this build: nothing was activated.");
    }
}
