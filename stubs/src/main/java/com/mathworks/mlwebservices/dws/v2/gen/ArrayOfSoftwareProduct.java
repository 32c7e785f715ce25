/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareProduct (not served by any registry):
   a data bean holding the products of a download service answer. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfSoftwareProduct {
    private SoftwareProduct[] fItem;

    public SoftwareProduct[] getItem() {
        return fItem;
    }

    public void setItem(SoftwareProduct[] item) {
        fItem = item;
    }
}
