/*
 * Stand-in for the maker's com.mathworks.instwiz.OptionPaneHandler (not served by any registry):
 * shows the wizard's message dialogs and gives the texts to fill them with.
 */
package com.mathworks.instwiz;

public interface OptionPaneHandler
{
    WIResourceBundle getResources();

    /** Shows a message as WIOptionPane.show does and returns the answer. */
    int show(String message, String title, int messageType, int optionType);
}
