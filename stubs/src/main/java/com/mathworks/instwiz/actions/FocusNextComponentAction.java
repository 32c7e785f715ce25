/*
 * Stand-in for the maker's com.mathworks.instwiz.actions.FocusNextComponentAction (not served by any registry):
 * moves the keyboard focus from the event's component to the next component.
 */
package com.mathworks.instwiz.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FocusNextComponentAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof Component)
        {
            ((Component) e.getSource()).transferFocus();
        }
    }
}
