package com.mathworks.services;

import java.awt.Font;

/**
 * Listener told of the new font when a desktop or component font changes.
 */
public interface FontListener {
    void fontChanged(Font newFont);
}
