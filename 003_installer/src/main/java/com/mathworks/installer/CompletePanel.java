/*
 * Builds the final installer page, shared as one lazily created instance, which reports success
 * and offers to start the installed program and to open a download page. Which check boxes appear
 * depends on what was installed, the license type and whether this run is an update; they start
 * selected only in interactive runs. Finish acts on the check boxes, waits until the installed
 * list stops writing, logs the end of the install and calls Installer.doneNow; Back returns to the
 * notes panel and is shown only when that panel needs setup.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public final class CompletePanel extends InstallerPanel {
    /**
     * These controls are static, so the static listener and helpers reach the same components that
     * the single panel instance displays.
     */
    private static final MJCheckBox fDownloadCheckBox =
            new MJCheckBox(myRes.getString("download.checkbox"), null, false);
    private static final MJCheckBox fMLCheckBox =
            new MJCheckBox(myRes.getString("start.checkbox"), null, false);
    private static final MJButton finishButton = new MJButton(myRes.getString("button.finish"));

    private static CompletePanel ourInstance;

    /**
     * Synchronized so concurrent first calls create only one panel.
     */
    public synchronized static CompletePanel getInstance() {
        if (ourInstance == null)
            ourInstance = new CompletePanel();
        return ourInstance;
    }

    private CompletePanel() {
        super(myRes.getString("complete"));
        setLayout(new BorderLayout());

        final ButtonListener buttonListener = new ButtonListener();

        final MJLabel theImage = createImage();
        final MJButton backButton = new MJButton(myRes.getString("button.back"));
        backButton.setActionCommand("back");
        backButton.addActionListener(buttonListener);
        backButton.setName(myRes.getString("complete.back"));
        // The notes panel is instantiated before its needSetup result decides whether Back is
        // shown.
        NotesPanel.getInstance();
        backButton.setVisible(NotesPanel.needSetup());

        finishButton.setActionCommand("finish");
        finishButton.addActionListener(buttonListener);
        finishButton.setName(myRes.getString("complete.finish"));

        final InstallerTextLabel successLabel = new InstallerTextLabel(myRes.getString("complete.success"));
        successLabel.setFont(boldFont);
        final InstallerTextLabel startMLLabel = new InstallerTextLabel(myRes.getString("complete.check"));

        fMLCheckBox.setName(myRes.getString("complete.start"));

        backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));

        /**************************************************************************************************************
         * buttons
         **************************************************************************************************************/

        add(layoutButtons(backButton, null, null, finishButton), BorderLayout.SOUTH);

        /**************************************************************************************************************
         * center panel
         **************************************************************************************************************/

        final MJPanel center = new MJPanel(null);
        add(center, BorderLayout.CENTER);

        center.add(theImage);
        center.add(successLabel);
        theImage.setBounds(sizeConverter.getSize(10), sizeConverter.getSize(10), sizeConverter.getSize(230), sizeConverter.getSize(238));
        successLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(10), sizeConverter.getSize(375), sizeConverter.getSize(17));

        /**************************************************************************************************************
         * check boxes
         **************************************************************************************************************/
        startMLLabel.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(37), sizeConverter.getSize(375), sizeConverter.getSize(17));
        fMLCheckBox.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(64), sizeConverter.getSize(375), sizeConverter.getSize(20));
        fDownloadCheckBox.setBounds(sizeConverter.getSize(250), sizeConverter.getSize(89), sizeConverter.getSize(375), sizeConverter.getSize(20));

        focusTraversalPolicy.addComponent(finishButton);

        /**************************************************************************************************************
         * add stuff depending on what's installed
         **************************************************************************************************************/
        displayArray displayarray = displayArray.getInstance();
        // Both check boxes are left out when only the license manager was installed; the download
        // box also needs a non-demo, non-student, non-update install with new or updated products
        // listed.
        if(!displayarray.onlyLicenseManager()) {
            center.add(startMLLabel);
            center.add(fMLCheckBox);
            focusTraversalPolicy.addComponent(fMLCheckBox);
            // Preselected only in interactive runs, so silent runs launch nothing and open no page
            // unless the selection is changed.
            fMLCheckBox.setSelected(util.isInteractive()?true:false);
            if(!licenseUtil.isDemo() && !licenseUtil.isStudent() && !util.getUpdate()) {
                if(util.getNewProds().length() > 0 || util.getUpdatedProds().length() > 0) {
                    center.add(fDownloadCheckBox);
                    focusTraversalPolicy.addComponent(fDownloadCheckBox);
                    fDownloadCheckBox.setSelected(util.isInteractive()?true:false);
                }
            }
        }
        // Back joins the focus order only when shown, after the finish button and any check boxes.
        if (backButton.isVisible()){
            focusTraversalPolicy.addComponent(backButton);
        }

        // keep this call last
        setDefaults(finishButton, finishButton, myRes.getString("complete.title"));
    }

    void activatePanel() {
        fDialog.getAccessibleContext().setAccessibleName(myRes.getString("complete.accessible"));
        InstallerCardPanel.getInstance().selectPanel(this);
    }

    private static boolean isStartMLSelected() {
        return fMLCheckBox.isSelected();
    }

    private static boolean isDownloadSelected() {
        return fDownloadCheckBox.isSelected();
    }

    /**
     * perform the appropriate action after a button has been pressed
     */
    private final static class ButtonListener implements ActionListener {
        public final void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();
            if(action.equals("back")) {
                NotesPanel.getInstance().activatePanel();
            } else if(action.equals("finish")) {
                doFinishButton();
            }
        }
    }

    /**
     * Launches the installed executable under bin\win32 of the destination path, with its work
     * folder as the working directory; any failure, such as a missing file, is reported through
     * MessageBox.exception. A selected download box then opens the download page.
     */
    private static void processCheckBoxes() {
        if(isStartMLSelected()) {
            try {
                String mlPath = new String(util.getDestinationPath() + "bin\\win32\\MATLAB.exe");
                String[] pathCommand = {mlPath};
                String myWork = new String(util.getDestinationPath() + "work");
                Runtime.getRuntime().exec(pathCommand, null, new File(myWork));
            } catch(Throwable t) {
                MessageBox.exception(t);
            }
        }
        if(isDownloadSelected()) {
            goToURL("http://www.vendor.example/mla");
        }
    }

    private static void doFinishButton() {
        processCheckBoxes();

        // Polls every 100 ms so the installed list is fully written before the installer finishes.
        while (Installer.getInstalledList().isWriting()){
            try{
                Thread.sleep(100);
            } catch (Exception e){}
        }

        util.debugLevelZero(myRes.getString("install.end"));
        util.debugLevelZero("##################################################################");
        Installer.doneNow();
    }
    
    /**
     * Exposes the finish button as this page's forward button.
     */
    public MJButton getNextButton(){
        return finishButton;
    }
}
