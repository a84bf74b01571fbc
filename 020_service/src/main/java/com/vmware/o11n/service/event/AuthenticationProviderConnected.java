package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * The connection to the authentication provider (directory or SSO) is established.
 */
public class AuthenticationProviderConnected extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no data beyond the source given by the publisher.
     */
    public AuthenticationProviderConnected(Object source) {
        super(source);
    }
}
