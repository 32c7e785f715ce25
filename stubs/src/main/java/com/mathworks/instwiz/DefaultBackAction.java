/*
 * Stand-in for the maker's com.mathworks.instwiz.DefaultBackAction (not served by any registry):
 * the Back button's action: shows again the page the given page was flipped to from.
 */
package com.mathworks.instwiz;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DefaultBackAction extends AbstractAction
{
    private final WIPanel fPanel;

    public DefaultBackAction(WIPanel panel)
    {
        fPanel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        fPanel.flipBack();
    }
}
