package ch.dunes.util;

/**
 * Holds one value, so that a method can hand back a second result.
 */
public class Holder<T> {

    /**
     * A public field, read and written directly, without synchronization.
     */
    public T value;

    public Holder() {
    }

    public Holder(T value) {
        this.value = value;
    }
}
