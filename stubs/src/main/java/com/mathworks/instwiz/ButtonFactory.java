/*
 * Stand-in for the maker's com.mathworks.instwiz.ButtonFactory (not served by any registry):
 * makes the wizard's buttons from button properties, an action and a component name.
 */
package com.mathworks.instwiz;

import com.mathworks.instwiz.resources.ComponentName;

import javax.swing.Action;
import javax.swing.JButton;

public interface ButtonFactory
{
    JButton createButton(ButtonProperties properties, Action action, ComponentName name);

    JButton createCancelButton(ComponentName name);
}
