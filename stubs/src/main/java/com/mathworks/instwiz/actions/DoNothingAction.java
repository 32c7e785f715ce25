/*
 * Stand-in for the maker's com.mathworks.instwiz.actions.DoNothingAction (not served by any registry):
 * an action that does nothing, bound to keys whose default handling is to be swallowed.
 */
package com.mathworks.instwiz.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DoNothingAction extends AbstractAction
{
    public void actionPerformed(ActionEvent e)
    {
    }
}
