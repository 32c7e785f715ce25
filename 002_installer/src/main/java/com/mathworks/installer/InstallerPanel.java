/*
 * Base for each wizard page shown in the installer frame. Each page is its own focus cycle root
 * with an InstallerFocus order. Through setDefaults it remembers a default button, a focus target
 * and a frame title, and activate pushes these onto the shared frame. Static helpers build the
 * scaled logo, lay out the button row with equal widths, tie a text label to a button's focus and
 * clicks, and open a URL. Sizes and fonts come from InstallerFont's multiplier.
 */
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

public class InstallerPanel extends MJPanel
{
	private MJButton fDefault;
	private Component fFocus;

	// Reference to the main installer frame
	static final MJFrame fDialog = Installer.fDialog;
	private String fTitle;

	// SIZE CONVERSION TO FOR LARGE/SMALL FONTS
	static final InstallerFont sizeConverter = InstallerFont.getInstance();

	// GLOBAL FONTS
	private static final Font sFont = sizeConverter.getFont();
	/**
	 * Bold variant for emphasis, derived from the DPI-scaled font that InstallerFont provides.
	 */
	static final Font boldFont = sFont.deriveFont(Font.BOLD);

	final InstallerFocus focusTraversalPolicy;
	static final ResourceBundle myRes = Installer.getResources();

	/**
	 * Ten pixels scaled by the font multiplier; a multiplier of 1.25 gives 12.
	 */
	static final int SPACE = sizeConverter.getSize(10);
	static final Insets TEXTFIELD_INSETS = new Insets(2, 5, 2, 5);

	public InstallerPanel(final String name)
	{
		// Null layout, so the children of a page get no layout manager from this class.
		super(null);
		setName(name);
		focusTraversalPolicy = new InstallerFocus();
		// The tab order within the page follows the registered list instead of the container's
		// child order.
		this.setFocusTraversalPolicy(focusTraversalPolicy);
		this.setFocusCycleRoot(true);
	}

	static MJLabel createImage()
	{
		final URL r14Image = ClassLoader.getSystemResource("com/mathworks/installer/resources/R14.gif");
		final Image ordImage = (new ImageIcon(r14Image)).getImage();
		// The logo is scaled in both directions by the font multiplier, using fast scaling.
		final Image newImage = ordImage.getScaledInstance(sizeConverter.getSize(ordImage.getWidth(null)), sizeConverter.getSize(ordImage.getHeight(null)), Image.SCALE_FAST);
		return new MJLabel((new ImageIcon(newImage)));
	}

	/**
	 * Applies what setDefaults stored. A null button or focus target is skipped, but the title is
	 * always set, even when it is null.
	 */
	final void activate()
	{
		if(fDefault != null){
			fDialog.getRootPane().setDefaultButton(fDefault);
		}
		if(fFocus != null){
			fFocus.requestFocus();
		}
		fDialog.setTitle(fTitle);
	}

	void setDefaults(final MJButton aButton, final Component aComponent, final String frameTitle)
	{
		fDefault = aButton;
		fFocus = aComponent;
		fTitle = frameTitle;
	}

	/**
	 * Pages that keep this return no Next button, so the silent timer in Installer clicks nothing
	 * on them.
	 */
	MJButton getNextButton()
	{
		return null;
	}

	static void goToURL(final String URLpath)
	{
		try{
			// Passes the URL to the Windows URL handler through rundll32; if the process cannot be
			// started, the error appears in a message box instead of being thrown.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + URLpath);
		}catch(Throwable e){
			MessageBox.exception(e);
		}
	}

	MJPanel layoutButtons(final MJButton backBtn, final MJButton readMeBtn, final MJButton nextBtn, final MJButton cancelBtn)
	{
		 // Back is pushed right by 250 scaled pixels, or by only SPACE when the locale is
		 // Japanese.
		 int backBtnPadding = sizeConverter.getSize(250);
		 if(isJapanese()){
			 backBtnPadding = SPACE;
		 }
		 // Finds the widest preferred width among the non-null buttons. width is not reset, so a
		 // null button just repeats the last value and cannot raise the maximum. Widths of 80, 95
		 // and 70 make all three buttons 95.
		 int width = 0;
		 int maxWidth = 0;
		 if(backBtn != null){
			 width = backBtn.getPreferredSize().width;
		}
		 if(width > maxWidth){
			 maxWidth = width;
		 }
		 if(readMeBtn != null){
			 width = readMeBtn.getPreferredSize().width;
		}
		 if(width > maxWidth){
			 maxWidth = width;
		 }
		 if(nextBtn != null){
			 width = nextBtn.getPreferredSize().width;
		}
		 if(width > maxWidth){
			 maxWidth = width;
		 }
		 if(cancelBtn != null){
			 width = cancelBtn.getPreferredSize().width;
		}
		 if(width > maxWidth){
			 maxWidth = width;
		 }
		 if(backBtn != null){
			 backBtn.setPreferredSize(new Dimension(maxWidth, backBtn.getPreferredSize().height));
		 }
		 if(readMeBtn != null){
			 readMeBtn.setPreferredSize(new Dimension(maxWidth, readMeBtn.getPreferredSize().height));
		}
		 if(nextBtn != null){
			 nextBtn.setPreferredSize(new Dimension(maxWidth, nextBtn.getPreferredSize().height));
		}
		 if(cancelBtn != null){
			 cancelBtn.setPreferredSize(new Dimension(maxWidth, cancelBtn.getPreferredSize().height));
		}
		 final MJPanel panel = new MJPanel(new GridBagLayout());
		 final GridBagConstraints constraints = new GridBagConstraints();
		 constraints.gridx = 0;
		 constraints.gridy = 0;
		 constraints.gridheight = 1;
		 constraints.gridwidth = 1;
		 if(isJapanese()){
			 constraints.weightx = 1.0;
		 }else{
			 constraints.weightx = 0.0;
		 }
		 constraints.weighty = 1.0;
		 constraints.anchor = GridBagConstraints.SOUTHEAST;
		 constraints.fill = GridBagConstraints.NONE;
		 // The buttons fill columns left to right, anchored to the bottom-right of their cells.
		 // The column with weight 1 (next, or cancel when next is missing, plus back for Japanese)
		 // takes the spare width.
		 constraints.insets = new Insets(SPACE, backBtnPadding, SPACE, 0);
		 if(backBtn != null){
			 panel.add(backBtn, constraints);
		 }if(readMeBtn != null && nextBtn != null){
			 constraints.weightx = 0.0;
			 constraints.gridx = 1;
			 constraints.insets = new Insets(SPACE, SPACE, SPACE, 0);
			 panel.add(readMeBtn, constraints);
			 constraints.gridx = 2;
			 constraints.weightx = 1.0;
			 panel.add(nextBtn, constraints);
			 constraints.weightx = 0.0;
			 constraints.gridx = 3;
		 }else{
			 constraints.weightx = 1.0;
			 constraints.gridx = 1;
		 }
		 constraints.insets = new Insets(SPACE, SPACE, SPACE, SPACE);
		 panel.add(cancelBtn, constraints);
		 return panel;
	}

	protected static void addButtonTextComponentListeners(final AbstractButton button,
														  final InstallerTextLabel borderComponent,
														  final boolean hasFocus)
	{
		// The label shows the button's focus instead of the button: a dashed border while the
		// button has focus and an empty 1-pixel border otherwise, starting from hasFocus.
		final CompoundBorder focusBorder = BorderFactory.createCompoundBorder(
												  new DashedBorder(SystemColor.textText, button.getBackground()),
												  BorderFactory.createEmptyBorder(0, 0, 0, 0));
		final Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

		if(hasFocus){
			borderComponent.setBorder(focusBorder);
		}else{
			borderComponent.setBorder(emptyBorder);
		}
		button.addFocusListener(new FocusListener(){
			public void focusGained(final FocusEvent focusevent)
			{
				borderComponent.setBorder(focusBorder);
			}

			public void focusLost(final FocusEvent focusevent)
			{
				borderComponent.setBorder(emptyBorder);
			}
		});

		// While the button is enabled, pressing the label focuses the button and clicking the
		// label clicks it.
		borderComponent.addMouseListener(new MouseAdapter(){
			public void mousePressed(final MouseEvent e){
				if(button.isEnabled()){
					button.requestFocus();
				}
			}
			public void mouseClicked(final MouseEvent e){
				if(button.isEnabled()){
					button.doClick();
				}
			}
		});

		// The label's text becomes the button's accessible name; it is read once here and is not
		// updated later.
		button.getAccessibleContext().setAccessibleName(borderComponent.getText());
	}

	protected boolean isJapanese()
	{
		final Locale local = getLocale();
		// Compares only the language code of this panel's locale, so a Japanese locale for any
		// country matches.
		final boolean is_japanese = local.getLanguage().equals(Locale.JAPANESE.getLanguage());
		return is_japanese;
	}
}
