/*
 * Stand-in for the maker's com.mathworks.instutil.SystemPath (not served by any registry):
 * the system's executable search path, read and changed an element at a time.
 */
package com.mathworks.instutil;

public interface SystemPath {
    /** @return the whole path value, or null if there is none */
    String getValue();

    /** Removes every occurrence of element from the path. */
    void removeElement(String element);

    /**
     * Adds element to the path ahead of the elements of older and same versions of the product.
     *
     * @param element        the folder to add
     * @param productVersion the version of the product that element belongs to
     */
    void addElementBeforeOlderAndSameProductVersions(String element, String productVersion);
}
