/*
 * Stand-in for the maker's com.mathworks.instwiz.RegistryKeyFactoryImpl (not served by any registry):
 * makes RegKeyImpl keys.
 */
package com.mathworks.instwiz;

public class RegistryKeyFactoryImpl implements RegistryKeyFactory
{
    public RegKey createRegKey(InstWizardIntf app, String root, String subKey)
    {
        return new RegKeyImpl(app, root, subKey);
    }
}
