/*
 * Record of one install prerequisite: a name, an integer bit value and a version string, set by
 * the constructor and only read afterwards.
 */
package com.mathworks.installer;

/**
 * Class to keep track of prerequisites for install.
 */
final class Dependency {

    private String name = new String("");
    private int bit = 0;
    private String version = new String("");
    
    Dependency( String n, int b, String v )
    {
        name = n;
        bit = b;
        version = v;
    }
    
    String getName()
    { return name;}
    
    int getBit()
    { return bit;}
    
    String getVersion()
    {return version;}
}
