// Stand-in for the sign-on server's admin client argument checks.
package com.vmware.vim.sso.admin.impl.util;

import java.util.Collection;

/**
 * Argument checks; a failed check throws IllegalArgumentException naming the argument.
 */
public final class ValidateUtil {

    private ValidateUtil() {
    }

    public static void validateNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " should not be null");
        }
    }

    public static void validateNotEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " should not be empty");
        }
    }

    public static void validateNotEmpty(char[] value, String name) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException(name + " should not be empty");
        }
    }

    public static void validateNotEmpty(Object[] value, String name) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException(name + " should not be empty");
        }
    }

    public static void validateNotEmpty(Collection<?> value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " should not be empty");
        }
    }

    public static void validatePositiveNumber(long value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " should be a positive number");
        }
    }
}
