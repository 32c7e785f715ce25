/*
 * Shows a wizard panel where the user picks an installation folder, shows free and required disk
 * space, and checks the choice before moving on. The one instance is built lazily through a holder
 * class. Typing, browsing and resetting all go through updateDestination, which stores the path in
 * util, reads it back and refreshes both space labels. The back action picks the previous panel
 * from update mode, login state and web-update text. The next action rescans the archives folder
 * under the destination, then runs checkDestination, which stops at the first failing check and
 * shows an error dialog.
 */
package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIButton;
import com.mathworks.instwiz.WIButtonFactory;
import com.mathworks.instwiz.WILabel;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;
import com.mathworks.instwiz.WISwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This panel prompts the user for an installation directory.
 */
public class DirectorySelectionPanel extends InstallerPanel
{

    /**
     * Static, but only the single holder-built instance adds the listener to this field and places
     * it in a layout.
     */
    private static final JTextField fDestinationField = WISwingComponentFactory.createTextField();
    private static final WILabel fAvailableLabel = new WILabel(false);
    private static final WILabel fProductSpaceLabel = new WILabel(false);

    private WIButton nextButton;
    /**
     * Kept as a field so updateDestination can remove and re-add this same listener object around
     * its own setText call.
     */
    private final DestFieldListener fDestFieldListener = new DestFieldListener();
    /**
     * Holder idiom: Java initializes this nested class, and so runs the private constructor, once,
     * on the first getInstance call.
     */
    private static class LazyHolder {
        static final DirectorySelectionPanel instance = new DirectorySelectionPanel(Installer.getInstance());
    }

    public static DirectorySelectionPanel getInstance() {
        return DirectorySelectionPanel.LazyHolder.instance;
    }


    /**
     * Constructor.
     */
    private DirectorySelectionPanel(final InstWizard wizard)
    {
        super(wizard, wizard.getResources().getString("dir.name"));

        WIResourceBundle res = getResources();

        JLabel im = createImage(); // displays an image
        WIButtonFactory factory = wizard.getButtonFactory();
        WIButton back = factory.createBackButton(new BackAction());
        WIButton next = factory.createNextButton(new NextAction());
        WIButton cancel = factory.createCancelButton();
        WIButton browse = factory.createBrowseButton(new BrowseAction());
        // For a one-character mnemonic string, String.hashCode equals that character's code, so
        // "R" gives 82, the key code for R.
        WIButton reset = factory.createButton(res.getString("button.reset"),
                                              res.getString("button.reset.mnemonic").hashCode(),
                                              new ResetAction());
        // Help paths join docRoot and the resource strings with no separator added, so the source
        // path is expected to end with one.
        String docRoot = util.getSourcePath();
        WIButton help =
            factory.createHelpButton(new InstallerHelpAction(docRoot +
                                                             res.getString("help.folder"),
                                                             docRoot +
                                                             res.getString("help.folder.conc")));

        // Show the available and required space on the disk.
        JPanel spacePanel = new JPanel(new GridBagLayout());
        // In the space row the available-space label takes all extra width (weightx 1), and the
        // required-space label keeps its preferred width at the right.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        spacePanel.add(fAvailableLabel, c);
        c.weightx = 0.0;
        spacePanel.add(fProductSpaceLabel, c);

        String install = res.getString("product.enum1");
        WILabel location = new WILabel(install);
        location.setFont(getBoldFont());

        String dest = util.getDestinationPath();
        fDestinationField.setText(dest);
        String str = res.getString("products.destination");
        fDestinationField.setName(str);
        fDestinationField.setMargin(getTextfieldinsets());
        fDestinationField.getDocument().addDocumentListener(fDestFieldListener);
        // Screen readers announce the field with the same text as the bold label above it.
        fDestinationField.getAccessibleContext().setAccessibleName(location.getText());



        // Navigation buttons.
        add(layoutButtons(new WIButton[]{back, next}, new WIButton[]{cancel, help}),
            BorderLayout.SOUTH);

        // Content grid: column 0 holds the image across four rows. Row 0 holds the label, row 1
        // the field plus the browse button, row 2 the reset button and row 3 the space panel, all
        // in columns 1 and 2.
        JPanel contentPanel = new JPanel(new GridBagLayout());
        add(contentPanel, BorderLayout.CENTER);
        
        GridBagConstraints cs = new GridBagConstraints();
        cs.anchor = GridBagConstraints.NORTHWEST;
        cs.gridheight = 4;
        int space = getSpace();
        cs.insets = new Insets(space, space, 0, 0);
        contentPanel.add(im, cs);


        // Setup the contraints for the directory field.
        cs.gridx = 1;
        cs.fill = GridBagConstraints.HORIZONTAL;
        cs.gridheight = 1;
        // The label spans both the field column and the browse column.
        cs.gridwidth = 2;
        cs.insets = new Insets(space, space, 0, space);
        contentPanel.add(location, cs);
        cs.gridy = 1;
        // Only the field grows with the window width; browse is reset to weightx 0 below.
        cs.weightx = 1.0;
        cs.gridwidth = 1;
        contentPanel.add(fDestinationField, cs);
        cs.gridx = 2;
        cs.weightx = 0.0;
        // No left inset, so the browse button sits right against the field.
        cs.insets = new Insets(space, 0, 0, space);
        contentPanel.add(browse, cs);




        // Display the reset button.
        cs.gridx = 1;
        cs.gridy = 2;
        // Right-aligned with no fill, so reset keeps its natural size under the browse button.
        cs.anchor = GridBagConstraints.EAST;
        cs.fill = GridBagConstraints.NONE;
        cs.gridwidth = 2;
        contentPanel.add(reset, cs);

        // Display the space required and space available on the disk.
        cs.anchor = GridBagConstraints.SOUTH;
        cs.fill = GridBagConstraints.HORIZONTAL;
        cs.gridy = 3;
        cs.insets = new Insets(space, space, 0, space);
        // weighty 1 gives this row all spare height, and the SOUTH anchor pins the space labels to
        // the bottom of the panel.
        cs.weighty = 1.0;
        contentPanel.add(spacePanel, cs);


        // Remember the next button.
        nextButton = next;

        // Set the focus order.
        setFocusOrder(new Component[]{fDestinationField, browse, reset, back, next, cancel, help});

        String name = res.getString("directory.title");
        setDefaults(nextButton, fDestinationField, name);
    }

    /**
     * Get the root directory of the given path.
     */
    private static  String getRoot(String dest)
    {
        // Returns the drive or leading directory prefix, or null. "D:\apps" gives "D:", and on
        // Unix "/usr/local/x" gives "/usr/local/" (separators at 0, 4 and 10). A UNC path
        // "\\srv\share\x" gives "\\srv\share\". Paths of two characters or fewer give null.
        if (dest.length() > 2)
        {
            if (dest.charAt(1) == ':')
                return dest.substring(0, 2); // [a-zA-Z]:
            else if (File.separator.equalsIgnoreCase(dest.substring(0, 1)))
            {
                // UNIX or Windows UNC

                int index = dest.indexOf(File.separator, 2);
                // A prefix needs two separators after position 2. So "/opt/x" finds 4, then
                // nothing after it, and gives null, and a relative path like "apps" also gives
                // null.
                if (index != -1)
                {
                    index = dest.indexOf(File.separator, index + 1);
                    if (index != -1)
                        return dest.substring(0, index + 1);
                }
            }
        }

        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void activatePanel()
    {

        // Refresh the destination field and the space labels.
        updateDestination(util.getDestinationPath(), true);

        // Select this panel.
        getApp().getCardPanel().selectPanel(this);
    }

    /**
     * Used for focus ordering.
     */
    public WIButton getNextButton()
    {
        return nextButton;
    }

    /**
     * Listener for the destination text field.
     */
    private final class DestFieldListener implements DocumentListener
    {

        /** {@inheritDoc} */
        public void insertUpdate(DocumentEvent event)
        {
            // Each typed or deleted character stores the path and recomputes both labels. It
            // passes false because Swing does not allow the document to be changed from inside its
            // own notification.
            String text = fDestinationField.getText();
            updateDestination(text, false);
        }

        public void removeUpdate(DocumentEvent event)
        {
            String text = fDestinationField.getText();
            updateDestination(text, false);
        }

        /**
         * Attribute-only changes leave the text as it is, so there is nothing to recompute.
         */
        public void changedUpdate(DocumentEvent event)
        {
            // Do nothing
        }
    }

    // Actions
    private class BackAction extends AbstractAction
    {
        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent event)
        {
            // This button should take them back to the previous panel.
            String contentText = DownloadServiceWrapper.getWebUpdateScreenText();
            // The order of the checks decides the target. Update mode goes back to the license
            // agreement. If the user is not logged in and the web-update text is non-empty, it
            // goes to the web update screen. Otherwise it goes to the typical/custom choice.
            if (util.getUpdate())
            {
                LicenseAgreementPanel.getInstance().activatePanel();
            }
            else if (!AccountLoginPanel.getInstance().loggedIn() && !"".equals(contentText))
            {
                WebUpdatePanel.getInstance().activatePanel(contentText);
            }
            else
            {
                TypicalCustomPanel.getInstance().activatePanel();
            }
        }
    }

    private class NextAction extends AbstractAction
    {

        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent event)
        {

            // The product list is rebuilt from the archives folder before validation, so
            // checkDestination sees the products available at the new destination.
            ProductContainer products = Installer.getProductContainer();
            String dest = util.getDestinationPath();

            // Generate a known product list based on the known archive files.
            File archives = new File(dest + "archives");
            products.findProductItemsIn(archives);
            Installer.getInstalledList().displayErrors();
            InstWizard wizard = DirectorySelectionPanel.this.getApp();

            // If the destination directory is valid, go on to the next panel.
            if (checkDestination())
            {
                // A Typical install or an update goes straight to confirmation
                if (util.isTypical() || util.getUpdate())
                    ConfirmationPanel.getInstance().activatePanel();
                else
                    ProductSelectionPanel.getInstance().activatePanel();
            }
            // Otherwise, if the installer is in silent mode, then, cancel.
            else if (!wizard.isInteractive() && !util.getWait())
            {
                // In silent mode a rejected destination ends the install. Interactively, or when
                // util.getWait is set, the panel just stays open.
                wizard.cancel();
            }
        }

        /**
         * Returns true if there were no problems with the destination directory
         * and the products to install.
         */
        private boolean checkDestination()
        {
            // Each check in turn either shows an error and returns false or falls through. The
            // order is characters, the "@" and private rule, MATLAB presence, root, license type
            // and architecture (or folder creation), temp folder, then the product list.
            String dest = util.getDestinationPath();

            File destination = new File(dest);
            WIResourceBundle res = getResources();
            String name = res.getString("directory.title");
            InstWizard app = DirectorySelectionPanel.this.getApp();


            // If an non-english character was found, then alert the user.
            for (int i = 0; i < dest.length(); i++)
                if (util.isNonEnglishCharacter(dest.charAt(i)))
                {
                    WIOptionPane.show(app, res.getString("directory.nonenglish"), name,
                                      JOptionPane.ERROR_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION);
                    return false;
                }

            String destination2;

            // Check if the destination directory is valid.
            try
            {
                // The path is lowercased so that "Private" or "PRIVATE" at the end is caught too.
                destination2 = destination.getCanonicalPath().toLowerCase();
            }
            catch (Exception e)
            {
                // If canonicalizing fails, this placeholder has no "@" and no private suffix, so
                // the path passes this check and is judged by the later ones.
                destination2 = "unknown directory";
            }

            // An "@" or a trailing private directory makes the path invalid.
            if (destination2.indexOf("@") > -1 ||
                destination2.endsWith(File.separator + "private"))
            {
                WIOptionPane.show(app, res.getString("directory.invalid"), name,
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
                return false;
            }

            boolean matlabIsInstalled = util.checkMatlabExists();
            // The result is stored in util for use outside this check.
            util.setMLAlreadyExists(matlabIsInstalled);
            // Update mode always needs an existing MATLAB.
            if (util.getUpdate())
            {
                if (!matlabIsInstalled)
                {//trying to add products to a non-existing matlab
                    String title = res.getString("selectmatlab.nomatlabtoupdate.title");
                    WIOptionPane.show(app, res.getString("selectmatlab.nomatlabtoupdate.msg"), title,
                                   JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }
            else if (util.isTypical())
            {
                ProductContainer products = Installer.getProductContainer();
                // A typical install passes if only the license manager is selected, if MATLAB is
                // selected, or if MATLAB is already installed.
                if (!products.onlyLicenseManagerSelected() && !products.isMatlabSelected() && !matlabIsInstalled)
                {
                    String title = res.getString("selectmatlab.nomatlabtoupdate.title");
                    WIOptionPane.show(app, res.getString("selectmatlab.nomatlabtoupdate.msg"), title,
                                   JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }

            // Validate the portion of the destination path that exists.
            String destRoot = getRoot(dest);
            // A relative path or a one-level path such as "/opt" has no root from getRoot and is
            // reported as invalid here, just like a missing drive.
            File destRootDir = null;
            if (destRoot != null)
            {
                destRootDir = new File(destRoot);
            }

            // The destination root (i.e. "z:") does not exist.
            if (destRoot == null || !destRootDir.isDirectory())
            {
                WIOptionPane.show(app, res.getString("directory.invalid2"), name,
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
                return false;
            }

            // These checks run only on an existing folder. A new folder has no earlier install to
            // clash with.
            if (destination.exists())
            {
                // Student and professional installations must not be mixed.
                if (!InstalledList.getProductList().isEmpty())
                {
                    boolean student = licenseUtil.isStudent();
                    boolean studentInstalled = InstalledList.hasStudentLicenses();
                    if (student && !studentInstalled)
                    {
                        WIOptionPane.show(app, res.getString("directory.studentoverprof"), name,
                                          JOptionPane.ERROR_MESSAGE,
                                          JOptionPane.DEFAULT_OPTION);
                        return false;
                    }
                    if (!student && studentInstalled)
                    {
                        WIOptionPane.show(app, res.getString("directory.profoverstudent"), name,
                                          JOptionPane.ERROR_MESSAGE,
                                          JOptionPane.DEFAULT_OPTION);
                        return false;
                    }
                }

                // The architecture must match an existing installation.
                String arch = util.getArch();
                File win64Exe = new File(dest + "bin" + File.separator + "win64" + File.separator
                                         + "matlab.exe");
                if ("win32".equalsIgnoreCase(arch) && win64Exe.isFile())
                {
                    WIOptionPane.show(app, res.getString("directory.win32"), name,
                                      JOptionPane.ERROR_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION);
                    return false;
                }
                File win32Exe = new File(dest + "bin" + File.separator + "win32" + File.separator
                                         + "matlab.exe");
                if ("win64".equalsIgnoreCase(arch) && win32Exe.isFile())
                {
                    WIOptionPane.show(app, res.getString("directory.win64"), name,
                                      JOptionPane.ERROR_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }
            // Ask the user if the program should create a new directory.
            else
            {
                // Defaults to yes, so in silent mode a missing folder is created without a prompt.
                int answer = JOptionPane.YES_OPTION;

                Object[] args = {dest};
                if (app.isInteractive())
                {
                    String message = res.getString("directory.create");
                    answer = WIOptionPane.show(app, new MessageFormat(message).format(args), name,
                                               JOptionPane.QUESTION_MESSAGE,
                                               JOptionPane.YES_NO_OPTION);
                }

                // The user responded "NO".
                if (answer == JOptionPane.NO_OPTION)
                    return false;

                // The destination directory was successfully created, if true.
                boolean createdDest = true;
                try
                {
                    // If mkdirs returns false or throws, the failure dialog below is shown with
                    // the path filled in.
                    createdDest = destination.mkdirs();
                }
                catch (Throwable exception)
                {
                    createdDest = false;
                    app.exception(exception, false);
                }

                // If the directory could not be created, then, display an alert
                // and warn them that the directory could not be created.
                if (createdDest == false)
                {
                    String message = res.getString("directory.failed");
                    WIOptionPane.show(app, new MessageFormat(message).format(new Object[]{dest}),
                                      name, JOptionPane.ERROR_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }

            // clean up an existing enc file in the temp directory
            String tempPath = util.getTempDir();
            File temp = new File(tempPath);
            // An existing temp folder has its .enc files removed, and a missing one is created; if
            // it can't be created, the check fails.
            if (temp.exists())
            {
                util.deleteFiles(temp, "*.enc");
            }
            else
            {
                boolean createdTemp = true;
                try
                {
                    createdTemp = temp.mkdirs();
                }
                catch (Throwable exception)
                {
                    createdTemp = false;
                    app.exception(exception, false);
                }

                if (createdTemp == false)
                {
                    Object[] args = {dest};
                    String key = "directory.access";
                    String message = res.getString(key);
                    message = new MessageFormat(message).format(args);
                    WIOptionPane.show(app, message, name, JOptionPane.ERROR_MESSAGE,
                                      JOptionPane.DEFAULT_OPTION);
                    return false;
                }
            }

            ProductContainer products = Installer.getProductContainer();
            ArrayList prods = products.getSoftwareProductsToDisplay();

            String noProductsAlertTitle = res.getString("noproductsalert.title");
            // alert if there are no products to install
            if (prods.isEmpty())
            {
                String message = res.getString("noproductsalert.message");
                WIOptionPane.show(app, message, noProductsAlertTitle,
                                  JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
                return false;
            }
            String message = res.getString("noproductsalert1.message");

            // Only typical mode can fail here. If checkOverwrite is false it fails with no dialog.
            // If it is true with zero overwrites, it alerts the user, clears the selection and
            // fails. Custom mode always returns true at this point.
            boolean retval = true;
            if (util.isTypical())
            {
                if (products.checkOverwrite())
                {
                    int nOverWrites = products.getNumberOfOverwrites();
                    if (nOverWrites == 0)
                    {
                        WIOptionPane.show(app, message, noProductsAlertTitle,
                                          JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                        products.resetSelection();
                        retval = false;

                    }
                }
                else
                    retval = false;
            }

            return retval;
        }
    }

    private class BrowseAction extends AbstractAction
    {
        /** {@inheritDoc} */
        public void actionPerformed(ActionEvent event)
        {
            // start at this directory
            String current = util.getDestinationPath();
            File dir = new File(current);
            // Walks up to the nearest folder that exists. With only "C:\a" present, "C:\a\b\c"
            // starts the chooser at "C:\a". If no ancestor exists, dir ends as null and
            // JFileChooser opens in its default folder.
            while ((dir != null) && !dir.exists())
            {
                dir = dir.getParentFile();
            }

            JFileChooser jfc = new JFileChooser(dir);

            WIResourceBundle res = getResources();
            String title = res.getString("product.browse.title");
            jfc.setDialogTitle(title);
            jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            String key = "product.browse.button";
            String text = res.getString(key);
            // Uses the resource text as the approve button label. Cancelling or closing the dialog
            // leaves the destination as it was.
            int retValue = jfc.showDialog(getApp(), text);
            if (retValue == JFileChooser.APPROVE_OPTION)
            {
                String dest = jfc.getSelectedFile().getAbsolutePath();
                // Passing true writes the chosen path into the field, since here the change did
                // not come from typing.
                updateDestination(dest, true);
            }

        }
    }

    /**
     * Resets the default installation directory.
     */
    private class ResetAction extends AbstractAction
    {

        public void actionPerformed(ActionEvent event)
        {
            // Goes through updateDestination so the field and both space labels show the default
            // path at once.
            String dest = util.getDefaultDestinationPath();
            updateDestination(dest, true);
        }
    }

    /**
     * Updates the destination path.
     * @param dest the destination path
     * @param updateTF whether to update the text field
     */
    private void updateDestination(String dest, boolean updateTF)
    {

        util.setDestinationPath(dest);
        // The field and labels use the value util returns rather than the raw argument.
        dest = util.getDestinationPath();

        // Update the destination text field.
        if (updateTF)
        {
            // setText fires remove and insert events. Without detaching the listener, each one
            // would call updateDestination again.
            fDestinationField.getDocument().removeDocumentListener(fDestFieldListener);
            fDestinationField.setText(dest);
            fDestinationField.getDocument().addDocumentListener(fDestFieldListener);
        }

        // Get the space available on the hard disk.
        long space;
        String destRoot = getRoot(dest);
        // Free space is only queried when getRoot finds a root; for "relative/dir" the label shows
        // 0.
        if (destRoot != null)
            space = util.getFreeSpace(dest);
        else
            space = 0;

        // Space available
        WIResourceBundle res = getResources();
        String message = res.getString("product.spaceavail");

        MessageFormat format = new MessageFormat(message);
        // Passing a string rather than a Long keeps MessageFormat from adding grouping, so it
        // shows "1234567" rather than "1,234,567".
        Object[] args = {Long.toString(space)};
        message = format.format(args);
        fAvailableLabel.setText(message);

        // Space required
        Installer.resetInstalledList();
        // The installed list is reset just before required space is taken from the product
        // container.
        ProductContainer products = Installer.getProductContainer();
        space = products.getSpaceRequired();

        message = res.getString("product.maxspace");
        format = new MessageFormat(message);
        args = new Object[]{Long.toString(space)};
        message = format.format(args);
        fProductSpaceLabel.setText(message);

    }
}
