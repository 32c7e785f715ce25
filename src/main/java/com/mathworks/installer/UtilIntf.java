package com.mathworks.installer;

public interface UtilIntf
{
    /**
     * Returns true if a "Typical" installation is being performed
     * @return <code>true</code> if "Typical" selected,
     *         <code>false</code> otherwise
     */
    public boolean isTypical();
    
    /**
     * Mark the install as Either "Typical" or "Custom" type
     */
    public void setTypical(boolean typical);
    
    /**
     * Returns the flex path; UtilAdapter forwards it to util.
     */
    public String getFlexPath();     
}
