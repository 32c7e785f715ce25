package com.mathworks.installer;

import com.mathworks.mwswing.MJTextArea;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Class wrapper for MJTextArea. Makes all MJTextAreas non-editable, word-wrapped labels.
 */
final class InstallerTextLabel extends MJTextArea {

    /**
     * Constructor for MJTextArea
     */
    public InstallerTextLabel() {
        super();
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        this.setEditable(false);
        // This runs after the updateUI() called by the super constructor, so it overrides the
        // Label.background installed there.
        this.setBackground(UIManager.getColor("Panel.background"));
    }


    /**
     * Constructor for MJTextArea
     * @param text String
     */
    public InstallerTextLabel(String text) {
        super(text);
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        this.setEditable(false);
        this.setBackground(UIManager.getColor("Panel.background"));
        this.getAccessibleContext().setAccessibleName(getText());
    }


    /**
     * Set the text of the text area and use it as the accessible name
     */
    public void setText(String text) {
        super.setText(text);
        // The accessible name follows the text, so screen readers read the label's content.
        this.getAccessibleContext().setAccessibleName(text);
    }


    /**
     * Overrides default updateUI() to give the text area the border, colors and font of a label
     */
    public void updateUI() {
        super.updateUI();
        // installBorder only replaces a null or UIResource border, so a border set by the caller
        // survives look-and-feel changes.
        LookAndFeel.installBorder(this,"Label.border");
        LookAndFeel.installColorsAndFont(this, "Label.background","Label.foreground","Label.font");
    }


}
