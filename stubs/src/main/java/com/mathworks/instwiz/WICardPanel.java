/*
 * Stand-in for the maker's com.mathworks.instwiz.WICardPanel (not served by any registry):
 * the wizard's page area; shows one panel at a time (a CardLayout). When a panel is shown, its title
 * becomes the window title, its default button the window's default button, and its first component
 * gets the focus.
 */
package com.mathworks.instwiz;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

public class WICardPanel extends JPanel
{
    private final CardLayout fLayout = new CardLayout();
    private final Map<WIPanel, String> fKeys = new IdentityHashMap<WIPanel, String>();

    public WICardPanel()
    {
        setLayout(fLayout);
    }

    public void selectPanel(WIPanel panel)
    {
        String key = fKeys.get(panel);
        if (key == null)
        {
            key = "panel" + fKeys.size();
            fKeys.put(panel, key);
            add(panel, key);
        }
        fLayout.show(this, key);

        Window window = SwingUtilities.getWindowAncestor(this);
        String title = panel.getTitle();
        if (title != null)
        {
            if (window instanceof Frame)
            {
                ((Frame) window).setTitle(title);
            }
            else if (window instanceof Dialog)
            {
                ((Dialog) window).setTitle(title);
            }
        }
        JRootPane rootPane = getRootPane();
        if (rootPane != null)
        {
            rootPane.setDefaultButton(panel.getDefaultButton());
        }
        final Component focus = panel.getInitialFocus();
        if (focus != null)
        {
            SwingUtilities.invokeLater(focus::requestFocusInWindow);
        }
        revalidate();
        repaint();
    }
}
