/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfServer (not served by any registry):
   a data bean holding the download servers of a download service answer. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfServer {
    private Server[] fItem;

    public Server[] getItem() {
        return fItem;
    }

    public void setItem(Server[] item) {
        fItem = item;
    }
}
