/*
 * Declares what a progress reporter gives the installer code: counters for installed, uninstalled
 * and downloaded bytes, label and current-product setters, pause timing, and a confirm checkpoint
 * that goBackToConfirmed restores before a retry.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;

public interface ProgressUpdater
{
    public void confirm();
    public void goBackToConfirmed();
    public void finish();
    public void incrementBytes(int numberOfBytes);
    public void incrementUninstallBytes(int numberOfBytes);
    public void incrementBytesDownloaded(int numberOfBytes);    
    public void setCurrent(MWProduct currentProduct);
    public void setInstallLabel(String label);
    public void setFileLabel(String label);  
    public void setDownloadLabel(String label);
    public void pause();
    public void unpause();
    public void start();
    
}
