/*
 * Stand-in for the maker's com.mathworks.mwswing.MJTextField (not served by any registry):
 * a javax.swing.JTextField with a Cut/Copy/Paste/Select All context menu that callers may remove.
 */
package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.DefaultEditorKit;

public class MJTextField extends JTextField {
    private MouseListener fContextMenuListener;

    public MJTextField() {
        super();
        fContextMenuListener = new ContextMenuListener();
        addMouseListener(fContextMenuListener);
    }

    /** Removes the built-in context menu (so that a caller can install its own). */
    public void removeContextMenu() {
        if (fContextMenuListener != null) {
            removeMouseListener(fContextMenuListener);
            fContextMenuListener = null;
        }
    }

    private final class ContextMenuListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            showMenu(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showMenu(e);
        }

        private void showMenu(MouseEvent e) {
            if (!e.isPopupTrigger() || !isEnabled()) {
                return;
            }
            requestFocusInWindow();
            JPopupMenu menu = new JPopupMenu();
            menu.add(getActionMap().get(DefaultEditorKit.cutAction)).setText("Cut");
            menu.add(getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
            menu.add(getActionMap().get(DefaultEditorKit.pasteAction)).setText("Paste");
            menu.addSeparator();
            menu.add(getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select All");
            menu.show(MJTextField.this, e.getX(), e.getY());
        }
    }
}
