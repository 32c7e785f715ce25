/*
 * Stand-in for the maker's com.mathworks.instwiz.ButtonProperties (not served by any registry):
 * what a button factory needs to make a button: its text, mnemonic and accessible name, read from a resource bundle.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;

public interface ButtonProperties
{
    String getText(InstUtilResourceBundle resources);

    int getMnemonic(InstUtilResourceBundle resources);

    String getAccessibleName(InstUtilResourceBundle resources);
}
