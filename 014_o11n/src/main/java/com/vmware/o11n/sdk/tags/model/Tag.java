package com.vmware.o11n.sdk.tags.model;

/**
 * A tag name and whether it is a global tag (as opposed to a private one of its owner).
 */
public class Tag {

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

    @Override
    public String toString() {
        // A global tag prints with a "(global)" suffix, e.g. "env(global)"; a private tag prints
        // its bare name.
        return global ? name + "(global)" : name;
    }
}
