package com.mathworks.installer;

import java.util.ResourceBundle;

/**
 * NOTE: This code is NOT thread-safe.<br>
 * This class provides a clean interface for dealing with both reading and writing to
 * the Windows Registry.
 * <pre><b>System dependencies:</b>
 * 1. Win32</pre>
 */
final class RegistryKey {
    //******************* DECLARE MEMBER VARIABLES ******************//

    /**
     * For error messaging
     */
    private final ResourceBundle myRes = Installer.getResources();

    /**
     * The key root
     */
    private String myRoot = new String("");

    /**
     * The key
     */
    private String myKey = new String("");

    /**
     * The key name
     */
    private String myName = new String("");

    //******************* BEGIN CONSTRUCTION CODE ******************//

    /**
     * This is the constructor of a RegistryKey.
     *
     * @param    root    Registry root the calling class requested.
     * @param    key    Registry key the calling class requested.
     * @param    name    Registry key name the calling class has requested.
     */
    RegistryKey(final String root,
                final String key,
                final String name) {
        setRoot(root);
        setSubKey(key);
        setName(name);
    }

    /**
     * This is the constructor of a RegistryKey.
     *
     * @param    root    Registry root the calling class requested.
     * @param    key    Registry key the calling class requested.
     */
    RegistryKey(final String root,
                final String key) {
        setRoot(root);
        setSubKey(key);
        // The two-argument form stores an empty name, so myName is never null from this
        // constructor.
        setName(new String(""));
    }

    //******************* INSTANCE METHODS *************************//

    /**
     * Returns the key name.
     *
     * @return The name of this registry key.
     */
    private String getName() {
        return myName;
    }

    /**
     * Sets the key name.
     *
     * @param name The name of the key.
     */
    private void setName(String name) {
        myName = name;
    }

    /**
     * Returns the value portion of the Registry key.
     *
     * @return The value portion of the specified registry key.
     */
    String getValue() {
        // getValue never returns null. A failed read shows an error alert and yields an empty
        // string.
        String regValue = null;
        try {
            regValue = Win32.getRegKeyValue(getRoot(), getSubKey(), getName());
        } catch (Exception e) {
            MessageBox.errorAlert(myRes.getString("install.regerror.title"),
                    myRes.getString("install.regerror"), 99);
        }
        if (regValue == null) {
            regValue = new String("");
        }
        return regValue;
    }

    /**
     * Sets the value portion of the Registry key.
     *
     * @param value The value which will be set to the registry.
     */
    void setValue(String value) {
        // When util.getBat() is true, no registry write happens and nothing is logged. create and
        // delete skip their work the same way.
        if (!util.getBat()) {
            try {
                // The debug line is logged only after the write returns without throwing.
                Win32.setRegKeyValue(getRoot(), getSubKey(), getName(), value);
                util.debugLevelTwo(myRes.getString("install.reg.value") + getRoot() + "\\" + getSubKey() + "\\" + getName() + ": " + value);
            } catch (Exception e) {
                MessageBox.errorAlert(myRes.getString("install.regerror.title"),
                        myRes.getString("install.regerror"), 99);
            }
        }
    }

    /**
     * Returns the root portion of a passed in registry key.
     *
     * @return    The root portion of this registry key.
     */
    private String getRoot() {
        return myRoot;
    }

    /**
     * Sets the root portion of a passed in registry key.
     *
     * @param    root    The root portion of this registry key.
     */
    private void setRoot(final String root) {
        myRoot = root;
    }

    /**
     * Returns the key portion of the passed in registry key.
     *
     * @return    The key portion of the passed in registry key.
     */
    private String getSubKey() {
        return myKey;
    }

    /**
     * Sets the key portion of the passed in registry key.
     *
     * @param    key    The key portion of the passed in registry key.
     */
    private void setSubKey(final String key) {
        myKey = key;
    }

    /**
     * Creates the registry key.
     */
    void create() {
        if (!util.getBat()) {
            try {
                Win32.createRegKey(getRoot(), getSubKey());
                util.debugLevelTwo(myRes.getString("install.reg.create") + getRoot() + "\\" + getSubKey());
            } catch (Exception e) {
                MessageBox.errorAlert(myRes.getString("install.regerror.title"),
                        myRes.getString("install.regerror"), 99);
            }
        }
    }

    /**
     * Deletes the registry key.
     */
    void delete() {
        if (!util.getBat()) {
            try {
                Win32.deleteRegKey(getRoot(), getSubKey());
                util.debugLevelTwo(myRes.getString("install.reg.delete") + getRoot() + "\\" + getSubKey());
            } catch (Exception e) {
                // Unlike the other methods, delete reports failures through MessageBox.exception
                // instead of the regerror alert.
                MessageBox.exception(e);
            }
        }
    }

    /**
     * Returns true if the passed in value matches the keys value.
     *
     * @param value        The value against which this key is checked.
     * @return    True if this key equals the passed in value.
     */
    boolean valueEquals(final String value) {
        // check to see if they match
        if (getValue().equalsIgnoreCase(value)) {
            // The comparison ignores case. Because getValue turns a failed read into an empty
            // string, a failed read compares as empty.
            return true;
        }
        return false;
    }

    /**
     * Returns the full key name of the RegistryKey.
     *
     * @return    The full key name of this registry key.
     */
    String getFullKeyName() {
        // The full key name is root and subkey only; the value name is not included.
        return getRoot() + "\\" + getSubKey();
    }
}
