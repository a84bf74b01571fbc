package com.vmware.o11n.service.notification;

import org.springframework.beans.factory.DisposableBean;

/**
 * Posts notifications to the server notification bus.
 */
public interface VcoNotificationHandler extends DisposableBean {

    /**
     * As a DisposableBean, the handler has destroy() called by Spring when its context closes.
     */
    void postNotification(VcoMessage message);
}
