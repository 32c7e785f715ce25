/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfInteger (not served by any registry):
   a data bean holding an array of integers. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfInteger {
    private int[] fItem;

    public int[] getItem() {
        return fItem;
    }

    public void setItem(int[] item) {
        fItem = item;
    }
}
