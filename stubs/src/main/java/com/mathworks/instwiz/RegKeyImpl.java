/*
 * Stand-in for the maker's com.mathworks.instwiz.RegKeyImpl (not served by any registry):
 * this machine has no Windows registry, so keys and values are kept in a properties file,
 * ".instwiz-registry.properties" in the folder named by the system property "instwiz.registry.dir"
 * (the user's home folder by default); what one run writes the next reads. Key names are compared
 * ignoring case, as Windows does.
 */
package com.mathworks.instwiz;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class RegKeyImpl implements RegKey
{
    /** The system property naming the folder of the registry file. */
    public static final String DIRECTORY_PROPERTY = "instwiz.registry.dir";
    /** The registry file's name. */
    public static final String FILE_NAME = ".instwiz-registry.properties";

    /* Entries: "K|<root>\<subkey>" marks a key; "V|<root>\<subkey>|<value name>" holds a value. */
    private static final String KEY_PREFIX = "K|";
    private static final String VALUE_PREFIX = "V|";
    private static final Object LOCK = new Object();

    private final InstWizardIntf fApp;
    private final String fRoot;
    private final String fSubKey;
    private final String fValueName;

    /** The default value of a key. */
    public RegKeyImpl(InstWizardIntf app, String root, String subKey)
    {
        this(app, root, subKey, null);
    }

    /**
     * @param root      the hive, e.g. "HKEY_LOCAL_MACHINE"
     * @param subKey    the key under the hive, e.g. "SOFTWARE\MathWorks\MATLAB\7.6"
     * @param valueName the value's name, null for the key's default value
     */
    public RegKeyImpl(InstWizardIntf app, String root, String subKey, String valueName)
    {
        fApp = app;
        fRoot = root;
        fSubKey = subKey;
        fValueName = valueName;
    }

    public String getFullKeyName()
    {
        return fRoot + "\\" + fSubKey;
    }

    public String getValue()
    {
        synchronized (LOCK)
        {
            String value = load().getProperty(valueEntry());
            return value == null ? "" : value;
        }
    }

    public boolean valueEquals(String text)
    {
        return getValue().equalsIgnoreCase(text);
    }

    public void setValue(String value)
    {
        synchronized (LOCK)
        {
            Properties p = load();
            if (value == null)
            {
                p.remove(valueEntry());
            }
            else
            {
                addKeys(p);
                p.setProperty(valueEntry(), value);
            }
            save(p);
        }
    }

    public void create()
    {
        synchronized (LOCK)
        {
            Properties p = load();
            addKeys(p);
            save(p);
        }
    }

    public void delete()
    {
        synchronized (LOCK)
        {
            Properties p = load();
            if (fValueName != null)
            {
                p.remove(valueEntry());
            }
            else
            {
                String key = keyName();
                List<String> doomed = new ArrayList<String>();
                for (String entry : p.stringPropertyNames())
                {
                    String name = entry.substring(2);
                    if (name.equals(key) || name.startsWith(key + "\\") || name.startsWith(key + "|"))
                    {
                        doomed.add(entry);
                    }
                }
                for (String entry : doomed)
                {
                    p.remove(entry);
                }
            }
            save(p);
        }
    }

    /** The key's name as stored: root and subkey, lower case, without a trailing backslash. */
    private String keyName()
    {
        String name = (fRoot + "\\" + fSubKey).toLowerCase(Locale.ENGLISH);
        while (name.endsWith("\\"))
        {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    private String valueEntry()
    {
        String valueName = fValueName == null ? "" : fValueName.toLowerCase(Locale.ENGLISH);
        return VALUE_PREFIX + keyName() + "|" + valueName;
    }

    /** Marks the key and each key above it as existing. */
    private void addKeys(Properties p)
    {
        String name = keyName();
        int root = name.indexOf('\\');
        while (name.length() > root && root >= 0)
        {
            p.setProperty(KEY_PREFIX + name, "");
            name = name.substring(0, Math.max(name.lastIndexOf('\\'), 0));
        }
    }

    private static File file()
    {
        String dir = System.getProperty(DIRECTORY_PROPERTY, System.getProperty("user.home"));
        return new File(dir, FILE_NAME);
    }

    private Properties load()
    {
        Properties p = new Properties();
        File f = file();
        if (f.isFile())
        {
            try (InputStream in = new FileInputStream(f))
            {
                p.load(in);
            }
            catch (IOException e)
            {
                fApp.exception(e, false);
            }
        }
        return p;
    }

    private void save(Properties p)
    {
        File f = file();
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null)
        {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(f))
        {
            p.store(out, "Windows registry kept by the wizard (stand-in)");
        }
        catch (IOException e)
        {
            fApp.exception(e, false);
        }
    }
}
