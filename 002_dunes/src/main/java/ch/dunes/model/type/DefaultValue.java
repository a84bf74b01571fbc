package ch.dunes.model.type;

import java.io.Serializable;

/**
 * Marks a value that has not been chosen by the user but comes from the default value of a
 * parameter.
 */
public class DefaultValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public DefaultValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null default shows as an empty string, not as "null".
        return value == null ? "" : value.toString();
    }
}
