/*
 * Stand-in for the maker's com.mathworks.instwiz.WIUtilities (not served by any registry):
 * replaces environment variable references (%NAME%) in a text with their values, and writes bytes as hex.
 */
package com.mathworks.instwiz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WIUtilities
{
    private static final Pattern ENV_VAR = Pattern.compile("%([^%\\s]+)%");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private WIUtilities()
    {
    }

    /**
     * @return text with each %NAME% of a set environment variable replaced by its value;
     *         references to unset variables are left as they are
     */
    public static String replaceEnvVarsWithValues(String text)
    {
        if (text == null)
        {
            return null;
        }
        Matcher m = ENV_VAR.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find())
        {
            String value = System.getenv(m.group(1));
            m.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(result);
        return result.toString();
    }

    /** @return the bytes as lower-case hexadecimal digits, two a byte */
    public static String toHex(byte[] bytes)
    {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++)
        {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
