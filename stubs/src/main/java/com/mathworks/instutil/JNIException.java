/*
 * Stand-in for the maker's com.mathworks.instutil.JNIException (not served by any registry):
 * the checked exception a call into the native installer library (or its Java stand-in) throws when it fails.
 */
package com.mathworks.instutil;

public class JNIException extends Exception {
    private static final long serialVersionUID = 1L;

    public JNIException(String message) {
        super(message);
    }

    public JNIException(String message, Throwable cause) {
        super(message, cause);
    }
}
