/*
 * Lets install workers report progress, check for cancel or pause, and block while suspended.
 */
package com.mathworks.installer;

public interface StatusPanel {
  public ProgressUpdater getProgressUpdater();

  public boolean cancelled();

  public boolean isSuspended();

  public void myWait() throws InterruptedException;

}
