/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareLicense (not served by any registry):
   a data bean holding the licences of a download service answer. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfSoftwareLicense {
    private SoftwareLicense[] fItem;

    public SoftwareLicense[] getItem() {
        return fItem;
    }

    public void setItem(SoftwareLicense[] item) {
        fItem = item;
    }
}
