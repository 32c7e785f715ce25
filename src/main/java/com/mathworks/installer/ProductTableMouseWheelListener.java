/*
 * Scrolls the product table's scroll pane vertically by a fixed 16 units per wheel notch and
 * ignores block scrolls.
 */
package com.mathworks.installer;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Mouse wheel handler for products table.
 */
final class ProductTableMouseWheelListener implements MouseWheelListener
{
    public void mouseWheelMoved(final MouseWheelEvent evt)
    {
        if (evt.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            // Rotation is signed: -2 notches lower the bar value by 32, and 3 notches raise it by
            // 48.
            final int x = (evt.getWheelRotation() * 16);
            final JScrollPane pane = (JScrollPane) evt.getSource();
            final JScrollBar bar = pane.getVerticalScrollBar();
            bar.setValue(bar.getValue() + x);
        }
    }
}
