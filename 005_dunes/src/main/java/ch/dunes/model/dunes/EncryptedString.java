package ch.dunes.model.dunes;

import java.io.Serializable;

/**
 * A string value that is kept encrypted when it is stored (type "EncryptedString"); the object
 * holds the clear value.
 */
public class EncryptedString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    public EncryptedString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EncryptedString)) {
            return false;
        }
        String other = ((EncryptedString) obj).value;
        // Two null values are equal.
        return value == null ? other == null : value.equals(other);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the clear value.
        return value;
    }
}
