/*
 * Joins window events and a Swing action into one type for cancel handling.
 */
package com.mathworks.installer;

import java.awt.event.WindowListener;

import javax.swing.Action;

public interface CancelAction extends WindowListener, Action {

}
