package com.vmware.o11n.service.event;

import org.springframework.context.ApplicationEvent;

/**
 * An error that prevents the server from starting.
 */
public class CriticalServerErrorEvent extends ApplicationEvent {

    private static final long serialVersionUID = 1L;

    private final Throwable error;

    /**
     * The error is stored as given; nothing here rejects null.
     */
    public CriticalServerErrorEvent(Object source, Throwable error) {
        super(source);
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
