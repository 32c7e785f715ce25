/*
 * Implements LicenseUtilIntf by passing each of its five calls straight to licenseUtil, with no
 * checks or state of its own. LicenseServicePanel gives a new instance to its default settings
 * action.
 */
package com.mathworks.installer;

/**
 * Default implementation of LicenseUtilIntf.  It just forwards the calls to
 * licenseUtil.
 *
 */
public class LicenseUtilAdapter implements LicenseUtilIntf
{
    @Override
    public boolean isStudent()
    {
        return licenseUtil.isStudent();
    }

    @Override
    public String getServiceName()
    {
        return licenseUtil.getServiceName();
    }

    @Override
    public boolean isNetwork()
    {
        return licenseUtil.isNetwork();
    }

    @Override
    public void processStudent()
    {
        licenseUtil.processStudent();
    }

    @Override
    public void setInstallLmFlag(boolean b)
    {
        licenseUtil.setInstallLmFlag(b);
    }
}
