package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WIEditorPane;
import com.mathworks.instwiz.WIFocusTraversalPolicy;
import com.mathworks.instwiz.WIPaintedPanel;
import com.mathworks.instwiz.WIPanel;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Dialog asking for the location of the next CD, or for a corrected
 * location if the archives were not found.
 *
 */

final class CDPathDialog extends JOptionPane {

    /**
     * Stays -1 until setReply runs. getReply returns only after done is set, never on this initial
     * value.
     */
    private int reply = -1;
    private final JDialog dialog;
    private final JTextField theTextField;
    private final List<MWProduct> items;
    private boolean isError;
    private boolean done;
    private WIResourceBundle res; // resource bundle

    /**
     * @param wipanel - Current panel object.
     * @param prods - Products to be installed from the CD.
     * @param cdnum - Current CD number.
     * @param isError - boolean indicating this is an error condition.
     */
    CDPathDialog(WIPanel wipanel, List<MWProduct> prods, int cdnum, boolean isError) {

        res = wipanel.getResources();

        this.isError = isError;
        String title = res.getString("nextcd.title");
        // cdnum fills placeholder {0} in both the error message and the normal message.
        Object[] args = {cdnum};
        String text;
        if (isError) {
            String bracket = res.getString("pathnotfound.text");
            MessageFormat form = new MessageFormat(bracket);
            text = form.format(args);
        }
        else {
            String bracket = res.getString("cdpath.text");
            MessageFormat form = new MessageFormat(bracket);
            text = form.format(args);
        }

        items = prods;
        InstWizard app = wipanel.getApp();

        // The dialog is modal, so setVisible(true) below blocks until the dialog is disposed, and
        // the constructor returns only after a reply when the dialog is shown.
        dialog = new JDialog(app, title, true);
        dialog.setName(title);
        JPanel flat = new WIPaintedPanel(app);
        flat.setLayout(new BorderLayout());
        JPanel cpanel = new JPanel(new GridBagLayout());
        JPanel bpanel = new JPanel(new GridBagLayout());
        flat.add(cpanel, "North");
        flat.add(bpanel, "South");
        // pack gives the window its native peer, so getInsets returns the real decoration sizes
        // used in the size computation below.
        dialog.pack();
        Insets insets = dialog.getInsets();
        
        WIButtonFactory factory = app.getButtonFactory();

        WIButton okbutton = factory.createOkButton(new OkAction());
        WIButton skipbutton =
                factory.createButton(res.getString("button.skip"), KeyEvent.VK_S, new SkipAction());
        WIButton brbutton = factory.createBrowseButton(new BrowseAction());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10, 10, 10, 10);
        bpanel.add(okbutton, gbc);
        gbc.insets = new Insets(10, 0, 10, 10);
        bpanel.add(skipbutton, gbc);
        WIEditorPane messagePane = new WIEditorPane(app);
        
        // The base message width is scaled by the font converter, so it grows with larger fonts.
        int width = wipanel.getFontConverter().getSize(446);

        messagePane.setText(text);

        // compute default path
        String cdPath = util.getCDPath(cdnum);
        // With no known path for this CD, the parent directory of the current source path is
        // offered. The source path must then be non-null, or the File constructor throws.
        if (cdPath == null || "".equals(cdPath)) {
            String emergencypath = util.getSourcePath();
            cdPath = new File(emergencypath).getParent();
        }
        theTextField = WISwingComponentFactory.createTextField();
        theTextField.setText(cdPath);
        // Puts the caret at the end so the tail of a long path stays visible.
        theTextField.setCaretPosition(theTextField.getText().length());
        theTextField.setMargin(wipanel.getTextfieldinsets());

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0; // do not stretch horizontally
        gbc.weighty = 0.0; // do not stretch vertically
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        int space = wipanel.getSpace();
        gbc.insets = new Insets(space, space, space, space);
        cpanel.add(messagePane, gbc);
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, space, 0, space);
        cpanel.add(theTextField, gbc);
        gbc.gridx = 1;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, space);
        cpanel.add(brbutton, gbc);

        WIFocusTraversalPolicy policy = new WIFocusTraversalPolicy();
        policy.addComponents(new Component[] {theTextField, brbutton, okbutton, skipbutton,
                messagePane});
        flat.setFocusTraversalPolicy(policy);
        flat.setFocusCycleRoot(true);
        dialog.getRootPane().setDefaultButton(okbutton);

        dialog.setModal(true);
        // Closing the window frame sets no reply. Only OK, Skip or the timer end the wait in
        // getReply.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Compute the dialog size by hand.
        int dialogWidth = width + insets.left + insets.right;
        FontMetrics fmetrics = getFontMetrics(getFont());
        int linespace = fmetrics.getHeight();
        // Room for the message, the text field row and the button row.
        int dialogHeight =
                messagePane.getPreferredSize().height + linespace + 9 + linespace + 9 + 4 * space
                        + insets.top + insets.bottom;
        int paneWidth = dialogWidth - insets.left - insets.right - space;
        int paneHeight = dialogHeight - insets.top - insets.bottom - space;

        flat.setPreferredSize(new Dimension(paneWidth, paneHeight));
        JScrollPane pane = new JScrollPane(flat);
        pane.setBorder(null);
        dialog.add(pane);
        dialog.setSize(dialogWidth, dialogHeight);
        dialog.setLocationRelativeTo(null);
        app.logInfo(text);

        // if we are running 'silently' or 'unattended', then close the window after the appropriate timeout.
        if (!app.isInteractive()) {
            int timeout = app.getTimeout();
            Timer timer = new Timer(timeout, new CloseListener());
            timer.setRepeats(false);
            timer.start();
        }

        // Ensure that if we are running in headless mode, a message is written
        // to the log file, but an attempt is not made to open a dialog.
        if (app.getVisibleFlag()) {
            app.toFront();
            theTextField.requestFocusInWindow();
            dialog.setVisible(true);
        }
        cpanel.setOpaque(false);
        bpanel.setOpaque(false);
    }

    /*
     * After moving to a new CD, ensure that the files actually exists before
     * returning to the caller.
     */
    boolean pathIsValid() {
        // Null products are skipped. Returns false at the first component whose archive is null or
        // not a regular file. Every id must resolve to a component.
        ComponentContainer compcontainer = Installer.getComponentContainer();
        for (MWProduct prod : items) {
            if (prod != null) {
                for (Object id : prod.getComponentIds()) {
                    File archiveFile = compcontainer.getComponentById((String) id).getArchiveFile();
                    if (archiveFile == null || !archiveFile.isFile()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /*
     * Called when the timeout expires in a non-interactive run.
     */
    private final class CloseListener implements ActionListener {
        /**
         * @param event
         *            the event to be processed
         */
        public void actionPerformed(ActionEvent event) {
            // In the error case the timer skips only when util.getWait() is false, then logs one
            // error line per product. Otherwise it accepts the proposed path as if OK were
            // pressed.
            if (isError) {
            	
            	// only use the skip button when appropriate.
            	if (util.getWait() == false) {
            		doSkipButton(); // we are in the timer, so call this.
            	}
            	
                String linesep = System.getProperty("line.separator");
              
                for (MWProduct item: items) {
                	// skip null items.
                	if (item != null) {
                		Object[] args = {theTextField.getText(), item.getLegalName()};

                		String bracket = res.getString("cd.error.message");

                		MessageFormat form = new MessageFormat(bracket);
                		String text = form.format(args);
                
                		StringBuffer err = new StringBuffer(text);
                		err.append(linesep); 
                		String log = err.toString();
                		Installer.getInstance().logInfo(log);
                	}
                }
            }
            else {
                doOkButton();
            }
        }
    }

    /*
     * Set the return value. This should be called from this class only
     */
    void setReply(int head) {
        reply = head;
        done = true;
    }

    /*
     * This is used to wait for the calling class to receive a return value
     */
    int getReply() {
        // Polls every 100 ms. An interruption is reported and the wait goes on.
        while (!done) {
            try {
                Thread.sleep(100L);
            }
            catch(Throwable error) {
                Installer.getInstance().exception(error, false);
            }
        }

        return reply;
    }

    /*
     * Handle the OK button.
     */
    private void doOkButton() {
        // The reply is 0 even when the path turns out to be invalid. Only the util paths are
        // rolled back, so the caller has to check the path itself.
        setReply(0);
        String path = theTextField.getText();

        // ensure that the path has a trailing separator, if
        // one is not already provided by the user.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        // cache the previous paths, in case
        // the user enters a bogus path
        String oldSourcePath = util.getSourcePath();
        String oldArchivePath = util.getArchivePath();

        // The paths are switched before pathIsValid runs and restored if it fails.
        util.setSourcePath(path);
        util.setArchivePath(path + "archives" + File.separator);

        // check that the user has entered 
        // a valid path.
        if (!pathIsValid()) {
            util.setSourcePath(oldSourcePath);
            util.setArchivePath(oldArchivePath);
        }
        // dispose of the dialog
        dialog.dispose();
    }

    /*
     * Skip straight to the next CD.
     */
    private void doSkipButton() {
        // Skip answers 96, which the caller can tell apart from OK's 0.
        setReply(96);
        dialog.dispose();
    }

    private class OkAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            doOkButton();
        }
    }

    private class SkipAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            doSkipButton();
        }
    }

    private class BrowseAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            String sp = util.getSourcePath();
            // The chooser opens in the parent of the current source path. The chosen folder only
            // fills the text field and is checked when OK is pressed.
            String parent = new File(sp).getParent();
            JFileChooser jfc = new JFileChooser(parent);
            jfc.setDialogTitle(res.getString("product.browse.title"));
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String approveButtonText = res.getString("product.browse.button");
            int returnVal = jfc.showDialog(dialog, approveButtonText);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = jfc.getSelectedFile();
                String filename = file.getAbsolutePath();
                theTextField.setText(filename);
            }
        }
    }
}
