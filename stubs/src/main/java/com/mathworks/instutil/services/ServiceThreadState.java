/*
 * Stand-in for the maker's com.mathworks.instutil.services.ServiceThreadState (not served by any registry):
 * how a service thread ended.
 */
package com.mathworks.instutil.services;

public enum ServiceThreadState {
    /** The work was done and the service answered. */
    SUCCESS,
    /** The service could not be reached, failed or refused. */
    FAIL,
    /** The wait for the work was interrupted before it ended. */
    CANCELLED
}
