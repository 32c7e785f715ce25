/*
 * Stand-in for the maker's com.mathworks.instwiz.arch.ProductVersionFinder (not served by any registry):
 * reads the product version recorded in a program file.
 */
package com.mathworks.instwiz.arch;

public interface ProductVersionFinder
{
    /**
     * @param fileName the program file
     * @return its product version, e.g. "7.6.0.324", or "" if it has none
     */
    String getVerResource(String fileName);
}
