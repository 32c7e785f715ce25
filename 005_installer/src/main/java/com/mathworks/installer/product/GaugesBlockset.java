/*
 * After installation, registers every .ocx in toolbox/gauges/ocx under the install root and shows
 * an alert if that registration fails. It then copies config.gms from the same folder into the
 * Windows system directory and logs the copy at fine level. Uninstall unregisters the same .ocx
 * pattern and then runs the base uninstall, leaving the copied config.gms in place.
 */
package com.mathworks.installer.product;

import com.mathworks.installer.Installer;
import com.mathworks.installer.util;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

import java.io.File;
import java.text.MessageFormat;

public final class GaugesBlockset extends MWProductDefault {
	// product number for GaugesBlockset
	public static final int PRODUCT_NUMBER = 46;

    public GaugesBlockset() {
		super(PRODUCT_NUMBER);
    }

    @Override
    public boolean postInstall() {
        String errMsg, errTitle;

        InstWizard iw = Installer.getInstance();
        WIResourceBundle res = iw.getResources();

	    // register our custom tools with calling program
	    // -------------------------------------------------------------
        String targRoot = util.getDestinationPath();
        // The trailing *.ocx is a wildcard pattern, and registerOcxs returns a single boolean for
        // the whole set.
        boolean success = util.registerOcxs(targRoot +
                                            "toolbox" + File.separator +
                                            "gauges" + File.separator +
                                            "ocx" + File.separator +
                                            "*.ocx");
        // A failure only raises a dialog; execution continues to the file copy, and the method
        // still returns true.
        if (!success) {
            errMsg = res.getString("gauges.alertmsg");
            errTitle = res.getString("gauges.alerttitle");
            WIOptionPane.show(iw,
                              errMsg,
                              errTitle,
                              2,
                              -1);
            
        }
      // copy config.gms to system directory
      String sysPath = util.getWinSystemPath();

      // target file
      String dstPath = sysPath + File.separator + "config.gms";
      File dstFile = new File(dstPath);
      File srcFile = new File(targRoot + "toolbox" + File.separator +
                              "gauges" + File.separator +
                              "ocx" + File.separator +
                              "config.gms");

      // The copy's outcome is not checked, so the log entry below is written either way.
      util.copySingleFile(srcFile, dstFile, PRODUCT_NUMBER);

      // Log the copying of the file.
      String cpyLogEntry = new MessageFormat(
          res.getString("install.system.copy")).format(
              new Object[] {dstPath});

      // The resource string is used as a MessageFormat pattern whose argument 0 is the destination
      // path.
      iw.logFiner(cpyLogEntry);

      return true;
    }

    @Override
    public void uninstall() {
        String targRoot = util.getDestinationPath();
        util.unRegisterOcxs(targRoot +
                            "toolbox" + File.separator +
                            "gauges" + File.separator +
                            "ocx" + File.separator +
                            "*.ocx");
        super.uninstall();
    }
 }
