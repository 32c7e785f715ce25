package com.mathworks.installer;

/**
 * The <b>MathworksProduct</b> interface defines the plugin interface to enable
 * products to register additional handlers for pre/postinstallation and/or removal.
 */
public interface MathworksProduct
{
	/**
	 * Perform any necessary preinstallation actions.
	 *
	 * @param	String productName = Name of product to install
	 * @return	boolean = true if install is to proceed
	 */
	public boolean preInstall(final String productName);

	/**
	 * Perform any necessary postinstallation actions.
	 *
	 * @param	String productName = Name of product being installed
	 * @return	boolean = true if postinstall is successful, otherwise false
	 */
	public boolean postInstall(final String productName);

    /**
     * Perform any necessary pre- or postuninstallation actions.
     *
	 * @param	String productName = Name of product being uninstalled
     * @return	void
     */
    public void uninstall(final String productName);
}
