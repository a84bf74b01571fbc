package ch.dunes.util;

/**
 * Null-safe equality.
 */
public final class ObjectCompare {

    private ObjectCompare() {
    }

    /**
     * Two nulls count as equal. Otherwise a's equals decides, so swapping the arguments can
     * matter.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
