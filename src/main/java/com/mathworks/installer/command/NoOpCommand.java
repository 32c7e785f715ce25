package com.mathworks.installer.command;

/**
 * This is a null object to be used when no command is desired.
 */
class NoOpCommand implements InstallerCommand {

    /**
     * Lets callers invoke execute unconditionally instead of checking for null.
     */
    @Override
    public void execute() {
        // No op
    }
}
