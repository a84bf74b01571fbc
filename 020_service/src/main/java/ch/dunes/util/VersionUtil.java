package ch.dunes.util;

/**
 * Compares dotted version texts such as "1.2.10".
 */
public final class VersionUtil {

    private VersionUtil() {
    }

    /**
     * Negative when v1 is older than v2, 0 when equal, positive when newer. Parts are compared as
     * numbers when both are numeric, as text otherwise; null counts as the oldest.
     */
    public static int compareVersions(String v1, String v2) {
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        // Both dots and hyphens split parts, so "1.2-3" has three parts: 1, 2 and 3.
        String[] p1 = v1.trim().split("[.\\-]");
        String[] p2 = v2.trim().split("[.\\-]");
        int n = Math.max(p1.length, p2.length);
        for (int i = 0; i < n; i++) {
            // A missing part counts as "0", so "1.2" equals "1.2.0".
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int c;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                // Numeric parts compare by value, with no overflow for long parts, so "10" is
                // newer than "9". Text order would put "10" first.
                c = new java.math.BigInteger(a).compareTo(new java.math.BigInteger(b));
            } else {
                c = a.compareTo(b);
            }
            if (c != 0) {
                // Only the sign is kept, so callers get -1, 0 or 1.
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
