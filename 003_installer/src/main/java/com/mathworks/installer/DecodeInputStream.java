/*
 * Decrypts a wrapped byte stream by XOR-ing each block read through the array read methods with
 * one row of a key table shared by all instances. Rows are indexed by KeyNum, so instances given
 * the same number share one row. Single-byte read always fails with a localized IOException, so
 * callers must read into arrays.
 */
package com.mathworks.installer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

final class DecodeInputStream extends FilterInputStream {

    private static final int KEYLEN = mwinstall.getKeyLength();
    private static final int KEYS   = mwinstall.getKeyCount();
    private static final byte[][] TMWkey = new byte[KEYS][KEYLEN];
    private final int key;
    
    DecodeInputStream(InputStream in, StringBuffer DocSig, int KeyNum) {
        super(in);
        key = KeyNum;
        for(int klen = 0; klen < KEYLEN; klen++) {
            // Takes the first byte of each character's encoding in the platform default charset;
            // DocSig needs at least KEYLEN characters and KeyNum must lie in 0..KEYS-1, or an
            // index exception is thrown.
            TMWkey[key][klen] = (new Character(DocSig.charAt(klen))).toString().getBytes()[0];
        }
    }
    
    public int read() throws IOException {
        ResourceBundle res = Installer.getResources();
        throw new IOException(res.getString("DecodeInputStream.exception"));
    }
    
    public int read(byte[] b) throws IOException {
        int result = in.read(b);
        decode(b, 0, b.length);
        return result;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int result = in.read(b, off, len);
        decode(b, off, off+len);
        return result;
    }

    private void decode(byte[] b, int begin, int end) {
        for(int i = begin; i < end; i++) {
            // The key byte is picked by array index, not stream position: with KEYLEN 4, b[6] is
            // XOR-ed with key byte 2.
            if (key != -1)
                b[i] ^= TMWkey[key][i % KEYLEN];
        }
    }
}
