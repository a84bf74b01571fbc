package ch.dunes.model.tagging;

import java.io.Serializable;

/**
 * A tag query condition: the object has the tag (global or the caller's own), with the given value
 * when a value is set.
 */
public class HasTagCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String tag;
    private final String value;
    private final boolean global;

    public HasTagCondition(String tag, String value, boolean global) {
        this.tag = tag;
        this.value = value;
        this.global = global;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public boolean isGlobal() {
        return global;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HasTagCondition)) {
            return false;
        }
        HasTagCondition other = (HasTagCondition) obj;
        // All three must match; a null tag or value equals only null.
        return global == other.global && (tag == null ? other.tag == null : tag.equals(other.tag))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        int h = tag == null ? 0 : tag.hashCode();
        h = h * 31 + (value == null ? 0 : value.hashCode());
        // Doubling leaves the low bit for global, so conditions that differ only in global hash
        // apart.
        return h * 2 + (global ? 1 : 0);
    }

    @Override
    public String toString() {
        // A leading ":" marks global and "=value" shows only with a value, as in ":color=red".
        return (global ? ":" : "") + tag + (value != null ? "=" + value : "");
    }
}
