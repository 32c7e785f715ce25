/*
 * Stand-in for the maker's com.mathworks.instwiz.proxy.ProxyUIFactory (not served by any registry):
 * makes the dialog in which the user sets the proxy the web services are reached through.
 */
package com.mathworks.instwiz.proxy;

import com.mathworks.instwiz.InstWizardIntf;

public final class ProxyUIFactory
{
    private ProxyUIFactory()
    {
    }

    public static ProxyDialog createProxyDialog(InstWizardIntf app)
    {
        return new ProxyDialog(app);
    }
}
