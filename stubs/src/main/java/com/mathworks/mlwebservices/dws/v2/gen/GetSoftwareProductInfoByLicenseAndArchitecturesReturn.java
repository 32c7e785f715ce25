/* Stand-in for the maker's com.mathworks.mlwebservices.dws.v2.gen.GetSoftwareProductInfoByLicenseAndArchitecturesReturn (not served by any registry):
   the download service's answer to a product data request: products, components, relationships,
   licences, servers and errors (none from the stand-in service, see ArrayOfError). */
package com.mathworks.mlwebservices.dws.v2.gen;

public class GetSoftwareProductInfoByLicenseAndArchitecturesReturn {
    private ArrayOfSoftwareProduct fAllSoftwareProducts;
    private ArrayOfSoftwareProductComponent fAllComponents;
    private ArrayOfRelationship fAllRelationships;
    private ArrayOfSoftwareLicense fLicenses;
    private ArrayOfServer fServers;
    private ArrayOfError fErrors;

    public ArrayOfSoftwareProduct getAllSoftwareProducts() {
        return fAllSoftwareProducts;
    }

    public void setAllSoftwareProducts(ArrayOfSoftwareProduct allSoftwareProducts) {
        fAllSoftwareProducts = allSoftwareProducts;
    }

    public ArrayOfSoftwareProductComponent getAllComponents() {
        return fAllComponents;
    }

    public void setAllComponents(ArrayOfSoftwareProductComponent allComponents) {
        fAllComponents = allComponents;
    }

    public ArrayOfRelationship getAllRelationships() {
        return fAllRelationships;
    }

    public void setAllRelationships(ArrayOfRelationship allRelationships) {
        fAllRelationships = allRelationships;
    }

    public ArrayOfSoftwareLicense getLicenses() {
        return fLicenses;
    }

    public void setLicenses(ArrayOfSoftwareLicense licenses) {
        fLicenses = licenses;
    }

    public ArrayOfServer getServers() {
        return fServers;
    }

    public void setServers(ArrayOfServer servers) {
        fServers = servers;
    }

    public ArrayOfError getErrors() {
        return fErrors;
    }
}
