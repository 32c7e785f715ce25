/*
 * Stand-in for the maker's com.mathworks.instutil.FilePermissionsUtil (not served by any registry):
 * changes the write permission of this machine's files through java.io.File.
 */
package com.mathworks.instutil;

import java.io.File;

public class FilePermissionsUtil implements FilePermissions {

    /**
     * @param libDirPath the folder of the maker's native library; this stand-in works through
     *                   java.io.File and loads nothing, so it never throws (the callers catch JNIException)
     */
    public FilePermissionsUtil(String libDirPath) throws JNIException {
    }

    public void setFileWriteable(File file, boolean writeable) throws JNIException {
        if (!file.exists()) {
            return; // nothing to change yet: the callers make a file writeable before they write it
        }
        // Writeable for the owner; read-only for everybody.
        boolean done = writeable ? file.setWritable(true) : file.setWritable(false, false);
        if (!done) {
            throw new JNIException("Could not make " + file.getPath() + (writeable ? " writeable" : " read-only"));
        }
    }
}
