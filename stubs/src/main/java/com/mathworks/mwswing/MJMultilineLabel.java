/*
 * Stand-in for the maker's com.mathworks.mwswing.MJMultilineLabel (not served by any registry):
 * a read-only, label-looking text area that wraps its text at word boundaries over several lines.
 */
package com.mathworks.mwswing;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;

public class MJMultilineLabel extends JTextArea {
    public MJMultilineLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
    }
}
