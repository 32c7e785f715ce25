/*
 * Stand-in for the maker's com.mathworks.instwiz.RegKey (not served by any registry):
 * one value (or, without a value name, the default value) of a Windows registry key.
 */
package com.mathworks.instwiz;

public interface RegKey
{
    /** @return the value, or "" if the key or value does not exist */
    String getValue();

    /** Sets the value, creating the key if needed; null removes the value. */
    void setValue(String value);

    /** @return true if the value equals text, ignoring case; a missing value equals "" */
    boolean valueEquals(String text);

    /** Creates the key (with no values) if it does not exist. */
    void create();

    /** Removes the value if this names one; otherwise removes the key with its values and subkeys. */
    void delete();

    /** @return the key's full name, e.g. "HKEY_LOCAL_MACHINE\SOFTWARE\MathWorks" */
    String getFullKeyName();
}
