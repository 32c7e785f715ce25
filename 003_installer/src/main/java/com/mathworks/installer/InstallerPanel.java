package com.mathworks.installer;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.border.DashedBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * This class is the Parent class to all of the other installer panels. The InstallerPanel
 * is sub-classed from MJPanel from mwswing package. Thus many methods available for
 * MJPanels are also available for InstallerPanels. Each InstallerPanel has access to
 * the Installer parent MJFrame fDialog, and its InstallerFocus keeps track of the
 * panel's components and their order in traversal progression.
 */
public class InstallerPanel extends MJPanel{

    /** Variable representing the default button of the panel */
    private MJButton fDefault;

    /** Variable representing the default focus of the panel */
    private Component fFocus;

    /** A reference to the Installer main dialog.  */
    static final MJFrame fDialog = Installer.fDialog;

    /** String to contain the title of the panel */
    private String fTitle;

    /** Object which allows conversion between pixels and fonts */
    static final InstallerFont sizeConverter = InstallerFont.getInstance();

    /** Font which all the Installer panels use */
    private static final Font sFont = InstallerFont.getFont();

    /** Bold variant of the Installer panel font */
    static final Font boldFont = sFont.deriveFont(Font.BOLD);

    /** Object which manages and maintains traversal policy for the this panel */
    final InstallerFocus focusTraversalPolicy;

    /** Resource bundle of the Installer. */
    static final ResourceBundle myRes = Installer.getResources();

    /** Constant for blank space between buttons */
    static final int SPACE = sizeConverter.getSize(10);

    /** Insets for text fields */
    static final Insets TEXTFIELD_INSETS = new Insets(2, 5, 2, 5);

    /**
     * Shared by every panel. It is true while a mouse button is held after a press on a label, so
     * the button keeps its pressed look while the mouse is down.
     */
    private static boolean pressed = false;

    /**
     * Constructor for the InstallerPanel, which sets its name and sets the
     * traversal policy for the panel to an InstallerFocus.
     *@param panelName String for the name of the InstallerPanel
     */
    public InstallerPanel(final String panelName) {
        super(null);
        setName(panelName);
        // Each panel is its own focus cycle root, so Tab traversal stays within the visible panel.
        focusTraversalPolicy = new InstallerFocus();
        setFocusTraversalPolicy(focusTraversalPolicy);
        setFocusCycleRoot(true);
    }

    /**
     * Method to make the MathWorks R14 Image
     */
    static MJLabel createImage() {
        // Setup images
        URL imgURL = ClassLoader.getSystemResource("com/mathworks/installer/resources/R14.gif");
        // ImageIcon loads the image fully, so getWidth and getHeight return real sizes rather than
        // -1. The image is scaled by the same factor as the fonts.
        Image im = new ImageIcon(imgURL).getImage();
        im = im.getScaledInstance(sizeConverter.getSize(im.getWidth(null)), sizeConverter.getSize(im.getHeight(null)), Image.SCALE_FAST);
        return new MJLabel(new ImageIcon(im));
    }

    /**
     * Activate the panel after it has been transitioned in (reset appropriate settings)
     * The following tasks are performed when a panel is 'activated'. fDefault button
     * is set to be "active" in the root pane and the fFocus is given the component
     * focus. Lastly the dialog title is set for the panel.
     */
    final void activate() {
        // A null default button leaves the previous default in place on the root pane.
        if (fDefault != null) {
            fDialog.getRootPane().setDefaultButton(fDefault);
        }

        if (fFocus != null) {
            fFocus.requestFocus();
        }

        fDialog.setTitle(fTitle);
    }

    /**
     * This method sets the default focus settings for the InstallerPanel.
     * @param defButtOnPanel the button indicated as the 'default' button for the panel
     * @param componentToHaveFocus the component which will have focus
     * @param labelDialogTitle the title that is on the dialog
     */
    final void setDefaults(final MJButton defButtOnPanel, final Component componentToHaveFocus, final String labelDialogTitle) {
        fDefault = defButtOnPanel;
        fFocus = componentToHaveFocus;
        fTitle = labelDialogTitle;
    }

    /**
     * Panels that can be advanced override this. A null return stops the silent timer from
     * advancing the panel.
     */
    MJButton getNextButton() {
        return null;
    }

    /**
     * Method to go to a specific url.
     *  This method relies on url.dll, which comes with Windows.
     * @param URLString Web address in string
     */
    static void goToURL(final String URLString) {
        try {
            // exec(String) splits the command on whitespace, so URLString must not contain spaces.
            // This works only on Windows.
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + URLString);
        } catch (final Throwable ex) {
            MessageBox.exception(ex);
        }
    }

    /**
     * Method to layout the different size buttons.
     * @param newButton MJButton, if not null.
     * @param skipButton MJButton, if not null.
     * @param revertButton MJButton, if not null.
     * @param doneButton MJButton, if not null.
     * @return Panel to add buttons to
     */
    final MJPanel layoutButtons(final MJButton newButton, final MJButton skipButton, final MJButton revertButton, final MJButton doneButton) {
        // Every given button is widened to the widest one, so widths of 80 and 95 both become 95.
        final int MIN_MIDDLE_WIDTH =  sizeConverter.getSize(250);
        int theBigestWidth = 0;
        int theMiddleWidth;
        int width = 0;

        // Japanese uses a narrow left gap and gives spare width to the first button, so the
        // buttons sit further left.
        if (isJapanese()) {
            theMiddleWidth = SPACE;
        } else {
            theMiddleWidth = MIN_MIDDLE_WIDTH;
        }

        // Find button with the largest preferred size
        if ((newButton != null) && (((width = newButton.getPreferredSize().width) > theBigestWidth))) {
            theBigestWidth = width;
        }
        if ((skipButton != null) && (((width = skipButton.getPreferredSize().width) > theBigestWidth))) {
            theBigestWidth = width;
        }
        if ((revertButton != null) && (((width = revertButton.getPreferredSize().width) > theBigestWidth))) {
            theBigestWidth = width;
        }
        if ((doneButton != null) && (((width = doneButton.getPreferredSize().width) > theBigestWidth))) {
            theBigestWidth = width;
        }

        if (newButton != null) {
            newButton.setPreferredSize(new Dimension(theBigestWidth, newButton.getPreferredSize().height));
        }
        if (skipButton != null) {
            skipButton.setPreferredSize(new Dimension(theBigestWidth, skipButton.getPreferredSize().height));
        }
        if (revertButton != null) {
            revertButton.setPreferredSize(new Dimension(theBigestWidth, revertButton.getPreferredSize().height));
        }
        if (doneButton != null) {
            doneButton.setPreferredSize(new Dimension(theBigestWidth, doneButton.getPreferredSize().height));
        }

        final MJPanel buttonPanel = new MJPanel(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        if (isJapanese()) {
            gbc.weightx = 1.0;
        } else {
            gbc.weightx = 0.0;
        }
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;

        gbc.insets = new Insets(SPACE, theMiddleWidth, SPACE, 0);
        if (newButton != null) {
            buttonPanel.add(newButton, gbc);
        }

        // Skip and revert are placed only as a pair. If only one is non-null, it is not added.
        if (skipButton != null && revertButton != null) {
            gbc.weightx = 0.0;
            gbc.gridx = 1;
            gbc.insets = new Insets(SPACE, SPACE, SPACE, 0);
            buttonPanel.add(skipButton, gbc);

            gbc.gridx = 2;
            gbc.weightx = 1.0;
            buttonPanel.add(revertButton, gbc);
            gbc.weightx = 0.0;

            gbc.gridx = 3;
        } else {
            gbc.weightx = 1.0;
            gbc.gridx = 1;
        }

        gbc.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
        if (doneButton != null) {
            buttonPanel.add(doneButton, gbc);
        }

        return buttonPanel;
   }

    protected static void addButtonTextComponentListeners(
            final AbstractButton focusComponent,
            final InstallerTextLabel borderComponent,
            final boolean showFocusBorder) {
        final CompoundBorder focusBorder =
            BorderFactory.createCompoundBorder(
                new DashedBorder(SystemColor.textText, focusComponent.getBackground()),
                BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Both borders are made here and reused by the listeners, so the label is not rebuilt on
        // each focus change.
        final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        if (showFocusBorder) {
            borderComponent.setBorder(focusBorder);
        } else {
            borderComponent.setBorder(emptyBorder);
        }

        focusComponent.addFocusListener(new FocusListener() {

            public void focusGained(final FocusEvent e) {
                borderComponent.setBorder(focusBorder);

                if (pressed) {
                    focusComponent.getModel().setArmed(true);
                    focusComponent.getModel().setPressed(true);
                    focusComponent.repaint();
                }

            }

            public void focusLost(final FocusEvent e) {
                borderComponent.setBorder(emptyBorder);
            }
        });

        focusComponent.addMouseListener(new MouseAdapter() {
            public void mouseEntered(final MouseEvent e) {
                if (pressed) {
                    focusComponent.getModel().setArmed(true);
                    focusComponent.getModel().setPressed(true);
                    focusComponent.repaint();
                }
            }

            public void mouseExited(final MouseEvent e) {
                if (pressed) {
                    focusComponent.getModel().setArmed(false);
                    focusComponent.getModel().setPressed(false);
                    focusComponent.repaint();
                }
            }
        });

        // Makes the label act like part of the button: a press arms the button, and the release
        // clicks it only if the mouse is still over the label.
        borderComponent.addMouseListener(new MouseAdapter() {
            // Starts true because a press can only start over the label.
            boolean mouseOver = true;

            public void mousePressed(final MouseEvent e) {
                if (focusComponent.isEnabled()) {
                    focusComponent.requestFocus();
                    pressed = true;
                    focusComponent.getModel().setArmed(true);
                    focusComponent.getModel().setPressed(true);
                    focusComponent.repaint();
                }
            }

            public void mouseReleased(final MouseEvent e) {
                // Cleared even when the button is disabled, so a later focus change or mouse enter
                // cannot re-arm it.
                pressed = false;
                focusComponent.getModel().setArmed(false);
                focusComponent.getModel().setPressed(false);
                focusComponent.repaint();
                if (mouseOver) {
                    focusComponent.doClick();
                }
            }

            public void mouseEntered(final MouseEvent e) {
                mouseOver = true;
                if (pressed) {
                    focusComponent.getModel().setArmed(true);
                    focusComponent.getModel().setPressed(true);
                    focusComponent.repaint();
                }
            }

            public void mouseExited(final MouseEvent e) {
                mouseOver = false;
                if (pressed) {
                    focusComponent.getModel().setArmed(false);
                    focusComponent.getModel().setPressed(false);
                    focusComponent.repaint();
                }
            }
        });

        // The label text is copied once, so later changes to the label do not update the
        // accessible name.
        focusComponent.getAccessibleContext().setAccessibleName(borderComponent.getText());
    }

    protected final boolean isJapanese() {
        // Only the language is compared, so every Japanese locale matches whatever its country.
        final Locale locale = getLocale();
        return locale.getLanguage().equals(Locale.JAPANESE.getLanguage());
    }
}
