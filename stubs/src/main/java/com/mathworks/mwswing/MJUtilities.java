/*
 * Stand-in for the maker's com.mathworks.mwswing.MJUtilities (not served by any registry):
 * layout measures taken from the current look and feel.
 */
package com.mathworks.mwswing;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public final class MJUtilities {
    private MJUtilities() {
    }

    /**
     * The distance from a check box's left edge to the start of its text (its left inset,
     * its icon's width and the gap between icon and text), to indent what stands under the text.
     */
    public static int getCheckBoxIndent() {
        JCheckBox box = new JCheckBox();
        Insets insets = box.getInsets();
        Icon icon = UIManager.getIcon("CheckBox.icon");
        int iconWidth = icon != null ? icon.getIconWidth() : 0;
        return insets.left + iconWidth + box.getIconTextGap();
    }
}
