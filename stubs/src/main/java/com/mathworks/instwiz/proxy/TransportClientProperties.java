/*
 * Stand-in for the transport settings of the maker's com.mathworks.instwiz.proxy package (not served by
 * any registry; its callers reach it only through InstWizard.getTransportClientProperties()): the HTTP
 * proxy the web services are reached through. Each setting is also set as the Java system property that
 * java.net and Axis read (http.proxyHost, http.proxyPort, http.proxyUser, http.proxyPassword, and the
 * https.* host and port).
 */
package com.mathworks.instwiz.proxy;

public final class TransportClientProperties
{
    private String fProxyHost = "";
    private String fProxyPort = "";
    private String fProxyUser = "";
    private String fProxyPassword = "";

    public synchronized String getProxyHost()
    {
        return fProxyHost;
    }

    public synchronized void setProxyHost(String host)
    {
        fProxyHost = clean(host);
        setSystemProperty("http.proxyHost", fProxyHost);
        setSystemProperty("https.proxyHost", fProxyHost);
    }

    public synchronized String getProxyPort()
    {
        return fProxyPort;
    }

    public synchronized void setProxyPort(String port)
    {
        fProxyPort = clean(port);
        setSystemProperty("http.proxyPort", fProxyPort);
        setSystemProperty("https.proxyPort", fProxyPort);
    }

    public synchronized String getProxyUser()
    {
        return fProxyUser;
    }

    public synchronized void setProxyUser(String user)
    {
        fProxyUser = clean(user);
        setSystemProperty("http.proxyUser", fProxyUser);
    }

    public synchronized String getProxyPassword()
    {
        return fProxyPassword;
    }

    public synchronized void setProxyPassword(String password)
    {
        fProxyPassword = password == null ? "" : password;
        setSystemProperty("http.proxyPassword", fProxyPassword);
    }

    private static String clean(String value)
    {
        return value == null ? "" : value.trim();
    }

    /** Sets the property, or clears it for "". */
    private static void setSystemProperty(String name, String value)
    {
        if ("".equals(value))
        {
            System.clearProperty(name);
        }
        else
        {
            System.setProperty(name, value);
        }
    }
}
