/*
 * Stand-in for the maker's com.mathworks.instwiz.WIContextMenuListener (not served by any registry):
 * a mouse listener giving text components a right-click menu with Cut, Copy, Paste and Select All.
 */
package com.mathworks.instwiz;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public final class WIContextMenuListener extends MouseAdapter
{
    private static final WIContextMenuListener sInstance = new WIContextMenuListener();

    private WIContextMenuListener()
    {
    }

    public static MouseListener getInstance()
    {
        return sInstance;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        showMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        showMenu(e);
    }

    private static void showMenu(MouseEvent e)
    {
        if (!e.isPopupTrigger() || !(e.getComponent() instanceof JTextComponent))
        {
            return;
        }
        final JTextComponent text = (JTextComponent) e.getComponent();
        boolean editable = text.isEditable() && text.isEnabled();
        boolean selection = text.getSelectionStart() != text.getSelectionEnd();

        JPopupMenu menu = new JPopupMenu();
        JMenuItem cut = new JMenuItem("Cut");
        cut.addActionListener(a -> text.cut());
        cut.setEnabled(editable && selection);
        JMenuItem copy = new JMenuItem("Copy");
        copy.addActionListener(a -> text.copy());
        copy.setEnabled(selection);
        JMenuItem paste = new JMenuItem("Paste");
        paste.addActionListener(a -> text.paste());
        paste.setEnabled(editable);
        JMenuItem selectAll = new JMenuItem("Select All");
        selectAll.addActionListener(a -> {
            text.requestFocusInWindow();
            text.selectAll();
        });
        menu.add(cut);
        menu.add(copy);
        menu.add(paste);
        menu.addSeparator();
        menu.add(selectAll);
        menu.show(text, e.getX(), e.getY());
    }
}
