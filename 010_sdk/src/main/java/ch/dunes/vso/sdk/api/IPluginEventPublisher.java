package ch.dunes.vso.sdk.api;

import java.util.Properties;

/**
 * Receives the triggers and gauges a plug-in fires for its objects.
 */
public interface IPluginEventPublisher {

    /**
     * type and id name the plug-in object that the trigger or gauge belongs to.
     */
    public void pushTrigger(String type, String id, String triggerName, Properties additionalProperties);

    public void pushGauge(String type, String id, String gaugeName, String deviceName, Double gaugeValue);
}
