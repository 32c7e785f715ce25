/*
 * Stand-in for the maker's com.mathworks.instwiz.WILicenseFileChooser (not served by any registry):
 * a file chooser for picking a licence file (*.lic, *.dat, *.txt, or any file), opening in a given folder,
 * with its title and approve-button text from the wizard's resources
 * ("licensefile.browse.title", "licensefile.browse.button").
 */
package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class WILicenseFileChooser extends JFileChooser
{
    public WILicenseFileChooser(InstWizardIntf app, String directory)
    {
        super(directory == null ? null : new File(directory));
        InstUtilResourceBundle resources = app.getResources();
        setDialogTitle(resources.getString("licensefile.browse.title"));
        setApproveButtonText(resources.getString("licensefile.browse.button"));
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        FileNameExtensionFilter licenseFiles = new FileNameExtensionFilter("*.lic, *.dat, *.txt", "lic", "dat", "txt");
        addChoosableFileFilter(licenseFiles);
        setFileFilter(licenseFiles);
    }
}
