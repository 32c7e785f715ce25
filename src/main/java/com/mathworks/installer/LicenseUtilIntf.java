package com.mathworks.installer;

/**
 * Access to the license information used by the license service panels.
 *
 */
public interface LicenseUtilIntf
{

    /**
     * @return whether the license type is network
     */
    public abstract boolean isNetwork();

    /**
     * @return whether the license type is student
     */
    public abstract boolean isStudent();

    /**
     * @return the name of the license service
     */
    public abstract String getServiceName();

    /**
     * Sets up the student license.
     */
    public abstract void processStudent();

    /**
     * @param b whether the license manager is installed
     */
    public abstract void setInstallLmFlag(boolean b);
}
