/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.BitVer (not served by any registry):
   a data bean naming a product (its number) and the version the installer has of it. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class BitVer {
    private int fBitNumber;
    private String fVersion;

    public int getBitNumber() {
        return fBitNumber;
    }

    public void setBitNumber(int bitNumber) {
        fBitNumber = bitNumber;
    }

    public String getVersion() {
        return fVersion;
    }

    public void setVersion(String version) {
        fVersion = version;
    }
}
