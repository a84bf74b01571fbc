// Stand-in for the automation platform's object helpers: null-safe equality and comparison.
package com.vmware.vcac.platform.util;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean equalObjects(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }

    /**
     * True when first &gt;= second; a null value counts as smaller than any other value.
     */
    public static <T extends Comparable<? super T>> boolean isGreaterThanOrEqual(T first, T second) {
        if (second == null) {
            return true;
        }
        if (first == null) {
            return false;
        }
        return first.compareTo(second) >= 0;
    }
}
