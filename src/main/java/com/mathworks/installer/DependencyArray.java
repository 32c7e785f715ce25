package com.mathworks.installer;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Class to store the prerequisite information.
 */
final class DependencyArray {

    private static DependencyArray ourInstance; // Singleton pattern 
    
    final ArrayList dependencyArray = new ArrayList();
    
    /**
     * Method to return the singleton instance of the Dependency array
     * object.
     * Singleton pattern 
     * @return DependencyArray 
     */
    public static synchronized DependencyArray getInstance()
    {
       if (ourInstance == null) {
	       ourInstance = new DependencyArray();
       }
       return(ourInstance);
    } //getInstance()
    
    /**
     * Returns the stored entry when name and version match ignoring case and the bit matches
     * exactly, so equal prerequisites share one object.
     */
    Dependency getDependency( String n, int b, String v )
    {
    	int i = 0;
    	Dependency dep;
        while (i < dependencyArray.size())
        /* Check if dependency already exists. If not found, create it */
        {
        	dep = (Dependency)dependencyArray.get(i);
        	if (dep.getName().equalsIgnoreCase(n) && 
        	    dep.getBit() == b && 
        	    dep.getVersion().equalsIgnoreCase(v) )
        		return dep;
        	else
        		i = i + 1;
        }
        /* Create new dependency */
        dep = new Dependency(n,b,v);
        dependencyArray.add(dep);
        return(dep);
    }
    
    /**
     * Attribute names match ignoring case, and a repeated attribute keeps its last value. A
     * missing name or version becomes "" and a missing bit -1. A non-numeric bit throws
     * NumberFormatException.
     */
    Dependency getDependency( Attributes a )
    {
    	String n = "";
    	int b = -1;
    	String v = "";
 
    	for (int i = 0; i < a.getLength(); i++)
    	{
    		String aQName = a.getQName(i);
    		if (aQName.equalsIgnoreCase("name")) {
    			n = a.getValue(i);
    		}
    		else if (aQName.equalsIgnoreCase("bit")) {
    			b = new Integer(a.getValue(i)).intValue();
    		}
    		else if (aQName.equalsIgnoreCase("version")) {
    			v = a.getValue(i);
    		}
    	}
    	return getDependency(n, b, v);
    }
}
