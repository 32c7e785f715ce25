package com.mathworks.installer.command;

/**
 * Generic command pattern for activation commands.
 */
public interface InstallerCommand {

    /**
     * Runs the command; callers get a NoOpCommand rather than null when nothing should happen.
     */
    public void execute();
}
