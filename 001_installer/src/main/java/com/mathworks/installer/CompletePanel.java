/*
 * Builds the installer wizard's final page and, when Finish is pressed, carries out the actions
 * the user ticked on it. The page is a single instance, built lazily through a holder class. Its
 * check boxes and Finish button are static, so the layout code runs once and later calls use the
 * same objects. Which check boxes appear depends on whether products were downloaded and on
 * whether anything besides the license manager, or what isMDCESelected reports, was chosen.
 * FinishAction reads the boxes in processCheckBoxes before telling the wizard it is done.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.BrowserControl;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CompletePanel extends InstallerPanel {

    private final static JCheckBox fMLCheckBox = new JCheckBox("",null,false);
    private final static MJMultilineCheckBox deleteCheckBox = new MJMultilineCheckBox("",null,false);

    private static WIButton finishButton;

    // Provides lazy initialisation of CompletePanel
    private static class LazyHolder {
        /**
         * Created on the first getInstance call, so Installer.getInstance() and the product
         * container must be ready by then.
         */
        static final CompletePanel instance = new CompletePanel(Installer.getInstance());
    }

    public static synchronized CompletePanel getInstance() {
        return LazyHolder.instance;
    }

    /**
     * Handles the technicalities resulting from the installation being complete and successful.
     **/
    private CompletePanel(final InstWizard app) {
        super(app, app.getResources().getString("complete"));

        final WIResourceBundle resources = getResources();
        final JLabel image = createImage();
        WIButtonFactory fact = app.getButtonFactory();

        final WIButton backButton = fact.createBackButton(new BackAction());
        // The static field is set here, so getNextButton returns null until the instance has been
        // built.
        finishButton = fact.createFinishButton(new FinishAction());


        // Back is shown only when NotesPanel reports that setup is needed; BackAction returns to
        // that panel.
        backButton.setVisible(NotesPanel.getInstance().needSetup());


        // congratulate user on successful install
        String message = resources.getString("complete.success");
        WILabel mainText = new WILabel(message);
        mainText.setFont(getBoldFont());

        // string for "Start MATLAB check-box"
        String startml= resources.getString("start.checkbox");
        fMLCheckBox.setText(startml);
        String startMLName = resources.getString("complete.start");
        fMLCheckBox.setName(startMLName);

        MessageFormat deleteText = new MessageFormat(resources.getString("delete.checkbox"));
        ProductContainer pCnt = Installer.getProductContainer();
        String filePath = util.getDestinationPath() + "archives";
        // {0} is the download size in megabytes and {1} is the archives folder under the
        // destination path.
        Object[] deleteArgs = new Object[]{Integer.toString(pCnt.getMegabytesToDownload()), filePath};

        deleteCheckBox.getLabel().setText(deleteText.format(deleteArgs));
        String deleteName = resources.getString("complete.delete");
        deleteCheckBox.setName(deleteName);

        // lay out components
        add(layoutButtons(new WIButton[]{backButton}, new WIButton[]{finishButton}), BorderLayout.SOUTH);

        JPanel grid = new JPanel(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();
        final InstallerPanel thisPanel = this;
        thisPanel.add(grid, BorderLayout.CENTER);

        g.anchor = GridBagConstraints.NORTHWEST;
        // The image spans four rows in column 0, and the text and check boxes stack in column 1 to
        // its right.
        g.gridheight = 4;
        g.insets = new Insets(10, 10, 0, 10);  //top,left,bot,right
        grid.add(image, g);

        // set up main message
        g.fill = GridBagConstraints.HORIZONTAL;
        g.insets = new Insets(10, 0, 0, 10); //top,left,bot,right
        g.gridheight = 1;
        g.gridx = 1;
        g.weightx = 1.0;

        thisPanel.add(grid, BorderLayout.CENTER);
        grid.add(mainText, g);

        g.gridy = 1;

        // The start check box is ticked by default only for interactive runs.
        boolean needLine = app.isInteractive();


        Component[] order;

        if (pCnt.isDownloadingProducts()) {
            //startMATLAB-checkbox
            if (!pCnt.onlyLicenseManagerSelected()&& !pCnt.isMDCESelected()){
                grid.add(fMLCheckBox, g);
                fMLCheckBox.setSelected(needLine);
            }

            // delete archive-checkbox

            g.gridy = 3;
            // Giving the last row all of the vertical weight pushes the rows above it to the top
            // of the panel.
            g.weighty = 1.0;
            grid.add(deleteCheckBox, g);
            order = new Component[]{finishButton,fMLCheckBox,deleteCheckBox,backButton};
        } else {
            if (!pCnt.onlyLicenseManagerSelected() && !pCnt.isMDCESelected() ){
                g.gridy = 2;
                g.weighty = 1.0;
                grid.add(fMLCheckBox, g);
                fMLCheckBox.setSelected(needLine);
                order = new Component[]{finishButton,fMLCheckBox,backButton};
            } else {
                // add blank panel
                g.weighty = 1.0;
                // When no check box is shown, an empty panel takes the extra vertical space so the
                // message stays at the top.
                grid.add(new JPanel(),g);
                order = new Component[]{finishButton,backButton};
            }
        }

        // Sets the focus order, starting from the Finish button.
        setFocusOrder(order);

        String title = resources.getString("complete.title");
        setDefaults(finishButton, finishButton, title);

    }




    /**
     * @see InstallerPanel#activatePanel()
     */
    @Override
    public void activatePanel() {
        InstWizard app = getApp();
        app.getAccessibleContext().setAccessibleName(getResources().getString("complete.accessible"));
        app.getCardPanel().selectPanel(this);
    }

    /**
     * accessor to the check box used to indicate whether to try to start MATLAB
     **/
    private static boolean isStartMLSelected() {
        // Reads the static box, so it reflects whatever the user set on the single panel instance.
        return fMLCheckBox.isSelected();
    }

    /**
     * the download option is disabled, so this always returns false
     **/
    private static boolean isDownloadSelected() {
        return false;
    }

    /**
     * inspects the state of the check boxes and acts accordingly
     **/
    private void processCheckBoxes() {
        if (isStartMLSelected()) {
            try {
                String scriptName = util.getDestinationPath() + "bin" + File.separator + "matlab.bat";
                String[] initArg = new String[]{scriptName, "-sd", "$documents\\MATLAB"};
                // Starts the installed launch script with the same -sd arguments the shortcuts
                // use. A failure is reported without stopping the finish.
                Runtime.getRuntime().exec(initArg);
            } catch (Throwable error) {
                getApp().exception(error, false);
            }
        }
        if (isDownloadSelected()) {
            new BrowserControl(getApp()).displayURL("http://www.vendor.example/mla");
        }
        // The archives are deleted only when the user ticks this box; it is placed on the page
        // only when products were downloaded.
        if (((JCheckBox) deleteCheckBox.getCheckBox()).isSelected()) {
            Installer.getComponentContainer().deleteTempArchives();

        }
    }

    private class FinishAction
            extends AbstractAction {
        /**
         * The check-box actions run first, then the end of the install is written to the debug
         * log, and only then is getApp().done() called.
         */
        public void actionPerformed(ActionEvent event) {
            processCheckBoxes();
            util.debugLevelZero(getResources().getString("install.end"));
            util.debugLevelZero("##################################################################");
            getApp().done();
        }
    }

    public WIButton getNextButton() {
        return finishButton;
    }

    private class BackAction
            extends AbstractAction {
        public void actionPerformed(ActionEvent event) {
            NotesPanel.getInstance().activatePanel();
        }
    }

}
