/* Stand-in for the maker's com.mathworks.mlwebservices.EmailValidator (not served by any registry):
   checks that text has the form of an email address (name@domain.part) and tells the user when it has not. */
package com.mathworks.mlwebservices;

import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIOptionPane;

import javax.swing.JOptionPane;
import java.util.regex.Pattern;

public final class EmailValidator {
    private static final Pattern sEmailPattern = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");

    private EmailValidator() {
    }

    /** Answers whether the text is an email address; if not, shows an error message in the application. */
    public static boolean validate(InstWizardIntf app, String email) {
        boolean valid = email != null && sEmailPattern.matcher(email.trim()).matches();
        if (!valid) {
            WIOptionPane.show(app, "Enter a valid email address, such as name@example.com.", "Email address",
                    JOptionPane.ERROR_MESSAGE, -1);
        }
        return valid;
    }
}
