/*
 * Stand-in for the maker's com.mathworks.mwswing.SelectAllOnFocusListener (not served by any registry):
 * attaches itself to a text component and selects all its text whenever it gains the focus.
 */
package com.mathworks.mwswing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class SelectAllOnFocusListener extends FocusAdapter {
    private final JTextComponent fComponent;

    /** Creates the listener and adds it to <code>component</code>. */
    public SelectAllOnFocusListener(JTextComponent component) {
        fComponent = component;
        fComponent.addFocusListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Later, so that a formatted field resetting its text on focus does not undo the selection.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fComponent.selectAll();
            }
        });
    }
}
