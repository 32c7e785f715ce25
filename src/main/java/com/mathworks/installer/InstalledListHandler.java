package com.mathworks.installer;

/**
 * InstalledList passes veryFatal true only when deleting a file throws.
 */
public interface InstalledListHandler {

    // Used by the InstalledList class to report exceptions (like IOExceptions and what not).
    public void exception(Throwable t, boolean veryFatal);

}
