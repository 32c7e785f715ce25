package com.mathworks.installer;

import com.mathworks.mwswing.MJScrollPane;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * A mouse wheel listener for the product table panel. Handles
 * mouse wheel events to scroll the product table.
 * <pre>
 * System dependencies: <b>MJScrollPane</b>
 * </pre>
 */
final class ProductTableMouseWheelListener implements MouseWheelListener
{
    /**
     * Called when a mouse wheel event occurs.
     *
     * @param e MouseWheelEvent
     */
    public final void mouseWheelMoved(final MouseWheelEvent e)
    {
        // Only unit (notch) scrolling is handled; block-scroll events are ignored.
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            final int INCREMENT = 16; // pixels scrolled per wheel notch
            // One notch is 16 pixels, e.g. a rotation of 3 gives 48 down and -2 gives 32 up.
            final int delta = (int)(e.getWheelRotation() * INCREMENT);
            // The listener must be registered on an MJScrollPane, or this cast throws.
            MJScrollPane sp = (MJScrollPane)e.getSource();
            sp.getVerticalScrollBar().setValue(sp.getVerticalScrollBar().getValue() + delta);
        }
    }
}
