package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mlwebservices.productversions.Relationship;
import com.mathworks.util.VersionUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for product relationships.
 */
public class RelationshipContainer
{
    /**
     * Kept in insertion order; duplicates are not rejected.
     */
    private ArrayList<Relationship> relationships = new ArrayList<Relationship>(128);
    public static final String REQUIRED = "REQ";

    public void addRelationship( Relationship relationship )
    {
        relationships.add(relationship);
    }

    public Relationship getRelationshipByID( String uniqueID)
    {
        for(Relationship r : relationships)
        {
            // Case-insensitive match on the unique ID. The first match wins, and null is returned
            // when none matches.
            if ( r.getUniqueId().equalsIgnoreCase(uniqueID) )
            {
                return r;
            }
        }
        
        return null;
    }
    
    /**
     * Checks to make sure all dependencies are wound up in the same selected package.
     * @return TRUE if all the dependencies are satisfied, or the user wants to install
     * FALSE otherwise. 
     */
    static boolean checkDependencies()
    {
        
        // Only do this if it makes sense to do this.
        if ( !util.checkDependencies() )
        {
            // When dependency checking is switched off, every selection is accepted.
            return true;
        }
        
        RelationshipContainer relContainer = Installer.getRelationshipContainer();
        boolean found;
        ArrayList<MWProduct> installDeps = 
            new ArrayList<MWProduct>(128);
        
        ProductContainer pc = Installer.getProductContainer();
        List<String> relIDs;
        MWProduct dep;
        Relationship relationship;
        
        List<MWProduct> products = pc.getSoftwareProducts();
        
        // Find all the required dependencies of the things we have selected
        for ( MWProduct product : products )
        {
            if ( product.isSelected() )
            {
                relIDs = product.getRelationshipIds();

                if ( relIDs != null )
                {
                    for( String relID : relIDs )
                    {
                        found = false;

                        // Get the relationship by the ID
                        relationship = 
                            relContainer.getRelationshipByID(relID);
                        
                        // If the RelationshipType is "REQ"uired (versus other?)
                        if ( REQUIRED.equalsIgnoreCase(
                                relationship.getRelationshipType()))
                        {
                            // ... get the RelatedSoftWareProduct (which is an ID)...
                            dep = pc.getDependencyByID(
                                    relationship.getRelatedSoftwareProduct());
                            // A required product the product container does not know is silently
                            // ignored.
                            if ( dep != null )
                            {

                                int productNumber = dep.getProductNumber();
                                String versionNumber = dep.getVersionNumber();

                                for ( MWProduct p : products )
                                {
                                    if ( !p.isSelected() )
                                    {
                                        continue;
                                    }

                                    int prodNumber = p.getProductNumber();
                                    String vNumber = p.getVersionNumber();

                                    // Satisfied by any selected product with the same number and a
                                    // version equal to or newer than the required one (compare
                                    // result of 0 or more).
                                    if ( (prodNumber == productNumber) &&
                                         ( VersionUtils.compareVersionNumbers(vNumber, versionNumber ) > -1 ) )
                                    {
                                        found = true;
                                        break;
                                    }
                                }

                                // Is this already installed (and we can't tell it's in the selection list)?
                                if (!found)
                                {
                                    // Check whether the dependency is already installed
                                    found = InstalledList.isInProductList( 
                                            dep.getProductNumber(), 
                                            dep.getVersionNumber(), 
                                            dep.getRelease());
                                }

                                // If we didn't find it installed and we don't have it in the "to be installed" selection
                                // list, add it as a candidate for an addition to the to-be-installed list
                                if ( !found &&
                                     !installDeps.contains( dep ) )
                                {
                                    // Each missing dependency is listed once, even when several
                                    // selected products require it.
                                    installDeps.add(dep);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nothing is missing, so no dialog is shown.
        if (!installDeps.isEmpty())
        {
            // Get the full list of things to install to fix the problem
            String s = "";
            String dName = "";
            String dVer = "";
            
            for (MWProduct prod : installDeps)
            {
                if ( prod != null )
                {
                    dName = prod.getLegalName();
                    dVer = prod.getVersionNumber();
                    // One HTML line per missing product: legal name, then version.
                    s = s.concat("<br>" + dName + ' ' + dVer);
                }
            }

            InstWizard iw = Installer.getInstance();
            WIResourceBundle res = iw.getResources();
            // The list fills {0} of deps.error.text. The method returns true only when the user
            // picks option 0 in the dialog.
            Object[] content = { s };
            MessageFormat formatter = new MessageFormat(res.getString("deps.error.text"));

            String text = formatter.format(content);
            String title = res.getString("deps.error.title");

            // Tell the user they have to install at least these packages to total up correctness
            return WIOptionPane.show(iw, text, title, 2, 2) == 0;
        }
        
        return true;
    }
}
