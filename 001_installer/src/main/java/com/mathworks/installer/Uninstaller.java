/*
 * Starts the uninstall flow: builds and shows the uninstaller panel, or cancels the installer when
 * that panel found nothing to uninstall.
 */
package com.mathworks.installer;

public final class Uninstaller
{
    //Initialization on demand holder idiom
    private static class LazyHolder
    {
	static final Uninstaller instance = new Uninstaller();
    }
    
    public static synchronized Uninstaller getInstance()
    {
	return LazyHolder.instance;
    }
    
    private Uninstaller()
    {
        silent.validateProducts();
        
	if (!doUninstaller()) {
	    Installer.getInstance().cancel();
        }
    }

    private static boolean doUninstaller()
    {
	// The first getInstance runs the panel's constructor, which is where the nothing-to-uninstall
	// flag is set, so this call has to come before the check.
	UninstallerPanel uninstaller = UninstallerPanel.getInstance();
	
	if (UninstallerPanel.nothingToUninstall()) {
            return false;
	}
	
	uninstaller.activatePanel();
        
        return true;
    }
}
