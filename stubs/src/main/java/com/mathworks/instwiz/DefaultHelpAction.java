/*
 * Stand-in for the maker's com.mathworks.instwiz.DefaultHelpAction (not served by any registry):
 * a Help action for one fixed page.
 */
package com.mathworks.instwiz;

public class DefaultHelpAction extends HelpAction
{
    private final String fUrl;

    /** @param url the address or local file path of the help page */
    public DefaultHelpAction(InstWizardIntf app, String url)
    {
        super(app);
        fUrl = url;
    }

    public String getURL()
    {
        return fUrl;
    }
}
