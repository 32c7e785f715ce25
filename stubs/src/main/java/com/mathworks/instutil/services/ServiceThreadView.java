/*
 * Stand-in for the maker's com.mathworks.instutil.services.ServiceThreadView (not served by any registry):
 * what a service thread reports its state to (the installer's window).
 */
package com.mathworks.instutil.services;

public interface ServiceThreadView {
    /**
     * Called on the service thread when its work has ended.
     *
     * @param thread the thread whose work ended
     * @param state  how it ended
     */
    void serviceThreadFinished(ServiceThread thread, ServiceThreadState state);
}
