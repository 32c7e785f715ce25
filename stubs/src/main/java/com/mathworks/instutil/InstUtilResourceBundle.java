/*
 * Stand-in for the maker's com.mathworks.instutil.InstUtilResourceBundle (not served by any registry):
 * the view of a message bundle that the installer reads its texts through; the wizard's bundle implements it.
 */
package com.mathworks.instutil;

public interface InstUtilResourceBundle {
    /**
     * @param key the message key
     * @return the text stored under key
     */
    String getString(String key);
}
