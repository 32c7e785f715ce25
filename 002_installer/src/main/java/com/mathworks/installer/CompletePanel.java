/*
 * Builds the installer's final screen as a single shared panel. It shows an image and a success
 * message. Unless only the license manager is being installed, it also shows a start checkbox and
 * sometimes a download checkbox. The checkboxes and the finish button are static, so their state
 * belongs to the class and they get wired into the one instance that getInstance creates. Finish
 * runs processCheckBoxes, which may launch the installed program and open a web page, then updates
 * the installed list and ends the installer through Installer.doneNow. Back returns to the notes
 * panel.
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

/**
 * Create the text panel for the complete screen.
 */

public final class CompletePanel extends InstallerPanel
{

  private static CompletePanel ourInstance;
  private static final MJCheckBox fDownloadCheckBox =
      new MJCheckBox(myRes.getString("download.checkbox"),null,false);
  private static final MJCheckBox fMLCheckBox =
      new MJCheckBox(myRes.getString("start.checkbox"),null,false);

  private static final MJButton finishButton = new MJButton(myRes.getString("button.finish"));

  /**
   * Creates the instance lazily. The method is synchronized so two first calls cannot build two
   * panels, which would add a second listener to the static finish button.
   */
  public synchronized static CompletePanel getInstance() {
    if (null == ourInstance) {
      ourInstance = new CompletePanel();
    }
    return ourInstance;
  }

  private CompletePanel()
  {
    super(myRes.getString("complete"));

    setLayout(new BorderLayout());
    ButtonListener listen = new ButtonListener();
    MJLabel label = createImage();

    MJButton backButton;
    {
      backButton = new MJButton(myRes.getString("button.back"));
      backButton.setActionCommand("back");
      backButton.addActionListener(listen);
      backButton.setName(myRes.getString("complete.back"));
      // The back button is shown only when the notes panel reports a setup step, and it joins the
      // focus order only in that case (see the check near the end).
      backButton.setVisible(NotesPanel.getInstance().needSetup());
    }

    {
      finishButton.setActionCommand("finish");
      finishButton.addActionListener(listen);
      finishButton.setName(myRes.getString("complete.finish"));
    }

    InstallerTextLabel successLabel =
        new InstallerTextLabel(myRes.getString("complete.success"));
    successLabel.setFont(boldFont);
    InstallerTextLabel checkLabel =
        new InstallerTextLabel(myRes.getString("complete.check"));



    fMLCheckBox.setName(myRes.getString("complete.start"));

    getAccessibleContext().setAccessibleName(myRes.getString("complete.accessible"));
    backButton.getAccessibleContext().setAccessibleName(myRes.getString("button.back.accessible"));

    add(layoutButtons(backButton, null, null, finishButton), BorderLayout.SOUTH);


    // With a null layout, every child is placed by the setBounds calls below, and all sizes are
    // scaled through sizeConverter.
    MJPanel center = new MJPanel(null);
    add(center,BorderLayout.CENTER);
    center.add(label);
    center.add(successLabel);

    label.setBounds(
      sizeConverter.getSize(10),
      sizeConverter.getSize(10),
      sizeConverter.getSize(230),
      sizeConverter.getSize(238)     );

    successLabel.setBounds(
      sizeConverter.getSize(250),
      sizeConverter.getSize(10),
      sizeConverter.getSize(375),
      sizeConverter.getSize(17)
    );

    checkLabel.setBounds(
      sizeConverter.getSize(250),
      sizeConverter.getSize(37),

      sizeConverter.getSize(375),
      sizeConverter.getSize(17)
    );

    fMLCheckBox.setBounds(
      sizeConverter.getSize(250),
      sizeConverter.getSize(64),

      sizeConverter.getSize(375),
      sizeConverter.getSize(20)
    );

    fDownloadCheckBox.setBounds(
      sizeConverter.getSize(250),
      sizeConverter.getSize(89),

      sizeConverter.getSize(375),
      sizeConverter.getSize(20)
    );

    focusTraversalPolicy.addComponent(finishButton);

    // For License manager everything above is the same, but we don't
    // ask about startup or downloading.
    displayArray displays = displayArray.getInstance();
    // In a license-manager-only install, checkLabel and both checkboxes are never added. They keep
    // their initial false state, so finish neither launches the program nor opens a page.
    if( displays.onlyLicenseManager()) {
    }
    else {
      center.add(checkLabel);
      center.add(fMLCheckBox);
      focusTraversalPolicy.addComponent(fMLCheckBox);
      // The box is checked by default in interactive runs and unchecked in silent runs, so a
      // silent install does not start the program when it finishes.
      fMLCheckBox.setSelected(util.isInteractive());

      // The download offer appears only for non-demo, non-student, non-update installs where at
      // least one of the new or updated product strings is non-empty.
      if(!licenseUtil.isDemo() && !licenseUtil.isStudent() && !util.getUpdate()
           && (util.getNewProds().length() > 0 || util.getUpdatedProds().length() > 0)) {
        center.add(fDownloadCheckBox);
        focusTraversalPolicy.addComponent(fDownloadCheckBox);
        fDownloadCheckBox.setSelected(util.isInteractive());
      }
    }


    if(backButton.isVisible()) {
      focusTraversalPolicy.addComponent(backButton);
    }
    setDefaults(finishButton,finishButton,myRes.getString("complete.title"));
  }

    void activatePanel()
    {
      InstallerCardPanel.getInstance().selectPanel(this);
    }

    private static boolean isStartMLSelected(){
      return fMLCheckBox.isSelected();
    }
    private static boolean isDownloadSelected(){
      return fDownloadCheckBox.isSelected();
    }
    private static void processCheckBoxes () {
      if(isStartMLSelected()){
        // Start the installed program with the work directory as its
        // working directory
        try {
          // Passing null for the environment makes the process inherit the installer's
          // environment, and the work folder becomes its working directory. Names are appended
          // directly to the destination path, so that path needs a trailing separator.
          Runtime.getRuntime().exec
          (new String(util.getDestinationPath() + "bin\\win32\\MATLAB.exe"),
          (String []) null,
          new File(util.getDestinationPath() + "work"));
        }
        catch (Throwable t) {
          // Any failure, such as a missing executable, is reported in a message box and does not
          // stop the rest of the finish sequence.
          MessageBox.exception(t);
        }
      }
      if(isDownloadSelected()){
        goToURL("http://www.vendor.example/mla"); //This is a hard coded URL
      }
    }

    private final static void doFinishButton () {
      // The checkboxes are acted on before the installed list is written and before the installer
      // is ended.
      processCheckBoxes();
      Installer.getInstalledList().updateFile();
      util.debugLevelZero(myRes.getString("install.end"));
      util.debugLevelZero("##################################################################");
      Installer.doneNow();
    }

    private static final class ButtonListener implements ActionListener
    {
      public final void actionPerformed(ActionEvent event)
      {
        String action = event.getActionCommand();

        if (action.equals("back")){
          NotesPanel.getInstance().activatePanel();
        }
        else if (action.equals("finish")){
          doFinishButton();
        }
      }
    }

  public MJButton getNextButton () {
    return finishButton;
  }
}
