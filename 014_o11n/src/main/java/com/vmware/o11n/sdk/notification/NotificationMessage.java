package com.vmware.o11n.sdk.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * A server notification pushed to browsers as JSON: the JMS message id, its time and its properties.
 */
public class NotificationMessage {

    private String id;
    private long timestamp;
    /**
     * Starts empty and getProperties returns this same map, so callers fill it through the getter;
     * there is no setter.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
