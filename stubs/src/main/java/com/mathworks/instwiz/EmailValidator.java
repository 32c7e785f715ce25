/*
 * Stand-in for the maker's com.mathworks.instwiz.EmailValidator (not served by any registry):
 * checks that a text looks like an e-mail address (name@domain.tld, no spaces).
 */
package com.mathworks.instwiz;

import java.util.regex.Pattern;

public final class EmailValidator
{
    private static final Pattern sAddress = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    private EmailValidator()
    {
    }

    public static boolean validate(String address)
    {
        return address != null && sAddress.matcher(address.trim()).matches();
    }
}
