/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.ArrayOfError (not served by any registry):
   a data bean holding the errors of a download service answer; the stand-in DownloadWebServiceV2 answers
   none, as a request it cannot answer ends in an IOException instead. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class ArrayOfError {
    private Error[] fError;

    public Error[] getError() {
        return fError;
    }
}
