/*
 * Holds web-service Relationship objects with lookup by unique ID, and offers a static check that
 * every product selected for install has its REQ dependencies either selected at a version that
 * compares as not lower or already installed. Dependencies found among the available products are
 * reported by legal name and version. Dependencies not available are parsed from a four-part "::"
 * ID and checked against the installed list for the current extended release. Missing dependencies
 * are listed in a dialog, and the check returns true only for a dialog result of 1, or without
 * checking when util.checkDependencies() is false.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.mlwebservices.dws.v2.gen.Relationship;
import com.mathworks.util.VersionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A small class that contains an ArrayList of Relationships for
 * the selected archives
 */
public class RelationshipContainer 
{
	/**
	 * Keeps insertion order and allows duplicates, so getRelationshipByID returns the earliest
	 * matching one.
	 */
	private ArrayList<Relationship> relationships = new ArrayList<Relationship>(128);
	/**
	 * Compared case-insensitively with each relationship type, so "req" matches too.
	 */
	public static final String REQUIRED = "REQ";
	
	public void addRelationship(final Relationship relationship)
	{
		relationships.add(relationship);
	}
	
	/**
	 * Given a string that is a unique ID, this method 
	 * returns the first Relationship with that unique ID.
	 * @param id The unique ID in question
	 * @return The first matching Relationship, or null
	 */
	public Relationship getRelationshipByID(final String id)
	{
        for (Relationship thisRelationship : relationships) {
			// IDs are compared case-insensitively.
			if(thisRelationship.getUniqueId().equalsIgnoreCase(id))
			{
				return thisRelationship;
			}
		}  
		return null;
	}
	
	
    /**
     * This method searches through the ProductContainer arrays to see if all of the
     * dependencies for a particular selected product are installed/selected.
     * 
     * @return returns true if all dependencies are installed/selected, otherwise the user's answer to the dialog decides
     */
    static boolean checkDependencies() 
    {
        if (util.checkDependencies()) 
        {
            // err holds missing products known to the container; err2 holds those known only by
            // their ID string. contains keeps each list free of duplicates.
            final ArrayList<MWProduct> err = new ArrayList<MWProduct>(128);
            final ArrayList<ProductInfo> err2 = new ArrayList<ProductInfo>(128);
            final ProductContainer prodContainer = Installer.getProductContainer();
            final List<MWProduct> list = prodContainer.getSoftwareProducts();         
            for (MWProduct next : list) 
            {
                // For each product selected for installation, check for installed
                // dependencies
                if (next.isSelected()) 
                {
                    final List<ProductRelationship> relationshipList = next.getRelationships();
                    // A null relationship list means the product declares no dependencies.
                    if (relationshipList == null) 
                    {
                        continue;
                    }
                    for (ProductRelationship nextRel: relationshipList) 
                    {
                        boolean found = false;
                        final String relationshipType = nextRel.getRelationshipType();
                        // Only REQ relationships are checked; other types are ignored.
                        if (REQUIRED.equalsIgnoreCase(relationshipType)) 
                        {
                            // A null result means the dependency is not in the selected archives,
                            // which sends it to the ID-parsing branch below.
                            final MWProduct relatedProduct = prodContainer.getDependencyByID(nextRel.getRelatedSoftwareProduct());
                            if (relatedProduct != null) 
                            {
                                // check if product was selected by user for installation 
                                for (MWProduct next2 : list) 
                                {
                                    // Only selected products can satisfy a dependency.
                                    if (!next2.isSelected()) {
                                        continue;
                                    }
                                    
                                    final int nextProductNum = relatedProduct.getProductNumber();
                                    final int prodNum = next2.getProductNumber();

                                    final String version1 = next2.getVersionNumber();
                                    final String version2 = relatedProduct.getVersionNumber();

                                    if (prodNum == nextProductNum) 
                                    {
                                        // A selected product with the same number satisfies the
                                        // dependency when compareVersionNumbers(selected,
                                        // required) returns more than -1.
                                        if (VersionUtils.compareVersionNumbers(version1, version2) > -1) 
                                        {    
                                            found = true;
                                            break;
                                        }

                                    }
                                }

                                // check if product is already installed  
                                if (!found) 
                                {
                                    final int productNumber  = relatedProduct.getProductNumber();
                                    final String versionNum  = relatedProduct.getVersionNumber();
                                    final String release = relatedProduct.getRelease();

                                    // If no selected product qualifies, the installed list is
                                    // checked for the exact number, version and release of the
                                    // related product.
                                    found = Installer.getInstalledList().isInProductList(productNumber, versionNum, release);
                                }

                                if (!found && !err.contains(relatedProduct)) 
                                {
                                    err.add(relatedProduct);
                                }
                            } 
                            else 
                            { 
                                //dependency is not available in selected archives, so display the "name ::productNumber:: name:: version"
                                final String relatedName = nextRel.getRelatedSoftwareProduct();
                                // Example: "X::12::Foo::2.1" gives product number 12, name Foo and
                                // version 2.1; the first part is not used.
                                final String[] splitName = relatedName.split("::");
                                // IDs with any other number of parts are skipped and not reported
                                // as missing.
                                if (splitName.length == 4) 
                                {
                                    try 
                                    {
                                        final int relatedNumber = Integer.parseInt(splitName[1]);
                                        final String productName = splitName[2];
                                        final String version = splitName[3];
                                 
                                        // The installed check uses the current extended release,
                                        // since the ID carries none.
                                        final String curRelease = util.getExtendedRelease();
                                        boolean found2 = Installer.getInstalledList().isInProductList(relatedNumber, version, curRelease);
                                        
                                        if (!found2) 
                                        {
                                            final ProductInfo temp = new ProductInfo(relatedNumber, productName, version);
                                            if (!err2.contains(temp))
                                            {
                                                err2.add(temp);
                                            }
                                        }
                                        
                                    } 
                                    catch (NumberFormatException nfe) 
                                    {
                                    	// in this case, simply pretend we didn't find anything
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // if there are missing dependencies, pop up dialog with names
            // display msg and prompt user with Y/N buttons
            if (err.isEmpty() && err2.isEmpty()) {
                // No missing dependencies means the install can go on without a dialog.
                return true;
            } else {
                final InstWizard app = Installer.getInstance();
                final InstUtilResourceBundle rb = app.getResources();
                // Builds the list with a "<br>" before each entry; entries from err2 are also
                // wrapped in the "deps.error.productnotavail" text.
                String prodsToSelect = "";
                for (MWProduct nextErrProduct : err) {
                    if (nextErrProduct != null) {
                        String numStr = nextErrProduct.getLegalName();
                        numStr += " " + nextErrProduct.getVersionNumber();

                        prodsToSelect += "<br>" + numStr;
                    }
                }
                
                for (ProductInfo nextErrProduct2 : err2) {
                    if (nextErrProduct2 != null) {
                        String numStr = nextErrProduct2.getProductName();
                        numStr += " " + nextErrProduct2.getVersionNumber();

                        MessageFormat msgFormat2 = new MessageFormat(rb.getString("deps.error.productnotavail"));

                        Object arg[] = new Object[]{numStr};
                        String num = msgFormat2.format(arg);
                        prodsToSelect += "<br>" + num;
                    }
                }
                
                final Object msg[] = {prodsToSelect};
                final MessageFormat msgFormat = new MessageFormat(rb.getString("deps.error.text"));
                final String theMsg = msgFormat.format(msg);
                final String title = rb.getString("deps.error.title");
                // Any result other than 1 makes the check fail.
                final int optionResponse = WIOptionPane.show(app, theMsg, title, 2,
                        0, 1, util.getWait());
                return optionResponse == 1;
            }
        } 
        else 
        {
            return true;
        }
    }
    
    
    /**
     * Value holder for a dependency not available in the archives; its equals lets err2.contains
     * find duplicates.
     */
    private static class ProductInfo
    {
        private final int fProductNumber;
        private final String fProductName;
        private final String fProductVersion;
        
        ProductInfo(final int productNumber, final String productName, final String version)
        {
            fProductNumber = productNumber;
            fProductName = productName;
            fProductVersion = version;
        }
        
        int getProductNumber() 
        {
            return fProductNumber;
        }
        
        String getProductName() 
        {
            return fProductName;
        }
        
        String getVersionNumber() 
        {
            return fProductVersion;
        }
        
        @Override
		public boolean equals(final Object other) 
        {
            // Product numbers must match exactly, while names and versions are compared
            // case-insensitively.
            if (!(other instanceof ProductInfo)) return false;
            final ProductInfo pi = (ProductInfo)other;
            return fProductNumber == pi.getProductNumber() && 
            	fProductName.equalsIgnoreCase(pi.getProductName()) &&
                fProductVersion.equalsIgnoreCase(pi.getVersionNumber());
        }
    }
}
