/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfRelationship (not served by any registry):
   a data bean holding the product relationships of a download service answer. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfRelationship {
    private Relationship[] fItem;

    public Relationship[] getItem() {
        return fItem;
    }

    public void setItem(Relationship[] item) {
        fItem = item;
    }
}
