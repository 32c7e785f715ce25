/*
 * Provides one DPI-scaled base font and a factor for scaling pixel sizes to match it.
 */
package com.mathworks.installer;

import java.awt.Font;
import java.awt.Toolkit;

// Font sizes are scaled to the screen's dots-per-inch setting.
final public class InstallerFont
{
	private static InstallerFont ourInstance;
	private static final float JAVA_DPI = 72.0f;  // Abstraction used by java.awt.Font
	private static final float ACTUAL_DPI = Toolkit.getDefaultToolkit().getScreenResolution();
	private static final float baseSize = 12.0f;
	private static final Font defaultFont = new Font("Dialog", Font.PLAIN, 9);
	/**
	 * Static fields initialise in textual order, so defaultFont must come before sFont, and sFont
	 * before multiplier.
	 */
	private static final Font sFont = convertPointToJavaFont();
	private static final float multiplier = sFont.getSize2D()/baseSize;

	public static synchronized InstallerFont getInstance()
	{
		if(ourInstance == null){
			ourInstance = new InstallerFont();
		}
		return ourInstance;
	}

	private InstallerFont()
	{
        super();
    }

	private static Font convertPointToJavaFont()
	{
		// 9 points times the screen DPI over 72. At 96 DPI this gives 12 and a multiplier of 1.0;
		// at 120 DPI it gives 15 and a multiplier of 1.25.
		final float pixels = defaultFont.getSize()*(ACTUAL_DPI/JAVA_DPI);
		final Font theFont = defaultFont.deriveFont(pixels);
		return theFont;
	}

	static Font getFont() { return sFont; }

	static int getSize(final int integer)
	{
		final Integer intObject = new Integer(integer);
		final float toConvert = ((intObject.floatValue())*multiplier);
		// Truncates toward zero, so 635 at a multiplier of 1.25 gives 793.
		return ((new Float(toConvert)).intValue());
	}
}
