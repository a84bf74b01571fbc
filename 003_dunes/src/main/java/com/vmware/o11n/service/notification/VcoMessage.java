package com.vmware.o11n.service.notification;

import java.io.Serializable;

/**
 * Base of the notifications posted to the server notification bus: who caused them (session,
 * client and principal).
 */
public class VcoMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The sender fields are final and set only by the constructor. Subclasses add their payload as
     * mutable fields.
     */
    private final String sessionId;

    private final String clientId;

    private final String principal;

    public VcoMessage(String sessionId, String clientId, String principal) {
        this.sessionId = sessionId;
        this.clientId = clientId;
        this.principal = principal;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPrincipal() {
        return principal;
    }
}
