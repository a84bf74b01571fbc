package ch.dunes.model.tagging;

import java.io.Serializable;

/**
 * A tag name, private to a user or global.
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean global;

    public Tag(String name, boolean global) {
        this.name = name;
        this.global = global;
    }

    public String getName() {
        return name;
    }

    public boolean isGlobal() {
        return global;
    }

    /**
     * The tag name without surrounding white space; null for a null or blank name.
     */
    public static String normalizeOrNull(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Tag)) {
            return false;
        }
        Tag other = (Tag) obj;
        // The global flag is part of identity: private "a" and global "a" differ. Two null names
        // are equal.
        return global == other.global && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Adding 1 for global makes "a" and ":a" usually hash apart, while equal tags always hash
        // alike.
        return (name == null ? 0 : name.hashCode()) + (global ? 1 : 0);
    }

    @Override
    public String toString() {
        // A leading ':' marks a global tag; global "x" prints ":x".
        return global ? ":" + name : name;
    }
}
