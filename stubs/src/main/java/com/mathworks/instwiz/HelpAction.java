/*
 * Stand-in for the maker's com.mathworks.instwiz.HelpAction (not served by any registry):
 * the Help button's action: opens the page that getURL() names in the browser.
 */
package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class HelpAction extends AbstractAction
{
    private final InstWizardIntf fApp;

    protected HelpAction(InstWizardIntf app)
    {
        fApp = app;
    }

    /** @return the address or local file path of the help page */
    public abstract String getURL();

    public void actionPerformed(ActionEvent e)
    {
        new BrowserControl(fApp).displayURL(getURL());
    }
}
