/*
 * Java-serializes the installed-products list into an uninstall/productdata file under the
 * destination path, from a single shared thread. It creates the uninstall folder and makes any
 * existing file writable. It then deletes the file when no product is recorded, or writes the
 * whole list when the file or folder is writable. Write failures appear in a dialog instead of
 * being thrown.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.WIOptionPane;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;

public class SerializationThread extends Thread {
  private static class LazyHolder {
    private static final SerializationThread instance = new SerializationThread();
  }

  /**
   * Returns the one instance, created on first call; a Java Thread starts only once, so a second
   * start throws IllegalThreadStateException.
   */
  public static SerializationThread getInstance() {
    return LazyHolder.instance;
  }

  private SerializationThread() {}

  public void run() {
    String targetLoc = util.getDestinationPath();

    // Ensure the uninstall directory exists
    final File productData = new File(targetLoc + "uninstall" + File.separator +
            "productdata");
    // No separator is inserted before "uninstall", so the destination path must already end with
    // one.
    final File uninstallDir = productData.getParentFile();
    uninstallDir.mkdirs();

    // If the product data file exists, make sure we can write to it
    if (productData.isFile()) {
      util.setFileWriteable(productData, true);
    }

    final Installer installer = Installer.getInstance();
    final InstUtilResourceBundle resources = installer.getResources();
    final InstalledListIntf list = Installer.getInstalledList();
    // With nothing left to record, the stale file is removed rather than an empty list written.
    if (list.getDataIndexToProductMap().isEmpty()) {
      productData.delete();
    }
    else {
      // Writes only if the existing file is writable, or the folder is when the file is absent, so
      // a failed mkdirs skips the write.
      if ((productData.isFile() && productData.canWrite()) ||
              (!productData.isFile() && uninstallDir.canWrite())) {
        installer.logFine(resources.getString("install.list"));

        ObjectOutputStream oos = null;
        try {
          final FileOutputStream fos = new FileOutputStream(productData);
          final BufferedOutputStream bos = new BufferedOutputStream(fos);
          oos = new ObjectOutputStream(bos);
          oos.writeObject(list);
        }
        catch (final Throwable t) {
          final String exceptionErrorTxt = resources.getString("exception.message");
          final MessageFormat mf = new MessageFormat(exceptionErrorTxt);
          final String mainLabel = mf.format(new Object[] { t.getMessage() } );
          final String title = resources.getString("list.error.title");
          WIOptionPane.show(installer, mainLabel, title, 0, -1);
        }
        finally {
          // Closing flushes the buffered bytes; a failure here goes to the installer, not a
          // dialog.
          if (oos != null) {
            try {
              oos.close();
            }
            catch (final IOException ex) {
              installer.exception(ex, false);
            }
          }
        }

        installer.logFine(resources.getString("install.list.end"));
      }
    }
  }
}
