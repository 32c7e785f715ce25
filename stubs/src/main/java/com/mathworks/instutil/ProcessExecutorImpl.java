/*
 * Stand-in for the maker's com.mathworks.instutil.ProcessExecutorImpl (not served by any registry):
 * runs outside programs for real with ProcessBuilder and stops them when they outlast their time.
 */
package com.mathworks.instutil;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProcessExecutorImpl implements ProcessExecutor {
    /** The wait of executeWithTimeout, in milliseconds. */
    public static final long DEFAULT_TIMEOUT = 300000L;

    public int runtimeExecWithTimeout(String[] commands, long timeout, Executor executor)
            throws TimeoutException, InterruptedException, IOException {
        final Process process = start(commands);
        FutureTask<Integer> waiter = new FutureTask<Integer>(process::waitFor);
        executor.execute(waiter);
        try {
            return waiter.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new IOException("Waiting for " + commands[0] + " failed", e.getCause());
        } finally {
            if (process.isAlive()) {
                process.destroyForcibly();
                waiter.cancel(true);
            }
        }
    }

    /**
     * Runs commands and waits for it up to DEFAULT_TIMEOUT.
     *
     * @return the program's exit value
     * @throws TimeoutException if the program had not ended in time; it is then stopped
     */
    public int executeWithTimeout(String[] commands) throws TimeoutException, InterruptedException, IOException {
        Process process = start(commands);
        try {
            if (!process.waitFor(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException(commands[0] + " did not end within " + DEFAULT_TIMEOUT + " ms");
            }
            return process.exitValue();
        } finally {
            if (process.isAlive()) {
                process.destroyForcibly();
            }
        }
    }

    private static Process start(String[] commands) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(commands);
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        return builder.start();
    }
}
