package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Note that this class DOES NOT extend MJFrame
 */
final class CDPathDialog extends MJOptionPane
{
  //grab an instance of the resource file
  private static final ResourceBundle myRes = Installer.getResources();
  /**
   * Stays -1 until a button is pressed: OK sets JOptionPane.YES_OPTION and Skip sets 96.
   */
  private int reply = -1;
  private final MJDialog dialog;
  private final MJFrame parent;
  private final MJButton okButton;

  private int height = InstallerFont.getSize(193);
  private int width  = InstallerFont.getSize(446);

  /**
   * Static fields are shared by every dialog; the constructor overwrites all three each time.
   */
  private static final MJTextField theTextField = new MJTextField();
  private static displayItem[] items = null;
  /**
   * Chooses the message: the first dialog asks for a path, and later ones report the archives were
   * not found.
   */
  private static boolean beenShown = false;
  

  /**
   * Blocks until OK or Skip disposes the modal dialog, so getReply is meaningful once this
   * returns.
   */
  CDPathDialog (displayItem itemArray[]) {
    final String title;
    final String message;
    title = myRes.getString("nextcd.title");
    if(beenShown == false) {
      message = myRes.getString("cdpath.text");
    }
    else {
      message = myRes.getString("cdnotfound2.text");
    }

    CDPathDialog.items = itemArray;
    MJPanel contentPanel;
    MJPanel fieldPanel;
    MJPanel buttonPanel;

    if(util.isUninstaller()) {
      parent = Uninstaller.getInstance().fDialog;
    }
    else {  
      parent = Installer.fDialog;
    }

    // Note we always MAKE this dialog MODAL
    dialog = new MJDialog(parent, title, true);
    dialog.setName(title);

    contentPanel = new MJPanel(new BorderLayout());
    fieldPanel = new MJPanel(new GridBagLayout());
    buttonPanel = new MJPanel(new GridBagLayout());

    contentPanel.add(fieldPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Packing first makes the dialog displayable, so getInsets reports the real border sizes.
    dialog.pack();

    // Now I know how big the dialog is - so I can position and size it.
    Insets insets = dialog.getInsets();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    width = width + insets.left + insets.right;
    height = height + insets.top - 23 + insets.bottom;
    // For example, with width 460 on a 1280 wide screen, x = (1280 - 460) / 2 = 410; dividing the
    // height by 3 places the dialog above the vertical center.
    int x = (screenSize.width - width) / 2;
    int y = (screenSize.height - height) / 3;
    dialog.setSize(width, height);
    dialog.setLocation(x,y);

    // Make the preferred size for the InnerPanel
    contentPanel.setPreferredSize(new Dimension(
      width  - insets.left - insets.right - (2*5),
      height - insets.top  - insets.bottom- (2*5)));
      // The content fills the inner area less a 5 pixel margin per side; the scroll pane lets
      // larger content scroll.
      MJScrollPane scrollPane = new MJScrollPane(contentPanel);
      scrollPane.setBorder(null);
      dialog.getContentPane().add(scrollPane);
      ButtonListener listener = new ButtonListener();

      // THE OK BUTTON  --  CONSTRUCT AND ACTION LISTENER
      okButton = new MJButton(myRes.getString("button.ok"));
      okButton.setName(myRes.getString("button.ok"));
      okButton.setActionCommand("ok");
      okButton.addActionListener(listener);

      // THE SKIP BUTTON  --  CONSTRUCT AND ACTION LISTENER
      final MJButton skipButton = new MJButton(myRes.getString("button.skip2"));
      skipButton.setName(myRes.getString("button.skip2"));
      skipButton.setActionCommand("skip");
      skipButton.addActionListener(listener);

      // THE BROWSE BUTTON  --  CONSTRUCT AND ACTION LISTENER
      final MJButton browseButton = new MJButton(myRes.getString("button.browse"));
      browseButton.setName(myRes.getString("button.browse"));
      browseButton.setActionCommand("browse");
      browseButton.addActionListener(listener);

      final InstallerTextLabel label =
      new InstallerTextLabel(message);

      String lastPath = util.getCDPath(2);
      // Null or empty means no earlier path, so the parent folder of the current source path is
      // offered.
      if(lastPath==null || lastPath.equals("")) {
        lastPath = new File(util.getSourcePath()).getParent();
      }
      
      theTextField.setText(lastPath);
      // The caret goes to the end so the tail of a long path stays visible.
      theTextField.setCaretPosition(theTextField.getText().length());
      theTextField.setMargin(InstallerPanel.TEXTFIELD_INSETS);

      MessageBox.addButtons(new MJButton[] {okButton, skipButton}, buttonPanel);

      GridBagConstraints constraints = new GridBagConstraints();

      // Label Components
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridheight = 1;
      constraints.gridwidth = 2;
      constraints.weightx = 0;
      constraints.weighty = 0;
      constraints.anchor = GridBagConstraints.CENTER;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.insets = new Insets(InstallerPanel.SPACE,
      InstallerPanel.SPACE,
      InstallerPanel.SPACE,
      InstallerPanel.SPACE);
      fieldPanel.add(label, constraints);

      constraints.gridy = 1;
      constraints.gridwidth = 1;
      constraints.weightx = 1;

      fieldPanel.add(theTextField, constraints);

      constraints.gridx = 1;
      constraints.weightx = 0;
      constraints.insets = new Insets(InstallerPanel.SPACE,
      0,
      InstallerPanel.SPACE,
      InstallerPanel.SPACE);
      fieldPanel.add(browseButton, constraints);
      final InstallerFocus focusTraversalPolicy = new InstallerFocus();
      contentPanel.setFocusTraversalPolicy(focusTraversalPolicy);
      contentPanel.setFocusCycleRoot(true);

      focusTraversalPolicy.setComponentAfter(theTextField, browseButton);
      focusTraversalPolicy.setComponentAfter(okButton, skipButton);

      // Which component gets the initial focus.
      dialog.setFocusTarget(theTextField);
      // A quick ENTER also has the same effect.
      dialog.getRootPane().setDefaultButton(okButton);

      // the modality is needed so we actually stop until this
      // is taken care of.
      dialog.setModal(true);

      // The title-bar close is ignored, so only OK, Skip or the silent timer ends the dialog.
      dialog.setDefaultCloseOperation( javax.swing.JDialog.DO_NOTHING_ON_CLOSE );
      // this is just for debugging.
      util.debugLevelZero(message);
    if(!util.isInteractive()){
      // In silent mode the OK button is pressed automatically after a timeout
      Timer timer = new Timer(silent.TIME_OUT, new CloseListener());
      timer.setRepeats(false);
      timer.start();
    }
    // Set before show because show blocks until the dialog is disposed.
    beenShown = true;      
    dialog.show();
  }

  /**
   * <code>pathIsValid</code> tests to see if each element of the
   * displayItems array can find an archive on disk.
   *
   * @return a <code>boolean</code> value indicating that each archive
   * could be found.
   */
  static boolean pathIsValid () {
    boolean isValid = true;
    // Iterate through the array to get all of the items that you need
    for (int i = 0; i < items.length && items[i] != null; ++i) {
      File res = items[i].getArchiveFile();
      if(res == null || ! res.isFile()) {
        isValid = false;
        break;
      }
    }
    return isValid;
  }

  private final class CloseListener implements ActionListener
  {	
  	public void actionPerformed(ActionEvent event)
  	{
  			okButton.doClick();
  	}
  }

  int getReply() {
    return reply;
  }


  private final class ButtonListener implements ActionListener
  {
    public final void actionPerformed(ActionEvent event)
    {
      String action = event.getActionCommand();

      if (action.equals("ok"))
      {
        reply = JOptionPane.YES_OPTION;
        String newPath = theTextField.getText();
        // For example, "/mnt/cd" becomes "/mnt/cd/", so the archive path below joins without a
        // missing separator.
        if (!newPath.endsWith(File.separator)) {
          // need to make sure that path ends with a slash
          newPath = newPath.concat(File.separator);
        }
        // The old paths are kept so a path without the archives leaves the settings unchanged.
        // reply is still YES_OPTION then, so callers must check pathIsValid themselves.
        String oldPath  = util.getSourcePath();
        String oldArchive = util.getArchivePath();
        util.setSourcePath(newPath);
        util.setArchivePath(newPath.concat("archives//"));
        // Restore the previous paths if the archives are not found there
        if(!pathIsValid()){
          util.setSourcePath(oldPath);
          util.setArchivePath(oldArchive);
        }
        dialog.dispose();
      }
      else if (action.equals("skip"))
      {
        // 96 lies outside the JOptionPane result values (-1 to 2), so Skip cannot be taken for
        // another answer.
        reply = 96; //SKIP
        dialog.dispose();
      }
      else if(action.equals("browse"))
      {
        // Browsing starts at the parent of the current source path, not at the text typed in the
        // field.
        final JFileChooser chooser = new JFileChooser(new File(util.getSourcePath()).getParent());
        chooser.setDialogTitle(myRes.getString("product.browse.title"));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showDialog(dialog,myRes.getString("product.browse.button"))
          ==JFileChooser.APPROVE_OPTION)
        {
          // Only the field changes here; the source and archive paths change only when OK is
          // pressed.
          theTextField.setText((chooser.getSelectedFile()).getAbsolutePath());
        }
      }
    }
  }
}
