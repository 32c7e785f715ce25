/*
 * Runs as a background web service thread that asks the web service for a license string for this
 * installation. It sends the file installation key, the architecture and the product list with
 * zero entries removed, and stores the answer for `getLicenseString`. When no connected binding is
 * available, the string stays empty and the thread still finishes.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.WebServiceThread;
import com.mathworks.mlwebservices.AWSService;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread to manage the dialog that shows progress during the license retrieval process.
 * 
 */
public class LicenseRetrievalThread extends WebServiceThread {

    /**
     * Stays the empty string unless a connected binding returns a license.
     */
    private String fLicenseString = ""; //$NON-NLS-1$

    LicenseRetrievalThread() {
        super(Installer.getInstance(), "aws.title", "aws.text"); //$NON-NLS-1$ //$NON-NLS-2$
        setName(this.getClass().toString());        
    }
    
    /**
     * `super.run()` runs the base thread's behaviour before the request, and `finish()` is called
     * on both paths, connected or not.
     */
    public void run() {
        super.run();
        
        AWSService binding = AWSWrapper.getBinding();
        if (binding != null && binding.isConnected()) {
            String pnum = licenseUtil.getFIK();
            String arch = util.getArch();
            int[] plpList;
            // Remove 0 values from plpList
            List<Integer> finalPlpArray = new ArrayList<Integer>();
            // Drops zero entries and keeps the order of the rest; for example {3, 0, 7} becomes
            // {3, 7}.
            for (int value : licenseUtil.getPLPList()) {
               if (value != 0) {
                   finalPlpArray.add(Integer.valueOf(value));
               }
            }
            Object[] primitiveArray = finalPlpArray.toArray();
            plpList = new int[primitiveArray.length];
            for (int i = 0; i < primitiveArray.length; i++) {
                plpList[i] = ((Integer) primitiveArray[i]).intValue();
            }       
            fLicenseString = binding.getLicenseString(pnum, plpList, "SERVICE_KEY_PLACEHOLDER", arch); //$NON-NLS-1$
        }
        finish();
    }
    
    /**
     * Returns the empty string until `run` has received a license from a connected service.
     */
    String getLicenseString() {
        return fLicenseString;
    }
    
}
