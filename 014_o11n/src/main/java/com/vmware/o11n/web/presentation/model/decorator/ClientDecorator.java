package com.vmware.o11n.web.presentation.model.decorator;

/**
 * Marks decorators that are sent to the client.
 */
public interface ClientDecorator {
    // marker interface for client-side decorators
}
