/*
 * Asks the user, in a modal dialog, for the folder that holds the next installation disc, and
 * records the answer in reply: -1 while unanswered, 0 after OK, 96 after Skip. The constructor
 * builds and sizes the dialog, then blocks, either inside the modal show or by polling reply, so
 * callers read getReply once construction returns. OK points the source and archive paths at the
 * entered folder and keeps them only if pathIsValid finds every listed archive file. In
 * non-interactive runs a one-shot timer answers through CloseListener, which drives the same
 * ButtonListener methods as the buttons.
 */
package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.Timer;
import javax.swing.WindowConstants;

final class CDPathDialog extends MJOptionPane {
    private static final ResourceBundle myRes = Installer.getResources();
    /**
     * Shared between the constructor's wait loop and the listeners; any value other than -1 ends
     * the wait when the dialog is not shown.
     */
    private int reply = -1;
    private final MJDialog dialog;
    private final MJButton okButton, skipButton;
    private final MJTextField theTextField;
    /**
     * Archive entries to verify; the array is read up to its first null element, which ends the
     * list.
     */
    private final displayItem[] items;
    // true if the CD path was not found; decides whether to skip or accept when running non-interactively
    private boolean isError = false;

    /**
     * Created at field initialization so CloseListener can call doOkButton and doSkipButton
     * without a button press.
     */
    private final ButtonListener buttonListener = new ButtonListener();

    CDPathDialog(final displayItem[] items, int cdNumber, boolean isError) {
        final ResourceBundle myRes = CDPathDialog.myRes;
        this.isError = isError;
        final String title = myRes.getString("nextcd.title");
        Object[] args = {new Integer(cdNumber)};
        final String text;
        // The error wording replaces the prompt when an earlier attempt did not find the disc;
        // both formats receive the disc number as argument 0.
        if (!isError){
            text = new MessageFormat(myRes.getString("cdpath.text")).format(args);
        }
        else{
            text = new MessageFormat(myRes.getString("pathnotfound.text")).format(args);
        }

        this.items = items;

        dialog = new MJDialog(Installer.fDialog, title,true);
        dialog.setName(title);

        MJPanel content = new MJPanel(new BorderLayout());
        MJPanel top = new MJPanel(new GridBagLayout());
        MJPanel bottom = new MJPanel(new GridBagLayout());

        content.add(top, BorderLayout.NORTH);
        content.add(bottom, BorderLayout.SOUTH);

        // Packing makes the dialog displayable so getInsets returns real border sizes, which the
        // width and height sums below depend on.
        dialog.pack();
        Insets dt = dialog.getInsets();

        okButton = new MJButton(myRes.getString("button.ok"));
        okButton.setName(okButton.getText());
        okButton.setActionCommand("ok");
        okButton.addActionListener(buttonListener);

        skipButton = new MJButton(myRes.getString("button.skip"));
        skipButton.setName(skipButton.getText());
        skipButton.setActionCommand("skip");
        skipButton.addActionListener(buttonListener);

        MJButton browseButton = new MJButton(myRes.getString("button.browse"));
        browseButton.setName(browseButton.getText());
        browseButton.setActionCommand("browse");
        browseButton.addActionListener(buttonListener);
        browseButton.getAccessibleContext().setAccessibleName(myRes.getString("button.browse.accessible.cd"));

        final InstallerTextLabel theLabel = new InstallerTextLabel(text);

        /* Set theTextField to the current CD path */
        String path = util.getCDPath(cdNumber);
        // When no path is stored for this disc, the field starts at the parent of the source path,
        // e.g. a source path of D:\inst\disc1 gives D:\inst.
        if (path == null || path.length() == 0){
            /* use the sourcepath for the default */
            File sourcePath = new File(util.getSourcePath());
            path = sourcePath.getParent();
        }
        
        theTextField = new MJTextField();
        theTextField.setText(path);
        // Putting the caret at the end keeps the tail of a long path in view.
        theTextField.setCaretPosition(theTextField.getText().length());
        theTextField.setMargin(InstallerPanel.TEXTFIELD_INSETS);

        MessageBox.addButtons(new MJButton[]{okButton, skipButton}, bottom);

        /**************************************************************************************************************
         * constraints
         **************************************************************************************************************/

        GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds the message label across both columns; row 1 holds the text field, which
        // takes all extra width, and the browse button to its right.
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(InstallerPanel.SPACE,
                InstallerPanel.SPACE,
                InstallerPanel.SPACE,
                InstallerPanel.SPACE);

        top.add(theLabel, c);

        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.insets = new Insets(0,
                InstallerPanel.SPACE,
                0,
                InstallerPanel.SPACE);
        top.add(theTextField, c);

        c.gridx = 1;
        c.weightx = 0.0;
        c.insets = new Insets(0,
                0,
                0,
                InstallerPanel.SPACE);
        top.add(browseButton, c);

        /**************************************************************************************************************
         * focus
         **************************************************************************************************************/

        final InstallerFocus focus = new InstallerFocus();
        content.setFocusTraversalPolicy(focus);
        content.setFocusCycleRoot(true);

        // Tabbing runs from the text field to Browse and from OK to Skip; the default button lets
        // Enter act as OK.
        focus.setComponentAfter(theTextField, browseButton);
        focus.setComponentAfter(okButton, skipButton);

        dialog.setFocusTarget(theTextField);
        dialog.getRootPane().setDefaultButton(okButton);

        /**************************************************************************************************************
         * size & position
         **************************************************************************************************************/

        dialog.setModal(true);
        // Closing from the window frame does nothing, so reply is only set by OK, Skip or the
        // timer.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is a scaled 446 units plus the border insets; the label gets that width less a
        // scaled 20 units and the insets.
        final int w = dt.left + InstallerFont.getSize(446) + dt.right;
        final String[] lines = theLabel.getText().split("\r\n");
        final FontMetrics metrics = theLabel.getFontMetrics(theLabel.getFont());
        final int lineHeight = metrics.getHeight();
        final int theLabelWidth = w - InstallerFont.getSize(20) - dt.left - dt.right;
        int theLabelHeight = 0;
        // Each blank line adds one line height; each other line adds as many line heights as it
        // needs when wrapped, rounded up, e.g. 900 pixels of text in a 400-pixel label gives 2.25,
        // rounded to 3 lines.
        for(int i = 0; i < lines.length; i++) {
            if(lines[i].equalsIgnoreCase("")){
                theLabelHeight += lineHeight;
            }else{
                final int strWidth = metrics.stringWidth(lines[i]);
                BigDecimal bnumL = new BigDecimal((double)strWidth / (double)theLabelWidth);
                bnumL = bnumL.setScale(0, BigDecimal.ROUND_UP);
                int numL = bnumL.intValue();

                theLabelHeight = theLabelHeight + (lineHeight * numL);
            }
        }
        // Two rows of text-field height (line height plus 9), one for the path row and one for the
        // button row, plus a scaled 40-unit margin and the insets, give the full dialog height.
        final int h = lineHeight + 9;
        final int dialogHeight = theLabelHeight + h +
                h + InstallerFont.getSize(40) + dt.top + dt.bottom;

        // The preferred size sits 10 pixels inside the dialog's client area; the scroll pane lets
        // the content scroll if it still does not fit.
        content.setPreferredSize(new Dimension(
                w - dt.left - dt.right - 10,
                dialogHeight - dt.top - dt.bottom - 10));

        MJScrollPane scrollPane = new MJScrollPane(content);
        scrollPane.setBorder(null);
        dialog.getContentPane().add(scrollPane);

        // The dialog is centered horizontally and placed a third of the way down: a 1024 by 768
        // screen and a 460 by 300 dialog give x 282 and y 156.
        final int x = (screen.width - w) / 2;
        final int y = (screen.height - dialogHeight) / 3;

        dialog.setSize(w, dialogHeight);
        dialog.setLocation(x, y);

        // Print the contents of the dialog to the output file
        util.debugLevelZero(text);

        // if the mode is non-interactive, answer the dialog automatically after a timeout
        if(!util.isInteractive()){
            // The timer fires once, after silent.TIME_OUT milliseconds, on the event thread.
            Timer t = new Timer(silent.TIME_OUT, new CloseListener());
            t.setRepeats(false);
            t.start();
        }

        // A modal show blocks until a button handler disposes the dialog; without a visible
        // dialog, this thread polls reply every half second instead, so only a listener call that
        // sets reply ends the constructor.
        if (util.isVisible()){
        // show the dialog
            dialog.show();
        }
        else{
            // wait until a reply has been set
            while (reply == -1){
                try{
                    Thread.sleep(500);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Returns true when every item before the first null has an archive file that exists as a
     * regular file; an empty array or a leading null also gives true. The first missing file stops
     * the scan with false.
     */
    boolean pathIsValid() {
        boolean retCode = true;
        for(int i = 0; i < items.length; i++) {
            if(items[i] != null) {
                File tmp = items[i].getArchiveFile();
                if(tmp != null && tmp.isFile()) {
                    retCode = true;
                } else {
                    retCode = false;
                    break;
                }
            } else {
                break;
            }
        }
        return retCode;
    }

    /**
     * automatically activates any selected button after a period of time
     */
    private final class CloseListener implements ActionListener {
        /**
         * On a disc-not-found error the dialog is skipped unless util.getWait() is true, and the
         * error is logged; otherwise the shown path is accepted exactly as if OK were pressed.
         */
        public void actionPerformed(ActionEvent e) {
            if (isError){
                if (!util.getWait()){
                    buttonListener.doSkipButton();
                }
                // give an error and log some text
                ResourceBundle myRes = CDPathDialog.myRes;
                // Logs one error line per item up to the first null, built from the path in the
                // field and the item name.
                for(int i = 0; i < items.length; i++) {
                    if(items[i] != null) {
                        displayItem theItem = items[i];
                        Object[] args = {theTextField.getText(), theItem.getName()};
                        String formatter = myRes.getString("cd.error.message");
                        String msg = new MessageFormat(formatter).format(args);
                        util.debugLevelZero(msg + "\r\n");
                    } else {
                        break;
                    }
                }

            }
            else{
                buttonListener.doOkButton();
            }
        }
    }

    /**
     * Read after the constructor returns; by then a button or the timer has set it.
     */
    int getReply() {
        return reply;
    }

    /**
     * Listen for activity on Ok, Skip, and Browse buttons.
     */
    private final class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();
            if(action.equals("ok")) {
                doOkButton();
            } else if(action.equals("skip")) {
                doSkipButton();
            } else if(action.equals("browse")) {
                // The chooser opens at the parent of the current source path and accepts
                // directories only; a confirmed choice replaces the field text with its absolute
                // path, and cancelling leaves the field unchanged.
                File currentDir = new File(util.getSourcePath());
                JFileChooser fileChooser = new JFileChooser(currentDir.getParent());
                fileChooser.setDialogTitle(myRes.getString("product.browse.title"));
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int result = fileChooser.showDialog(dialog, myRes.getString("product.browse.button") );
                if(result == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    theTextField.setText(selectedFile.getAbsolutePath());
                }
            }
        }

        /**
         * reply becomes 0 whether or not the path passes the check; a rejected path shows only in
         * the restored source and archive paths.
         */
        public void doOkButton(){
            // if a proper path has been entered, continue the installation.
            reply = 0;
            String cdPath = theTextField.getText();
            // A trailing separator is added before the archive subfolder is appended, e.g.
            // E:\disc2 becomes source E:\disc2\ and archive E:\disc2\archives//.
            if(!cdPath.endsWith(File.separator)){
                cdPath = cdPath + File.separator;
            }

            // save the old path incase there is a problem
            String oldSourcePath = util.getSourcePath();
            String oldArchivePath = util.getArchivePath();
            // initialize paths to the CD path.
            // If the path is not valid, restore the old paths
            util.setSourcePath(cdPath);
            util.setArchivePath(cdPath + "archives//");

            // The check runs while the new paths are set; on failure both paths return to their
            // earlier values.
            if (!pathIsValid()){
                // restore the paths
                util.setSourcePath(oldSourcePath);
                util.setArchivePath(oldArchivePath);
            }

            dialog.dispose();
        }

        public void doSkipButton(){
            // Skip leaves the source and archive paths unchanged.
            reply = 96;
            dialog.dispose();
        }
    }
}
