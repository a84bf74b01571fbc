package com.vmware.o11n.security.util;

/**
 * A value that is computed again once it has expired. By default it expires a given time after it
 * was computed; a negative timeout means it only expires when a subclass says so. An empty value
 * (see {@link #isEmpty()}) is computed again on each access.
 *
 * @param <T> the type of the value
 */
public abstract class TemporalVariable<T> {

    /** The current value. */
    protected T t;

    /** When the current value was computed (milliseconds), 0 before the first time. */
    protected long lastNewValueReturnedAt;

    private final long timeout;

    /**
     * @param timeout how long a value stays valid, in milliseconds; negative for no time limit
     */
    public TemporalVariable(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Computes a new value.
     */
    public abstract T newValue();

    /**
     * True when the value is older than the timeout.
     */
    protected boolean isExpired() {
        // For example, with a timeout of 60000 and a value made at 1000, it expires after 61000,
        // strictly later.
        return timeout >= 0 && System.currentTimeMillis() - lastNewValueReturnedAt > timeout;
    }

    /**
     * True when there is no usable value.
     */
    public boolean isEmpty() {
        return t == null;
    }

    /**
     * The current value, computed again first if it is missing, empty or expired.
     */
    public synchronized T get() {
        // A stamp of 0 forces the first computation even with a negative timeout or a preset
        // value.
        if (lastNewValueReturnedAt == 0 || isEmpty() || isExpired()) {
            t = newValue();
            // Time is counted from the end of newValue. If newValue throws, the old value and
            // stamp stay.
            lastNewValueReturnedAt = System.currentTimeMillis();
        }
        return t;
    }
}
