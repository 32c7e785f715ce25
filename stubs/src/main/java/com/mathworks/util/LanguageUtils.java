/*
 * Stand-in for the maker's com.mathworks.util.LanguageUtils (not served by any registry):
 * answers questions about the language of the default locale.
 */
package com.mathworks.util;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** True when the default locale's language is Japanese. */
    public static boolean isJapanese() {
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
