/* Stand-in for the maker's com.mathworks.activationclient.ActivationApplication (not served by any registry):
   the activation program run after an install; it always refuses and only says so, activating nothing. */
package com.mathworks.activationclient;

public final class ActivationApplication {

    private ActivationApplication() {
    }

    public static void main(String[] args) {
        System.err.println("Activation is not available in this build: nothing was activated.");
    }
}
