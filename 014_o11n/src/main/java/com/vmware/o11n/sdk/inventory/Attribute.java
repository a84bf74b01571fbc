package com.vmware.o11n.sdk.inventory;

/**
 * A named attribute of an inventory item, with its value as a string.
 */
public class Attribute {

    private final String name;
    private final String value;

    /**
     * Chosen at compile time for String arguments. For a string it gives the same value as the
     * Object form.
     */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * For non-string values (flags, numbers): the value is kept as its string form, null stays null.
     */
    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value == null ? null : value.toString();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example "vmName=web01". A null value prints as "null".
        return name + "=" + value;
    }
}
