/*
 * Implements UtilIntf by forwarding each call unchanged to util.
 */
package com.mathworks.installer;

public class UtilAdapter implements UtilIntf
{
    public boolean isTypical() { return util.isTypical(); }
    public void setTypical(boolean typical) { util.setTypical(typical); }
    public String getFlexPath() { return util.getFlexPath(); } 
}
