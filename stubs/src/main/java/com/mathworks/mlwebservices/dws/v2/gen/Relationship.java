/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.Relationship (not served by any registry):
   a data bean for a relationship of a product to another (type REQ = required), by product unique id. */
package com.mathworks.mlwebservices.dws.v2.gen;

import java.io.Serializable;

public class Relationship implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fUniqueId;
    private String fRelationshipType;
    private String fRelatedSoftwareProduct;

    public String getUniqueId() {
        return fUniqueId;
    }

    public void setUniqueId(String uniqueId) {
        fUniqueId = uniqueId;
    }

    public String getRelationshipType() {
        return fRelationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        fRelationshipType = relationshipType;
    }

    public String getRelatedSoftwareProduct() {
        return fRelatedSoftwareProduct;
    }

    public void setRelatedSoftwareProduct(String relatedSoftwareProduct) {
        fRelatedSoftwareProduct = relatedSoftwareProduct;
    }
}
