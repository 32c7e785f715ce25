package com.mathworks.installer;

import com.mathworks.instwiz.InstWizard;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.WIResourceBundle;

/**
 * This class accesses the Windows registry.  It provides methods for
 * creating, setting the value of, retrieving the value of, and deleting
 * registry keys.  It is a Windows specific class.
 */
public class RegistryKey
{
    private InstWizard          app;
    /**
     * Read from the Installer singleton when the key is built, so that instance must already
     * exist.
     */
    private final WIResourceBundle res = Installer.getInstance().getResources();

    /**
     * Defaults are empty strings, so the path pieces are never null unless a constructor passes
     * null.
     */
    private String myRoot  = "";
    private String myKey   = "";
    private String myName  = "";

    // Constructors ///////////////////////////////////////////////////////////
    /**
     * Constructor that sets the root and subKey variables.
     * @param app      The InstWizard containing this component.
     * @param theRoot  The root of the registry key.
     * @param theKey   The subKey of the registry key.
     * @param theName  The name of the registry node
     */
    public RegistryKey(InstWizard app, String theRoot, String theKey, String theName)
    {
        this.app = app;
        this.setRoot(theRoot);
        this.setSubKey(theKey);
        this.setName(theName);
    }

    /**
     * Constructor that sets only the root and subKey variables.
     * Note: this is used when a registryKey is wanting to be
     * created, but not necessarily set or retrieved from the registry.
     * @param app      The InstWizard containing this component.
     * @param theRoot  The root of the registry key.
     * @param theKey   The subKey of the registry key.
     */
    public RegistryKey(InstWizard app, String theRoot, String theKey)
    {
        this.app = app;
        this.setRoot(theRoot);
        this.setSubKey(theKey);
        // Empty name; such keys are meant for create, delete or getFullKeyName rather than value
        // access.
        this.setName("");
    }

    // Member methods /////////////////////////////////////////////////////////
    /**
     * @return The name
     */
    private String getName()
    {
        return myName;
    }

    /**
     * @param name The name to set
     */
    private void setName(String name)
    {
        this.myName = name;
    }

    /**
     * Gets the value of the key.
     * @return A string containing the value.
     */
    public String getValue()
    {
        String value = null;

        try
        {
            value = Win32.getRegKeyValue( getRoot(), getSubKey(), getName());
        }
        catch (Throwable ex)
        {
            // Any Throwable from the native call, including link errors, is shown in a dialog. The
            // method then returns "" instead of failing.
            String title = res.getString("install.regerror.title");
            String tryMessage = res.getString("install.regerror");
            WIOptionPane.show(app, tryMessage, title, 0, -1);
        }

        // If value is null (maybe it's just a named node), set it to the empty string
        // to avoid null pointer exceptions.
        if (value == null)
        {
            value = "";
        }

        // Never null: both a failed read and a missing value yield "".
        return value;
    }

    /**
     * Sets the value of the key.
     * @param theValue A string containing the value.
     */
    public void setValue(String theValue)
    {
        try
        {
            // In batch mode the registry is left untouched, but the debug line below is logged in
            // both cases.
            if (!util.getBat())
            {
                Win32.setRegKeyValue(getRoot(), getSubKey(), getName(), theValue);
            }
            util.debugLevelTwo(util.getSkippedInBatDebugMsg(res.getString("install.reg.value") + getRoot() + '\\' + getSubKey() + '\\' + getName() + ": " + theValue));
        }
        catch (Throwable ex)
        {
            String title = res.getString("install.regerror.title");
            String tryMessage = res.getString("install.regerror");
            WIOptionPane.show(app, tryMessage, title, 0, -1);
        }
    }

    /**
     * Accessor method for the registry root.
     * @return The registry root.
     */
    private String getRoot()
    {
        return myRoot;
    }

    /**
     * Setter method for the registry root.
     * @param theRoot The root to set.
     */
    private void setRoot(String theRoot)
    {
        this.myRoot = theRoot;
    }

    /**
     * Accessor method for the registry subkey.
     * @return The registry subKey.
     */
    private String getSubKey()
    {
        return myKey;
    }

    /**
     * Setter method for the registry subKey.
     * @param theKey The key to set.
     */
    private void setSubKey(String theKey)
    {
        this.myKey = theKey;
    }

    /**
     * Creates the registry key.
     */
    void create()
    {
        try
        {
            if (!util.getBat())
            {
                Win32.createRegKey(getRoot(), getSubKey());
            }
            // Logged whether or not the key was actually created.
            util.debugLevelTwo(util.getSkippedInBatDebugMsg(res.getString("install.reg.create") + getRoot() + '\\' + getSubKey()));
        }
        catch (Throwable ex)
        {
            String title = res.getString("install.regerror.title");
            String tryMessage = res.getString("install.regerror");
            WIOptionPane.show(app, tryMessage, title, 0, -1);
        }
    }

    /**
     * Deletes a registry key at a given Root and subKey
     */
    public void delete()
    {
        try
        {
            if (!util.getBat())
            {
                Win32.deleteRegKey(getRoot(), getSubKey());
            }
            util.debugLevelTwo(util.getSkippedInBatDebugMsg(res.getString("install.reg.delete") + getRoot() + '\\' + getSubKey()));
        }
        catch (Throwable ex)
        {
            // Unlike the other operations, a delete failure goes to the installer's exception
            // handler rather than a registry error dialog.
            Installer.getInstance().exception(ex, false );
        }
    }

    /**
     * Checks the value of the key with another string
     * @param toCheck The value to which we want the key value to be equal.
     * @return TRUE if the value is equal to the key value,
     *         FALSE if not.
     */
    boolean valueEquals(String toCheck)
    {
        // Case-insensitive. A null toCheck gives false, and a failed read compares against "".
        return getValue().equalsIgnoreCase(toCheck);
    }

    /**
     * Get the full key name.
     *
     * @return the full key name.
     */
    String getFullKeyName()
    {
        // Root and subkey only; the value name is not included.
        return getRoot() + '\\' + getSubKey();
    }
}
