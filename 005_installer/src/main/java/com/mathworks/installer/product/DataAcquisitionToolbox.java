/*
 * Registers one DLL under toolbox/daq/daq/private of the install root after installation, and
 * unregisters the same path on uninstall before delegating to the base class. The path is written
 * out in both methods, so a change to it must be made in both places to keep registration and
 * unregistration in step.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.util;

import java.io.File;

public final class DataAcquisitionToolbox extends MWProductDefault {
	// product number for DataAcquisitionToolbox
	public static final int PRODUCT_NUMBER    = 47;

    public DataAcquisitionToolbox() {
		super(PRODUCT_NUMBER);
    }


    @Override
    public boolean postInstall() {
	    // Register our OCX with the system
	    // -------------------------------------------------------------
        util.registerOcxs(util.getDestinationPath() +
                                 "toolbox" + File.separator +
                                 "daq" + File.separator +
                                 "daq" + File.separator + 
                                 "private" + File.separator + 
                                 "mwwinsound.dll");


        // The result of registerOcxs is discarded, so success is reported even if registration
        // failed.
        return true;
    }

    @Override
    public void uninstall() {
        util.unRegisterOcxs(util.getDestinationPath() +
                                 "toolbox" + File.separator +
                                 "daq" + File.separator +
                                 "daq" + File.separator + 
                                 "private" + File.separator + 
                                 "mwwinsound.dll");
        super.uninstall();

    }

 }
