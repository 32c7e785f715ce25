/*
 * Stand-in for the maker's com.mathworks.instwiz.WIResourceBundle (not served by any registry):
 * the wizard's texts, read from one or more named property bundles (java.util.ResourceBundle,
 * default locale); a key is looked up in the bundles in the order they were added, and getString
 * throws MissingResourceException for a key none of them has.
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.arch.ArchGui;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WIResourceBundle extends ResourceBundle implements InstUtilResourceBundle
{
    private final List<ResourceBundle> fBundles = new CopyOnWriteArrayList<ResourceBundle>();

    /**
     * @param baseName the bundle to read first, e.g. "com.mathworks.installer.resources.RES_Installer"
     * @param wizard   the wizard the texts are for (not needed by this stand-in)
     * @param archGui  the wizard's platform parts (not needed by this stand-in)
     * @throws MissingResourceException if no bundle of that name can be found
     */
    public WIResourceBundle(String baseName, InstWizard wizard, ArchGui archGui)
    {
        addResource(baseName);
    }

    /**
     * Adds a bundle, searched after those added before it.
     *
     * @throws MissingResourceException if no bundle of that name can be found
     */
    public void addResource(String baseName)
    {
        fBundles.add(ResourceBundle.getBundle(baseName));
    }

    protected Object handleGetObject(String key)
    {
        for (ResourceBundle bundle : fBundles)
        {
            if (bundle.containsKey(key))
            {
                return bundle.getObject(key);
            }
        }
        return null;
    }

    public Enumeration<String> getKeys()
    {
        Set<String> keys = new LinkedHashSet<String>();
        for (ResourceBundle bundle : fBundles)
        {
            keys.addAll(bundle.keySet());
        }
        return Collections.enumeration(keys);
    }
}
