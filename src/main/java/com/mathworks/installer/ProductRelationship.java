/*
 * Subclass of Relationship that declares only a serialVersionUID.
 */
package com.mathworks.installer;

import com.mathworks.mlwebservices.dws.v2.gen.Relationship;

public class ProductRelationship extends Relationship {
    private static final long serialVersionUID = 1L;
}
