/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.Error (not served by any registry):
   a data bean for one error of a download service answer: code, severity and description; the stand-in
   DownloadWebServiceV2 answers none, as a request it cannot answer ends in an IOException instead. */
package com.mathworks.mlwebservices.dws.v2.gen;

public class Error {
    private String fCode;
    private String fSeverity;
    private String fDescription;

    public String getCode() {
        return fCode;
    }

    public String getSeverity() {
        return fSeverity;
    }

    public String getDescription() {
        return fDescription;
    }
}
