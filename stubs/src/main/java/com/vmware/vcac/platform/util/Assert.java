// Stand-in for the automation platform's argument assertions (IllegalArgumentException on failure).
package com.vmware.vcac.platform.util;

/**
 * Argument checks that throw {@link IllegalArgumentException} with the given message.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void hasText(String text, String message) {
        if (StringUtil.isBlank(text)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
