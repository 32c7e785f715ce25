package com.mathworks.services;

/**
 * Event passed to a PrefListener: the preferences that changed (may be null), the key the
 * listener was registered for and the event's ID.
 */
public class PrefEvent {
    private Object fSource;
    private String fPrefKey;
    private int fID;

    public PrefEvent(Object source, String prefKey, int id) {
        fSource = source;
        fPrefKey = prefKey;
        fID = id;
    }

    public Object getSource() {
        return fSource;
    }

    public String getPrefKey() {
        return fPrefKey;
    }

    public int getID() {
        return fID;
    }
}
