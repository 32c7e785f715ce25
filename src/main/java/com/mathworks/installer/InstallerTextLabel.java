package com.mathworks.installer;

import com.mathworks.mwswing.MJTextArea;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * A read-only, word-wrapped text area that looks like a label. It keeps its accessible name equal
 * to its text.
 */
final class InstallerTextLabel extends MJTextArea
{
    /**
     *
     * Simple InstallerTextLabel class.
     *
     *
     */
	public InstallerTextLabel()
	{
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		// Panel background so the area blends into its container.
		setBackground(UIManager.getColor("Panel.background"));
	}

    /**
     *
     * Simple InstallerTextLabel class.
     *
     *@param text - Text to be displayed.
     *
     */
	public InstallerTextLabel(String text)
	{
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		setEditable(false);
		setBackground(UIManager.getColor("Panel.background"));
		// The accessible name mirrors the text. setText keeps the two in sync afterwards.
		getAccessibleContext().setAccessibleName(getText());
	}

    /**
     *
     * Simple InstallerTextLabel class.
     *
     *@param doLineWrap - boolean indicating if text should be broken across lines when it becomes too long.
     *
     */
	public InstallerTextLabel(boolean doLineWrap)
	{
		super();
		setLineWrap(doLineWrap);
		setWrapStyleWord(doLineWrap);
		setEditable(false);
		setBackground(UIManager.getColor("Panel.background"));
	}

    /**
     *
     * Simple InstallerTextLabel class.
     *
     *@param text - Text to be displayed.
     *@param doLineWrap - boolean indicating if text should be broken across lines when it becomes too long.
     *
     */
	public InstallerTextLabel(String text, boolean doLineWrap)
	{
        super(text);
		setLineWrap(doLineWrap);
		setWrapStyleWord(doLineWrap);
		setEditable(false);
		setBackground(UIManager.getColor("Panel.background"));
		getAccessibleContext().setAccessibleName(getText());
	}

	public void setText(String newValue)
	{
        super.setText(newValue);
		getAccessibleContext().setAccessibleName(newValue);
	}


	public void updateUI()
	{
		super.updateUI();
		// Runs on every look-and-feel change and replaces the background set in the constructors
		// with "Label.background".
		LookAndFeel.installBorder(this, "Label.border");
		LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
	}

}
