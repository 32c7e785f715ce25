package com.mathworks.services;

/**
 * Listener told when a preference whose key starts with the key it was registered for changes.
 */
public interface PrefListener {
    void prefChanged(PrefEvent event);
}
