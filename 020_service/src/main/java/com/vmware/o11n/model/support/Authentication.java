package com.vmware.o11n.model.support;

import java.io.Serializable;

import ch.dunes.model.users.VSOUser;

/**
 * The result of a login: the logged-in user and the id of the session opened for it.
 */
public class Authentication implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set once with no setters. The constructor does not check for null, so either value may be
     * null.
     */
    private final VSOUser vsoUser;
    private final String sessionId;

    public Authentication(VSOUser vsoUser, String sessionId) {
        this.vsoUser = vsoUser;
        this.sessionId = sessionId;
    }

    public VSOUser getVsoUser() {
        return vsoUser;
    }

    public String getSessionId() {
        return sessionId;
    }
}
