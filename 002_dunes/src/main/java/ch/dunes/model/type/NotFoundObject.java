package ch.dunes.model.type;

import java.io.Serializable;

/**
 * Stands for an object whose string form could be read but whose object was not found; it keeps
 * the string so that the value can be written back unchanged.
 */
public class NotFoundObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;

    /**
     * Written back as it stands when the value is saved again, so an unresolved reference is kept.
     */
    private final String originalStringRepresentation;

    public NotFoundObject(String type, String originalStringRepresentation) {
        this.type = type;
        this.originalStringRepresentation = originalStringRepresentation;
    }

    public String getType() {
        return type;
    }

    public String getOriginalStringRepresentation() {
        return originalStringRepresentation;
    }

    @Override
    public String toString() {
        // Only for display; the string form comes from getOriginalStringRepresentation.
        return "Not found : " + type + " (" + originalStringRepresentation + ")";
    }
}
