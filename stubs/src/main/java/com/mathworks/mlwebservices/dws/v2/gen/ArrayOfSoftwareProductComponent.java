/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfSoftwareProductComponent (not served by any registry):
   a data bean holding the product components (archives) of a download service answer. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfSoftwareProductComponent {
    private SoftwareProductComponent[] fItem;

    public SoftwareProductComponent[] getItem() {
        return fItem;
    }

    public void setItem(SoftwareProductComponent[] item) {
        fItem = item;
    }
}
