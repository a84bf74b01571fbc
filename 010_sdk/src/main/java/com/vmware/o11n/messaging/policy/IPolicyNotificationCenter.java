package com.vmware.o11n.messaging.policy;

import java.util.Properties;

/**
 * Dispatches plug-in triggers, gauges, watcher events and custom events to the policies and workflows that
 * wait for them.
 */
public interface IPolicyNotificationCenter {

    /**
     * The id and type name the object the event is about, and triggerName chooses which of its
     * triggers fired.
     */
    void pushTrigger(String id, String type, String triggerName, Properties additionalProperties);

    void pushGauge(String id, String type, String gaugeName, String deviceName, Double gaugeValue);

    void pushWatcherEvent(String id, String moduleName, Properties properties);

    void postCustomEvent(String type, String key, Properties properties);
}
