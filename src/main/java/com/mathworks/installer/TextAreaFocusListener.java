package com.mathworks.installer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
* Makes the text area's caret visible when it gains focus.
*/
public class TextAreaFocusListener extends FocusAdapter {
	private final JTextArea textArea;
	public TextAreaFocusListener(JTextArea ta) {
		super();
		textArea = ta;
	}

	public void focusGained(FocusEvent fe) {
		// Only shows the caret; nothing here hides it again when focus is lost.
		textArea.getCaret().setVisible(true);
	}
}
