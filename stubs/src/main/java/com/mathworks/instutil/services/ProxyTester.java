/*
 * Stand-in for the maker's com.mathworks.instutil.services.ProxyTester (not served by any registry):
 * a test, run as a Runnable, of whether the web services can be reached with the current proxy settings.
 */
package com.mathworks.instutil.services;

public interface ProxyTester extends Runnable {
    /** @return true if the last run reached the services */
    boolean isSuccess();
}
