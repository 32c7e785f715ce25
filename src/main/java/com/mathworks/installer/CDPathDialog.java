/*
 * Shows a modal dialog that asks for the location of a numbered CD, with the text field filled
 * from a stored or derived path, and turns the user's choice into a reply code that getReply
 * returns. OK points util's source and archive paths at the entered directory and puts the old
 * paths back if pathIsValid finds an archive missing. Skip replies 96, and Browse only fills the
 * text field. With no interactive user, a one-shot timer acts instead. setReply records the reply
 * and sets done, and getReply polls for that flag.
 */
package com.mathworks.installer;

import com.mathworks.installer.product.MWProduct;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WILayoutFocusTraversalPolicy;
import com.mathworks.instwiz.WIPaintedPanel;
import com.mathworks.instwiz.WIPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

final class CDPathDialog extends JOptionPane
{
    /**
     * Stays -1 until setReply runs, then holds OK_OPTION or 96.
     */
    private int reply = -1;
    /* Dialog that asks the user for the CD Source location */
    private final JDialog dialog;
    private final JTextComponent theTextField;
    private final List<MWProduct> items;
    /**
     * True when the previous path failed; this picks the "pathnotfound" message and the timer's
     * error behaviour.
     */
    private final boolean isError;
    /**
     * Set together with reply; getReply loops until it is true.
     */
    private boolean done;

    private final InstUtilResourceBundle res;

    CDPathDialog(final WIPanel wiPanel,
                 final List<MWProduct> items,
                 final int cdNumber,
                 final boolean error)
    {
        res = wiPanel.getResources();
        isError = error;
        final String title = res.getString("nextcd.title");
        // The CD number is argument {0} for whichever message pattern is chosen below.
        final Object[] args = {cdNumber};
        String message;
        if (error) {
            final String s = res.getString("pathnotfound.text");
            message = new MessageFormat(s).format(args);
        } else {
            final String s = res.getString("cdpath.text");
            message = new MessageFormat(s).format(args);
        }

        this.items = items;

        final InstWizardIntf app = wiPanel.getApp();
        dialog = new JDialog(app.getFrame(), title, true);
        dialog.setName(title);

        final JPanel main = new WIPaintedPanel(app);
        main.setLayout(new BorderLayout());
        final JPanel textPanel = new JPanel(new GridBagLayout());
        final JPanel buttonPanel = new JPanel(new GridBagLayout());
        main.add(textPanel, BorderLayout.NORTH);
        main.add(buttonPanel, BorderLayout.SOUTH);

        // Packing first makes the dialog displayable, so getInsets returns the real frame border
        // that the size calculation below uses.
        dialog.pack();
        final Insets insets = dialog.getInsets();

        // Add OK button
        final ButtonFactory buttonFactory = app.getButtonFactory();
        final JButton okButton = buttonFactory.createButton(WIButtonProperties.OK, new OkAction(), InstallerComponentName.MULTICD_OK_BUTTON);
        // Add "Skip" button
        final JButton skipButton = buttonFactory.createButton(WIButtonProperties.SKIP, new SkipAction(), InstallerComponentName.MULTICD_SKIP_BUTTON);
        // Add "Browse..." button
        final JButton browseButton = buttonFactory.createButton(WIButtonProperties.BROWSE, new BrowseAction(), InstallerComponentName.MULTICD_BROWSE_BUTTON);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(10, 10, 10, 10);
        buttonPanel.add(okButton, gbc);
        gbc.insets = new Insets(10, 0, 10, 10);
        buttonPanel.add(skipButton, gbc);
        // Create message label
        SwingComponentFactory componentFactory = app.getSwingComponentFactory();
        final JEditorPane label = componentFactory.createWIEditorPane(app, "", InstallerComponentName.MULTICD_LABEL);
        // The message width is 446 passed through the panel's font converter, so the dialog's
        // width follows the font size.
        final int dialogMessageWidth = wiPanel.getFontConverter().getSize(446);
        label.setText(message);
        // Create Text field
        String sourceCDPath = util.getCDPath(cdNumber);
        String lastSrcPath = null;
        if (sourceCDPath == null || "".equals(sourceCDPath)) {
            lastSrcPath = util.getSourcePath();
            final File f = new File(lastSrcPath);
            sourceCDPath = f.getParent();
        }
        theTextField = componentFactory.createTextField(InstallerComponentName.MULTICD_TEXTFIELD);
        theTextField.setText(sourceCDPath);
        // The caret goes to the end so the tail of a long path stays visible.
        theTextField.setCaretPosition(theTextField.getText().length());
        theTextField.setMargin(wiPanel.getTextfieldinsets());

        // Builder panel
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        final int space = wiPanel.getSpace();
        gbc.insets = new Insets(space, space, space, space);
        textPanel.add(label, gbc);

        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, space, 0, space);
        textPanel.add(theTextField, gbc);

        gbc.gridx = 1;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, space);
        textPanel.add(browseButton, gbc);

        main.setFocusTraversalPolicy(new WILayoutFocusTraversalPolicy());
        main.setFocusCycleRoot(true);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setModal(true);
        // Closing from the window frame does nothing; a reply comes only from OK, Skip or the
        // timer.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        final int totalDialogWidth = dialogMessageWidth + insets.left + insets.right;
        final int h = getFontMetrics(getFont()).getHeight();
        // Height is the label, plus two rows each one font line tall plus 9 pixels, plus four
        // spacings and the frame insets. For example, a label of 40, h of 16, space of 10 and
        // insets of 30 and 8 give 40+25+25+40+38 = 168.
        final int totalDialogHeight = label.getPreferredSize().height + h + 9 + h + 9 + space*4 + insets.top + insets.bottom;

        // The content panel is the dialog size minus the insets and one spacing; with the numbers
        // above, its height is 168 - 38 - 10 = 120.
        final int width = totalDialogWidth - insets.left - insets.right - space;
        final int height = totalDialogHeight - insets.top - insets.bottom - space;
        main.setPreferredSize(new Dimension(width, height));
        final JScrollPane mainScrollPane = new JScrollPane(main);
        mainScrollPane.setBorder(null);

        dialog.add(mainScrollPane);
        dialog.setSize(totalDialogWidth, totalDialogHeight);
        dialog.setLocationRelativeTo(null);

        app.logInfo(message);

        // In non-interactive runs a single-shot timer fires CloseListener after the app's timeout,
        // in place of a button press.
        if (!app.isInteractive()) {
            final int delay = app.getTimeout();
            final Timer timer = new Timer(delay, new CloseListener());
            timer.setRepeats(false);
            timer.start();
        }

        if (app.getVisibleFlag()) {
            app.toFront();
            theTextField.requestFocusInWindow();
            // Because the dialog is modal, this call blocks until a button action disposes of it,
            // so in this case the constructor returns only after a choice is made.
            dialog.setVisible(true);
        }
        textPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
    }

    /**
     * True only if every component of every non-null product has an archive that exists as a
     * regular file. Null products are skipped, and an empty list counts as valid.
     */
    boolean pathIsValid()
    {
        final ComponentContainer componentContainer = Installer.getComponentContainer();
        for (MWProduct product : items) {
            if (product != null) {
                for (String componentId : product.getComponentIds()) {
                    File f = componentContainer.getComponentById(componentId).getArchiveFile();
                    if (f == null || !f.isFile()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private final class CloseListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Error case: it skips only when util.getWait() is false, then logs one
            // cd.error.message per non-null product with the entered path and the product name.
            // The normal case accepts the prefilled path as if OK were pressed.
            if (isError) {
                if (util.getWait() == false) {
                    doSkipButton();
                }
                final String NL = System.getProperty ("line.separator");
                for (MWProduct product : items) {
                    if (product != null) {
                        final Object[] args = {theTextField.getText(), product.getLegalName()};
                        final String s = res.getString("cd.error.message");
                        final String msg = new MessageFormat(s).format(args);
                        final StringBuffer sb = new StringBuffer(msg);
                        sb.append(NL);
                        final String message = sb.toString();
                        Installer.getInstance().logInfo(message);
                    }
                }
            } else {
                doOkButton();
            }
        }
    }

    void setReply(int aReply) {
        reply = aReply;
        done = true;
    }

    int getReply() {
        // Polls every 100 ms until a reply is set. An interrupt or any other throwable is
        // reported, and the loop keeps going.
        while (!done) {
            try {
                Thread.sleep(100);
            } catch (Throwable t) {
                Installer.getInstance().exception(t, false);
            }
        }
        return reply;
    }

    private void doOkButton()
    {
        // The reply is OK even if the path later proves invalid; only util's paths are put back.
        setReply(OK_OPTION);
        String path = theTextField.getText();
        // Adds a trailing separator so that the archive path is this path plus archives. For
        // example, /mnt/cd2 becomes /mnt/cd2/ and /mnt/cd2/archives/.
        if (!path.endsWith(File.separator)) {
            path = path.concat(File.separator);
        }

        // The old paths are kept so that an invalid choice leaves util as it was.
        final String oldSourceCDPath = util.getSourcePath();
        final String oldArchivesCDPath = util.getArchivePath();

        util.setSourcePath(path);
        util.setArchivePath(path.concat("archives" + File.separator));

        if (!pathIsValid()) {
            util.setSourcePath(oldSourceCDPath);
            util.setArchivePath(oldArchivesCDPath);
        }

        dialog.dispose();
    }

    private void doSkipButton()
    {
        // Reply code for a skipped CD
        setReply(96);
        dialog.dispose();
    }

    private class OkAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent e)
        {
            doOkButton();
        }
    }

    private class SkipAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent e)
        {
            doSkipButton();
        }
    }

    private class BrowseAction extends AbstractAction
    {
        public void actionPerformed(final ActionEvent e)
        {
            /*  If the src path has already been set, get the parent directory and
                show that instead
             */
            final String srcPath = util.getSourcePath();
            final File f = new File(srcPath);
            final String parent = f.getParent();
            final JFileChooser fc = new JFileChooser(parent);
            fc.setDialogTitle(res.getString("product.browse.title"));
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            final String button = res.getString("product.browse.button");
            // Only an approved selection changes the text field; util's paths change only when OK
            // is pressed.
            if (fc.showDialog(dialog, button) == JFileChooser.APPROVE_OPTION) {
                final File file = fc.getSelectedFile();
                final String selection = file.getAbsolutePath();
                theTextField.setText(selection);
            }
        }
    }
}
