package ch.dunes.array;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * Copies the elements into a new array of the given element type; null gives null.
     *
     * @throws ArrayStoreException when an element is not of that type
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] toTypedArray(Object[] source, Class<T> type) {
        if (source == null) {
            return null;
        }
        // The array is created with the runtime element type, so the result really is a T[] and
        // not an Object[].
        T[] result = (T[]) Array.newInstance(type, source.length);
        // An element of another type makes the copy throw ArrayStoreException, and the partly
        // filled array is discarded.
        System.arraycopy(source, 0, result, 0, source.length);
        return result;
    }
}
