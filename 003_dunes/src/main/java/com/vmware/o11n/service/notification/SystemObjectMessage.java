package com.vmware.o11n.service.notification;

import java.io.Serializable;

/**
 * Notification that a server object changed: the change type, the id of the owner object, the
 * changed target and, when it is to be sent along, the object itself.
 */
public class SystemObjectMessage extends VcoMessage {

    private static final long serialVersionUID = 1L;

    private String changeType;

    private String ownerObjectId;

    private String target;

    private Serializable object;

    /**
     * The object is sent along unless this is turned off.
     */
    private boolean addObjectToMessage = true;

    public SystemObjectMessage(String sessionId, String clientId, String principal) {
        super(sessionId, clientId, principal);
    }

    /**
     * Each fluent setter returns this, so calls can be chained on a new message.
     */
    public SystemObjectMessage changeType(String changeType) {
        this.changeType = changeType;
        return this;
    }

    public SystemObjectMessage ownerObjectId(String ownerObjectId) {
        this.ownerObjectId = ownerObjectId;
        return this;
    }

    public SystemObjectMessage target(String target) {
        this.target = target;
        return this;
    }

    public String getChangeType() {
        return changeType;
    }

    public String getOwnerObjectId() {
        return ownerObjectId;
    }

    public String getTarget() {
        return target;
    }

    public Serializable getObject() {
        return object;
    }

    /**
     * @throws IllegalArgumentException when the object is not serializable
     */
    public void setObject(Object object) {
        // Null is accepted and clears the object. Anything else must be Serializable because the
        // message itself is serialized. After this check, the cast below cannot fail.
        if (object != null && !(object instanceof Serializable)) {
            throw new IllegalArgumentException(object.getClass().getName() + " is not serializable");
        }
        this.object = (Serializable) object;
    }

    public boolean isAddObjectToMessage() {
        return addObjectToMessage;
    }

    public void setAddObjectToMessage(boolean addObjectToMessage) {
        this.addObjectToMessage = addObjectToMessage;
    }
}
