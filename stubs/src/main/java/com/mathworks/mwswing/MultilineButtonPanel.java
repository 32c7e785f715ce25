/*
 * Part of the stand-in for the maker's com.mathworks.mwswing (not served by any registry):
 * the panel shared by MJMultilineCheckBox and MJMultilineRadioButton, a button without text
 * followed by a wrapping label; a click on the label clicks the button.
 */
package com.mathworks.mwswing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;

abstract class MultilineButtonPanel extends MJPanel {
    private final AbstractButton fButton;
    private final MJMultilineLabel fLabel;

    MultilineButtonPanel(AbstractButton button, String text) {
        super(new GridBagLayout());
        fButton = button;
        fLabel = new MJMultilineLabel(text);
        fLabel.setFont(button.getFont());
        Insets insets = button.getInsets();
        fLabel.setBorder(BorderFactory.createEmptyBorder(insets.top, 0, insets.bottom, insets.right));
        fLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (fButton.isEnabled()) {
                    fButton.requestFocusInWindow();
                    fButton.doClick();
                }
            }
        });

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        add(fButton, c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(fLabel, c);
    }

    AbstractButton getButton() {
        return fButton;
    }

    /** The wrapping label that shows the button's text. */
    public MJMultilineLabel getLabel() {
        return fLabel;
    }

    @Override
    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        if (fButton != null) {
            fButton.setOpaque(opaque);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        fButton.setEnabled(enabled);
        fLabel.setEnabled(enabled);
    }
}
