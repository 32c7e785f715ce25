package com.mathworks.installer;

import com.mathworks.instutil.JNIException;
import com.mathworks.instwiz.InstWizardIntf;

/**
 * Provides utility methods for .NET support.
 */
public interface DotNetUtility {

    /**
     * Question 1.
     * Check .NET Framework version 2 installation.
     * @return <code>true</code> if .NET Framework version 2.0
     * is installed, otherwise <code>false</code>.
     */
    public boolean isDotNetFrameworkVersionTwoInstalled ();
	
    /**
     * Question 2.
     * Check if a minimum version of .NET Framework is installed.
     * @param minMajorVersionNumber the minimum major version number of .NET Framework which must be installed, must be either 1, 2, 3 or higher.
     * @param minMinorVersionNumber the minimum minor version number of .NET Framework which must be installed.
     * @return <code>true</code> if the minimum specified version or a higher one is installed, otherwise <code>false</code>.
     * @throws IllegalArgumentException if either version number is negative.
     * @see #isMinimumDotNetFrameworkVersionInstalled(int, int, String)
     */
    public boolean isMinimumDotNetFrameworkVersionInstalled (final int minMajorVersionNumber, final int minMinorVersionNumber);

    /**
     * Check if a minimum version of .NET Framework is installed, if the latest .NET Framework version is known.
     * @param minMajorVersionNumber the minimum major version number of .NET Framework which must be installed, must be either 1, 2, 3 or higher.
     * @param minMinorVersionNumber the minimum minor version number of .NET Framework which must be installed.
     * @param latestInstalledVersion the latest .NET Framework version number known to be installed; <code>null</code> or ""
     * is treated as version 0.0.
     * @return <code>true</code> if the minimum specified version or a higher one is installed, otherwise <code>false</code>.
     * @throws IllegalArgumentException if either version number is negative.
     * @see #isMinimumDotNetFrameworkVersionInstalled(int, int)
     */
    public boolean isMinimumDotNetFrameworkVersionInstalled (final int minMajorVersionNumber, final int minMinorVersionNumber, final String latestInstalledVersion);
    
    /**
     * Question 3.
     * Get .NET Framework installation location.
     * @return the .NET Framework installation location directory if .NET is installed,
     * or "" if .NET is not installed or its location is not found in registry.
     */
    public String getDotNetFrameworkLocation ();

    /**
     * Question 4.
     * Check if the MathWorks security zone exists in the Security Policy.
     *
     * @param securityZoneName Name of the security zone.
     * @return <code>true</code> if the MathWorks security zone exists in the Security Policy, otherwise <code>false</code>.
     * @throws JNIException if the underlying native method throws a Java Exception.
     * @see #securityZoneCreated(String)
     */
    public boolean doesMWSecurityZoneExist (final String securityZoneName) throws JNIException;

    /**
     * Question 5.
     * Check if a security subgroup exists in the Security Policy.
     *
     * @param parentZoneName Name of the zone that the parent subgroup belongs to.
     * @param parentSubGroupName Name of the parent subgroup.
     * @return <code>true</code> if the security subgroup exists in the Security Policy, otherwise <code>false</code>.
     * @throws JNIException if the underlying native method throws a Java Exception.
     * @see #codeSubGroupCreated(String, String)
     */
    public boolean doesCodeSubGroupExist (final String parentZoneName, final String parentSubGroupName) throws JNIException;

    /**
     * Records that the named zone has been created. doesMWSecurityZoneExist then reports that name
     * as existing.
     */
    public void securityZoneCreated (final String securityZoneName);

    /**
     * Records a created subgroup together with its parent zone. doesCodeSubGroupExist then reports
     * that exact pair as existing, while the same subgroup name under another zone is a separate
     * pair.
     */
    public void codeSubGroupCreated (final String parentZoneName, final String parentSubGroupName);

    /**
     * Question 6.
     * Add a security code subgroup to the MathWorks_Zone security zone in the Security Policy.
     *
     * @param wizardApplication InstWizard application instance.
     * @param jarFileAbsolutePath Absolute path of the file used to create the code subgroup.
     * @param subGroupName	Name of the subgroup.
     * @return <code>true</code> if the subgroup exists or was successfully created, otherwise <code>false</code>.
     * @throws JNIException if the underlying native method throws a Java Exception
     */
    public boolean caspolCreateMWSubGroup (final InstWizardIntf wizardApplication, final String jarFileAbsolutePath, final String subGroupName) throws JNIException;

    /**
     * Question 7.
     * Install a .NET 2.0 (or later) assembly into the Global Assembly Cache (GAC).
     *
     * @param assemblyFileAbsolutePath Absolute path of .NET 2 (or later) assembly.
     * @return <code>true</code> if the assembly was successfully installed into the GAC, otherwise <code>false</code>.
     * @throws JNIException if the underlying native method throws a Java Exception
     */
    public boolean installAssemblyIntoGAC (final String assemblyFileAbsolutePath) throws JNIException;
}
