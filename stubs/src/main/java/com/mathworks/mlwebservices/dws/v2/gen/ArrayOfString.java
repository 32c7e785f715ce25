/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfString (not served by any registry):
   a data bean holding an array of strings. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfString {
    private String[] fItem;

    public String[] getItem() {
        return fItem;
    }

    public void setItem(String[] item) {
        fItem = item;
    }
}
