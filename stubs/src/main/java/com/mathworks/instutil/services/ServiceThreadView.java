/*
 * Stand-in for the maker's com.mathworks.instutil.services.ServiceThreadView (not served by any registry):
 * what a service thread reports its state to (the installer's window).
 */
package com.mathworks.instutil.services;

public interface ServiceThreadView {
    /**
     * Called on the thread that waited for the work, once it has ended. When the state is FAIL and the
     * thread has a failure key (ServiceThread.getFailureKey()), the view tells the user that text.
     *
     * @param thread the thread whose work ended
     * @param state  how it ended
     */
    void serviceThreadFinished(ServiceThread thread, ServiceThreadState state);
}
