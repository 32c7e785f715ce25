/*
 * Stand-in for the maker's com.mathworks.instwiz.OptionPaneHandlerImpl (not served by any registry):
 * shows message dialogs through WIOptionPane for the given wizard.
 */
package com.mathworks.instwiz;

public class OptionPaneHandlerImpl implements OptionPaneHandler
{
    private final InstWizardIntf fApp;

    public OptionPaneHandlerImpl(InstWizardIntf app)
    {
        fApp = app;
    }

    public WIResourceBundle getResources()
    {
        return fApp.getResources();
    }

    public int show(String message, String title, int messageType, int optionType)
    {
        return WIOptionPane.show(fApp, message, title, messageType, optionType);
    }
}
