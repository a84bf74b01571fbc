package ch.dunes.model.client;

import java.io.Serializable;

/**
 * A change of a server object: the operation ("new", "edit", "del"...), the id of the object,
 * the changed part and, when the server sent it, the object itself.
 */
public class VSOFactoryChangeToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String ownerId;

    private final String operation;

    private final String target;

    private final Object owner;

    /**
     * No argument is checked, so any of the four fields may be null.
     */
    public VSOFactoryChangeToken(String ownerId, String operation, String target, Object owner) {
        this.ownerId = ownerId;
        this.operation = operation;
        this.target = target;
        this.owner = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOperation() {
        return operation;
    }

    public String getTarget() {
        return target;
    }

    /**
     * The changed object, or null when the server did not send it.
     */
    public Object getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        // Gives, for example, "del 42 (content)". The part in brackets is left out when target is
        // null. A null operation or id prints as the text null.
        return operation + " " + ownerId + (target == null ? "" : " (" + target + ")");
    }
}
