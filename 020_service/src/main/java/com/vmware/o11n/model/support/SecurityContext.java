package com.vmware.o11n.model.support;

import java.io.Serializable;

/**
 * What a client sends with each call: its client id, its session id, and whether the call comes
 * from inside the server process.
 */
public class SecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;
    private String sessionId;
    /**
     * False by default, so a new context counts as external until setInternal(true).
     * LocalRestricted depends on this flag.
     */
    private boolean internal;

    public SecurityContext() {
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }
}
