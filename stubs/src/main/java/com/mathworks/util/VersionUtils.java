/*
 * Stand-in for the maker's com.mathworks.util.VersionUtils (not served by any registry):
 * compares dotted version strings ("7.2", "3.1.2") part by part, numerically.
 */
package com.mathworks.util;

public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * Compares two dotted version strings part by part; a missing part counts as 0.
     * Each part is compared by its leading digits as a number, then by any text after them.
     * A null version counts as the empty one.
     * @return -1, 0 or 1 as <code>version1</code> is lower than, equal to or higher than <code>version2</code>
     */
    public static int compareVersionNumbers(String version1, String version2) {
        String[] parts1 = split(version1);
        String[] parts2 = split(version2);
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            String part1 = i < parts1.length ? parts1[i] : "";
            String part2 = i < parts2.length ? parts2[i] : "";
            int result = comparePart(part1, part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private static String[] split(String version) {
        if (version == null || version.trim().length() == 0) {
            return new String[0];
        }
        return version.trim().split("\\.");
    }

    private static int comparePart(String part1, String part2) {
        int digits1 = leadingDigits(part1);
        int digits2 = leadingDigits(part2);
        int result = new java.math.BigInteger(digits1 == 0 ? "0" : part1.substring(0, digits1))
                .compareTo(new java.math.BigInteger(digits2 == 0 ? "0" : part2.substring(0, digits2)));
        if (result == 0) {
            result = part1.substring(digits1).compareTo(part2.substring(digits2));
        }
        return Integer.signum(result);
    }

    private static int leadingDigits(String part) {
        int n = 0;
        while (n < part.length() && Character.isDigit(part.charAt(n))) {
            n++;
        }
        return n;
    }
}
