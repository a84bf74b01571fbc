package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * The node is ready: plug-ins are installed and the authentication provider is connected, so policies, tasks and workflows may start.
 */
public class ServerReadyToStartEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no data beyond the source given by the publisher.
     */
    public ServerReadyToStartEvent(Object source) {
        super(source);
    }
}
