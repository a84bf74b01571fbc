// Stand-in for the automation platform's string helpers: blank checks, "{n}" substitution and prefix stripping.
package com.vmware.vcac.platform.util;

/**
 * String helpers used by the platform client code.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Replaces each "{n}" placeholder of the pattern with the n-th argument (as text).
     */
    public static String substitute(String pattern, Object... args) {
        if (pattern == null) {
            return null;
        }
        String result = pattern;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return result;
    }

    /**
     * Returns the value without the given prefix, or the value unchanged when it does not start with it.
     */
    public static String stripPrefix(String prefix, String value) {
        if (value == null || isNullOrEmpty(prefix) || !value.startsWith(prefix)) {
            return value;
        }
        return value.substring(prefix.length());
    }
}
