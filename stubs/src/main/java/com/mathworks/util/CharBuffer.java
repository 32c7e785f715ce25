/*
 * Stand-in for the maker's com.mathworks.util.CharBuffer (not served by any registry):
 * a growable character buffer whose raw array can be read without copying.
 */
package com.mathworks.util;

public class CharBuffer {
    private char[] fBuf;
    private int fLength;
    private final int fIncrement;

    public CharBuffer(int initialSize, int increment) {
        fBuf = new char[Math.max(initialSize, 1)];
        fIncrement = Math.max(increment, 1);
    }

    public CharBuffer append(char c) {
        if (fLength == fBuf.length) {
            char[] bigger = new char[fBuf.length + fIncrement];
            System.arraycopy(fBuf, 0, bigger, 0, fLength);
            fBuf = bigger;
        }
        fBuf[fLength++] = c;
        return this;
    }

    /** Sets the length; with <code>clear</code> the characters beyond it are zeroed. */
    public void setSize(int size, boolean clear) {
        if (size > fBuf.length) {
            char[] bigger = new char[size];
            System.arraycopy(fBuf, 0, bigger, 0, fLength);
            fBuf = bigger;
        }
        if (clear) {
            java.util.Arrays.fill(fBuf, size, fBuf.length, '\0');
        }
        fLength = size;
    }

    public char[] getRawBuf() {
        return fBuf;
    }

    public int length() {
        return fLength;
    }

    public String toString() {
        return new String(fBuf, 0, fLength);
    }
}
