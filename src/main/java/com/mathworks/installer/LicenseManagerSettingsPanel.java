/*
 * Read-only grid for the service settings dialog: an intro text across both columns, then four
 * rows, each pairing a non-wrapping label in column 0 with its value in column 1, for the service
 * name, lmgrd command line, license file and log file.
 */
package com.mathworks.installer;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.SwingComponentFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class LicenseManagerSettingsPanel extends JPanel {
    public LicenseManagerSettingsPanel(final SwingComponentFactory swingFactory,
            final InstUtilResourceBundle res,
            final String serviceName,
            final String lmgrdCmdLine,
            final String licFile,
            final String flexLogFile) {
        super(new GridBagLayout());

        final JTextComponent text = swingFactory.createLabel(res.getString("service.dialog.text"));

        final JTextComponent serviceLabel = swingFactory.createLabelNonWrapping(res.getString("service.install.service"));
        final JTextComponent lmgrdLabel = swingFactory.createLabelNonWrapping(res.getString("service.install.lmgrd"));
        final JTextComponent MWLicenseFileLabel = swingFactory.createLabelNonWrapping(res.getString("service.install.file"));
        final JTextComponent MWLogFileLabel = swingFactory.createLabelNonWrapping(res.getString("service.install.log"));

        final JTextComponent serviceText = swingFactory.createLabelNonWrapping(serviceName);
        final JTextComponent lmgrdText = swingFactory.createLabelNonWrapping(lmgrdCmdLine);
        final JTextComponent licenseFileText = swingFactory.createLabelNonWrapping(licFile);
        final JTextComponent logFileText = swingFactory.createLabelNonWrapping(flexLogFile);

        final GridBagConstraints gbc = new GridBagConstraints();

        // The intro spans both columns and fills its cell, with a 5 pixel gap below it.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(text, gbc);

        // gridx is still RELATIVE here, and row 1 is empty, so the first label lands in column 0.
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        // Labels get 5 pixels on the right and values 5 on the left, giving 10 pixels between
        // columns, with 5 above and below each row.
        gbc.insets = new Insets(5, 0, 5, 5);
        add(serviceLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        add(serviceText, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(5, 0, 5, 5);
        add(lmgrdLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        add(lmgrdText, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.insets = new Insets(5, 0, 5, 5);
        add(MWLicenseFileLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        add(licenseFileText, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        // The last row drops its bottom inset so no gap is left below the grid.
        gbc.insets = new Insets(5, 0, 0, 5);
        add(MWLogFileLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 0, 0);
        add(logFileText, gbc);
    }
}
