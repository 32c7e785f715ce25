package com.mathworks.services;

/**
 * A PrefListener together with the key prefix it listens to.
 */
class PrefChangeListener {
    private PrefListener fListener;
    private String fString;

    public PrefChangeListener(PrefListener listener, String key) {
        fListener = listener;
        fString = key;
    }

    public PrefListener getListener() {
        return fListener;
    }

    public String getString() {
        return fString;
    }
}
