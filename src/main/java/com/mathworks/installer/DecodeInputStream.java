/*
 * Wraps a stream and XORs the bytes of each array read with one row of a static key table, the row
 * picked by the key index; an index of -1 leaves data unchanged, and single-byte reads are refused
 * so every read goes through decoding.
 */
package com.mathworks.installer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DecodeInputStream extends FilterInputStream {

    private final static int KEYLEN = mwinstall.getKeyLength();
    private final static int KEYS = mwinstall.getKeyCount();
    private final static byte[][] TMWkey = new byte[KEYS][KEYLEN];

    private final int key;

    public DecodeInputStream(InputStream in, StringBuffer newTMWKeyBase, int key) {
        super(in);
        this.key = key;

        // Fills the chosen row from the first KEYLEN characters, one byte each in the default
        // charset; the table is static, so instances sharing an index share one row.
        for (int i = 0; key != -1 && i < KEYLEN; i++) {
            final String c = Character.toString(newTMWKeyBase.charAt(i));
            TMWkey[this.key][i] = c.getBytes()[0];
        }
    }

    public int read() throws IOException {
        // Don't allow someone to read 1 byte at a time.
        final Installer app = Installer.getInstance();
        final String msg = app.getResources().getString("DecodeInputStream.exception");
        throw new IOException(msg);
    }

    public int read(byte buffer[]) throws IOException {
        final int status = in.read(buffer);
        decode(buffer, 0, buffer.length);
        return status;
    }

    public int read(byte buffer[], int offset, int length) throws IOException {
        final int status = in.read(buffer, offset, length);
        decode(buffer, offset, offset + length);
        return status;
    }

    private void decode(byte buffer[], int start, int end) {
        for (int i = start; i < end; i++) {
            if (key != -1) {
                // The key byte follows the buffer index, not the stream position.
                buffer[i] = (byte) (buffer[i] ^ TMWkey[this.key][i % KEYLEN]);
            }
        }
    }
}
