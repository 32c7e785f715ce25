/*
 * Stand-in for the maker's com.mathworks.mwswing.MJDialog (not served by any registry):
 * a javax.swing.JDialog that gives the focus to a chosen component when it opens.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class MJDialog extends JDialog {
    private Component fFocusTarget;

    public MJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (fFocusTarget != null) {
                    fFocusTarget.requestFocusInWindow();
                }
            }
        });
    }

    /** Sets the component that gets the keyboard focus when the dialog opens. */
    public void setFocusTarget(Component target) {
        fFocusTarget = target;
    }
}
