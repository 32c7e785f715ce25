/*
 * Stand-in for the maker's com.mathworks.instutil.services.ServiceThread (not served by any registry):
 * runs one piece of work against a web service on a thread of its own, keeps its state and result,
 * and reports the state to its view, with the key of the wizard text that tells the user why the work failed.
 */
package com.mathworks.instutil.services;

public abstract class ServiceThread implements Runnable {
    private final ServiceThreadView fView;
    private final boolean fOnCallersThread;
    private final String fFailureKey;
    private volatile ServiceThreadState fStatus = ServiceThreadState.FAIL;
    private volatile Object fResult;

    /**
     * @param view            told the state when the work ends
     * @param onCallersThread true when the caller already runs off the event thread: startAndWait()
     *                        then does the work on the caller's thread instead of starting one
     * @param failureKey      the key of the wizard text the view shows when the work fails; null for none
     */
    protected ServiceThread(ServiceThreadView view, boolean onCallersThread, String failureKey) {
        fView = view;
        fOnCallersThread = onCallersThread;
        fFailureKey = failureKey;
    }

    /** @return the key of the wizard text that tells the user the work failed, or null */
    public String getFailureKey() {
        return fFailureKey;
    }

    /**
     * Does the work; called once, on the service thread.
     *
     * @return how the work ended
     * @throws Exception if the work failed; the state is then FAIL
     */
    protected abstract ServiceThreadState work() throws Exception;

    /** Keeps the result of the work, which getResult() answers. */
    protected final void setResult(Object result) {
        fResult = result;
    }

    public final void run() {
        ServiceThreadState state;
        try {
            state = work();
        } catch (Exception e) {
            state = ServiceThreadState.FAIL;
        }
        fStatus = state;
    }

    /**
     * Does the work and waits until it has ended, then tells the view the state (on the waiting thread, so
     * that the view may show a message). If the wait is interrupted, the state is CANCELLED.
     */
    public void startAndWait() {
        if (fOnCallersThread) {
            run();
        } else {
            Thread thread = new Thread(this, getClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                fStatus = ServiceThreadState.CANCELLED;
                Thread.currentThread().interrupt();
            }
        }
        if (fView != null) {
            fView.serviceThreadFinished(this, fStatus);
        }
    }

    /** @return how the work ended; FAIL before it has ended */
    public ServiceThreadState getStatus() {
        return fStatus;
    }

    /** @return what the work produced, or null if it produced nothing */
    public Object getResult() {
        return fResult;
    }
}
