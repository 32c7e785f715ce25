/*
 * Stand-in for the maker's com.mathworks.instwiz.actions.FocusPreviousComponentAction (not served by any registry):
 * moves the keyboard focus from the event's component to the previous component.
 */
package com.mathworks.instwiz.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FocusPreviousComponentAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof Component)
        {
            ((Component) e.getSource()).transferFocusBackward();
        }
    }
}
