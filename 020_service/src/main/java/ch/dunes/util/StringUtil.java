package ch.dunes.util;

/**
 * Small string helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, empty or only-whitespace text.
     */
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Character.isWhitespace is false for the no-break space, so text made only of those
            // is not blank.
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasText(String s) {
        return !isBlank(s);
    }

    /**
     * "MyClassName" gives "my.class.name".
     */
    public static String toPointCase(String s) {
        return splitCamelCase(s, '.');
    }

    /**
     * "MyClassName" gives "my_class_name".
     */
    public static String toUnderscoreCase(String s) {
        return splitCamelCase(s, '_');
    }

    /**
     * "myPropertyName" or "my_property_name" gives "My Property Name".
     */
    public static String toTitleCase(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean newWord = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_' || c == '-' || Character.isWhitespace(c)) {
                // A run of separators gives one space, and leading separators give none.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                    sb.append(' ');
                }
                newWord = true;
                continue;
            }
            // Splits only where a lower-case letter is followed by an upper-case one, so
            // "URLValue" stays one word.
            if (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(s.charAt(i - 1))
                    && sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
                sb.append(' ');
                newWord = true;
            }
            sb.append(newWord ? Character.toUpperCase(c) : c);
            newWord = false;
        }
        // Removes a space left by trailing separators.
        return sb.toString().trim();
    }

    private static String splitCamelCase(String s, char separator) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                // Every upper-case letter starts a new part, so "URLName" gives "u.r.l.name". A
                // separator already present is not doubled: "my_Name" gives "my_name".
                if (i > 0 && sb.length() > 0 && sb.charAt(sb.length() - 1) != separator) {
                    sb.append(separator);
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
