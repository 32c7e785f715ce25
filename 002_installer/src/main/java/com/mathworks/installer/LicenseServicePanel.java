/*
 * Builds the singleton wizard page where the user chooses whether to install the license manager
 * as a service, and routes its buttons to the neighbouring panels. The constructor lays out
 * fixed-position controls and shows the service name and the lmgrd, license and log paths under
 * the flex directory. One shared listener dispatches on action commands. The radio buttons write
 * the choice to licenseUtil, and Next moves to the options or confirmation panel.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;

// === License Service Panel ===

public final class LicenseServicePanel extends InstallerPanel
{
    private static LicenseServicePanel ourInstance;
    /**
     * Created once when the class loads and shared with getNextButton, so the constructor wires
     * this button instead of making a new one; the singleton keeps that wiring to one listener.
     */
    private static final MJButton nextButton = new MJButton(myRes.getString("button.next"));

    /**
     * Synchronized lazy creation: the first caller builds the panel and every later caller gets
     * that same object.
     */
    public static synchronized LicenseServicePanel getInstance()
    {
        if (LicenseServicePanel.ourInstance == null)
            LicenseServicePanel.ourInstance = new LicenseServicePanel();
        return LicenseServicePanel.ourInstance;
    }

    private LicenseServicePanel()
    {
        super(myRes.getString("service"));
        setLayout(new BorderLayout());

        // One listener serves every control here, telling them apart by the action command each
        // one sets.
        ButtonListener buttonListener = new ButtonListener();

        MJLabel image = createImage();

        MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(buttonListener);
        backButton.setName(myRes.getString("service.back"));

        nextButton.setActionCommand("next");
        nextButton.addActionListener(buttonListener);
        nextButton.setName(myRes.getString("service.next"));

        MJButton cancelButton = new MJButton(myRes.getString("button.cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(buttonListener);
        cancelButton.setName(myRes.getString("service.cancel"));

        MJButton helpButton = new MJButton(myRes.getString("button.help"));
        helpButton.setActionCommand("help");
        helpButton.addActionListener(buttonListener);
        helpButton.setName(myRes.getString("service.help"));

        final MJRadioButton installLabel = new MJRadioButton(myRes.getString("service.install.label"));
        installLabel.setName(myRes.getString("service.install.label"));
        installLabel.setActionCommand("install");
        installLabel.addActionListener(buttonListener);
        installLabel.setFont(InstallerPanel.boldFont);
        // Preselected only when the install is not interactive and licenseUtil's install flag is
        // already set; otherwise the "not install" button below keeps its initial selection.
        installLabel.setSelected((!util.isInteractive()) && licenseUtil.getInstallLmFlag());

        // Created with empty text and already selected; its visible caption is the separate bold
        // label built next.
        final MJRadioButton notInstallLabel = new MJRadioButton("", true);
        notInstallLabel.setName(myRes.getString("service.notinstall.label"));
        notInstallLabel.setActionCommand("notinstall");
        notInstallLabel.addActionListener(buttonListener);

        InstallerTextLabel notInstallLabel2 = new InstallerTextLabel(myRes.getString("service.notinstall.label"));
        notInstallLabel2.setFont(InstallerPanel.boldFont);
        
        addButtonTextComponentListeners(notInstallLabel, notInstallLabel2, false);

        // Adding installLabel first matters: a Swing ButtonGroup deselects a newly added button
        // when it already holds a selection, so if installLabel was preselected, notInstallLabel's
        // initial true is cleared, and otherwise notInstallLabel stays the chosen option.
        ButtonGroup installOptions = new ButtonGroup();
        installOptions.add(installLabel);
        installOptions.add(notInstallLabel);

        // The flex path is joined straight onto file names such as "lmgrd.exe", so it has to end
        // with a path separator.
        final String installDirectory = util.getFlexPath();

        InstallerTextLabel installText = new InstallerTextLabel(myRes.getString("service.install.text") + "\n" +
                "      " + myRes.getString("service.install.service") + "  " + licenseUtil.getServiceName() + "\n" +
                "      " + myRes.getString("service.install.lmgrd") + "  " + installDirectory + "lmgrd.exe\n" +
                "      " + myRes.getString("service.install.file") + "  " + installDirectory + "license.dat\n" +
                "      " + myRes.getString("service.install.log") + "  " + installDirectory + "lmlog.txt");

        InstallerTextLabel notInstallText = new InstallerTextLabel(myRes.getString("service.notinstall.text"));

        getAccessibleContext().setAccessibleName(myRes.getString("service.accessible"));
        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));
        nextButton.getAccessibleContext().setAccessibleName(myRes.getString("button.next.accessible"));
        installLabel.getAccessibleContext().setAccessibleName(installLabel.getText() + installText.getText());
        // notInstallLabel's own text is empty, so its accessible name comes from notInstallText
        // alone.
        notInstallLabel.getAccessibleContext().setAccessibleName(notInstallLabel.getText() + notInstallText.getText());

        add(layoutButtons(backButton, LicenseServicePanel.nextButton, cancelButton, helpButton), BorderLayout.SOUTH);
        // With a null layout nothing is placed automatically, so every child added below needs the
        // setBounds calls that follow.
        MJPanel center = new MJPanel(null);
        add(center, BorderLayout.CENTER);

        center.add(image);
        center.add(installLabel);
        center.add(installText);
        center.add(notInstallLabel);
        center.add(notInstallLabel2);
        center.add(notInstallText);

        image.setBounds(InstallerPanel.sizeConverter.getSize(10), InstallerPanel.sizeConverter.getSize(10),
                InstallerPanel.sizeConverter.getSize(230), InstallerPanel.sizeConverter.getSize(238));

        installLabel.setBounds(InstallerPanel.sizeConverter.getSize(250), InstallerPanel.sizeConverter.getSize(10),
                InstallerPanel.sizeConverter.getSize(375), InstallerPanel.sizeConverter.getSize(17));
        installText.setBounds(InstallerPanel.sizeConverter.getSize(268), InstallerPanel.sizeConverter.getSize(27),
                InstallerPanel.sizeConverter.getSize(357), InstallerPanel.sizeConverter.getSize(150));

        // Its width of 20, and the matching +20 offset for notInstallLabel2, are raw pixels not
        // passed through sizeConverter, so the caption sits just right of the radio button.
        notInstallLabel.setBounds(InstallerPanel.sizeConverter.getSize(250), InstallerPanel.sizeConverter.getSize(180),
                20, InstallerPanel.sizeConverter.getSize(17));
        
        int heightIncrease = 0;
        
        // For Japanese text the caption gets 14 more units of height and the description below
        // moves down as much, e.g. height getSize(34) and top getSize(211) instead of getSize(20)
        // and getSize(197).
        if(isJapanese())
            heightIncrease = 14;

        notInstallLabel2.setBounds(InstallerPanel.sizeConverter.getSize(250) + 20, InstallerPanel.sizeConverter.getSize(179),
                InstallerPanel.sizeConverter.getSize(353), InstallerPanel.sizeConverter.getSize(20 + heightIncrease));
        notInstallText.setBounds(InstallerPanel.sizeConverter.getSize(268), InstallerPanel.sizeConverter.getSize(197 + heightIncrease),
                InstallerPanel.sizeConverter.getSize(357), InstallerPanel.sizeConverter.getSize(50));
        
        // Focus order: Next goes to Cancel, Help to the install option, and the "not install"
        // option back to Back, which closes a loop over the page.
        focusTraversalPolicy.setComponentAfter(LicenseServicePanel.nextButton, cancelButton);
        focusTraversalPolicy.setComponentAfter(helpButton, installLabel);
        focusTraversalPolicy.setComponentAfter(notInstallLabel, backButton);
        setDefaults(LicenseServicePanel.nextButton,LicenseServicePanel.nextButton, myRes.getString("service.title"));

    }

    final void activatePanel()
    {
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    private static final class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent actionEvent)
        {
            String actionCommand = actionEvent.getActionCommand();

            // Any unknown command falls through all branches and does nothing.
            if (actionCommand.equals("cancel"))
                Installer.doQuit();
            else if (actionCommand.equals("help"))
                goToURL(util.getSourcePath() + myRes.getString("help.service.conc"));
            else if (actionCommand.equals("back"))
                ProductSelectionPanel.getInstance().activatePanel();
            else if (actionCommand.equals("next"))
            {
                // Installs that hold only the license manager skip the options panel and go
                // straight to confirmation.
                if (!displayArray.getInstance().onlyLicenseManager())
                    OptionsPanel.getInstance().activatePanel();
                else
                    ConfirmationPanel.getInstance().activatePanel();
                // Runs after either panel is activated, on every Next press.
                Installer.doSilentInstall();
            }
            else if (actionCommand.equals("install"))
                licenseUtil.setInstallLmFlag(true);
            else if (actionCommand.equals("notinstall"))
                licenseUtil.setInstallLmFlag(false);
        }
    }

    /**
     * Returns the shared static button, the same object for every call.
     */
    public MJButton getNextButton()
    {
        return nextButton;
    }
}
