// Stand-in for the automation platform's array helpers.
package com.vmware.vcac.platform.util;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
