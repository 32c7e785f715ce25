/*
 * Stand-in for the maker's com.mathworks.util.ArrayUtils (not served by any registry):
 * holds shared empty arrays (e.g. for Collection.toArray).
 */
package com.mathworks.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static final class EmptyObjects {
        public static final String[] STRING = new String[0];

        private EmptyObjects() {
        }
    }
}
