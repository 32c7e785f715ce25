/*
 * Stand-in for the maker's com.mathworks.instwiz.RegistryKeyFactory (not served by any registry):
 * makes registry keys (so that tests can give their own).
 */
package com.mathworks.instwiz;

public interface RegistryKeyFactory
{
    /** @return the default value of the key root\subKey */
    RegKey createRegKey(InstWizardIntf app, String root, String subKey);
}
