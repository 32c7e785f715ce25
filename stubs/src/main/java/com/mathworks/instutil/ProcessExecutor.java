/*
 * Stand-in for the maker's com.mathworks.instutil.ProcessExecutor (not served by any registry):
 * runs an outside program and waits a limited time for it to end.
 */
package com.mathworks.instutil;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

public interface ProcessExecutor {
    /**
     * Runs commands (the program and its arguments) and waits for it on a task given to executor.
     *
     * @param timeout the longest wait, in milliseconds
     * @return the program's exit value
     * @throws TimeoutException     if the program had not ended after timeout; it is then stopped
     * @throws InterruptedException if the wait was interrupted; the program is then stopped
     * @throws IOException          if the program could not be started
     */
    int runtimeExecWithTimeout(String[] commands, long timeout, Executor executor)
            throws TimeoutException, InterruptedException, IOException;
}
