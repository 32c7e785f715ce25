/*
 * Stand-in for the maker's com.mathworks.instutil.FilePermissions (not served by any registry):
 * sets a file's permissions on this machine.
 */
package com.mathworks.instutil;

import java.io.File;

public interface FilePermissions {
    /**
     * Makes file writeable (writeable true) or read-only (writeable false).
     *
     * @throws JNIException if the permission could not be changed
     */
    void setFileWriteable(File file, boolean writeable) throws JNIException;
}
