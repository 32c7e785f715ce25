/*
 * Stand-in for the maker's com.mathworks.instwiz.BrowserControl (not served by any registry):
 * opens an address, or a local file, in the desktop's web browser.
 */
package com.mathworks.instwiz;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserControl
{
    private final InstWizardIntf fApp;

    public BrowserControl(InstWizardIntf app)
    {
        fApp = app;
    }

    /**
     * Opens url in the browser: an address with a scheme (http:, file:, ...) as it is, anything else
     * as the path of a local file. Where no browser can be opened, says so in the wizard's log.
     */
    public void displayURL(String url)
    {
        try
        {
            URI uri = hasScheme(url) ? new URI(url) : new File(url).toURI();
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(uri);
            }
            else
            {
                fApp.logInfo("No web browser can be opened on this machine to show " + uri);
            }
        }
        catch (URISyntaxException | IOException e)
        {
            fApp.exception(e, false);
        }
    }

    private static boolean hasScheme(String url)
    {
        int colon = url.indexOf(':');
        /* A one-letter "scheme" is a Windows drive letter. */
        return colon > 1 && url.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*");
    }
}
