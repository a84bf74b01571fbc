/*
 * Passes plug-in trigger and gauge events to the policy notification center given at construction.
 * Each push first checks the debug level, so the log string is only built when debug logging is
 * on, then forwards the call.
 */
package ch.dunes.vso.sdk.mbean;

import ch.dunes.vso.sdk.api.IPluginEventPublisher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptingSDKEventPublisher implements IPluginEventPublisher
{
	private final static Logger log = LoggerFactory.getLogger(ScriptingSDKEventPublisher.class);
	
	private IPolicyNotificationCenter notificationCenter; 
	
	public ScriptingSDKEventPublisher(IPolicyNotificationCenter notificationCenter)
	{
		this.notificationCenter = notificationCenter;
	}
	    
	@Override
	public void pushTrigger(String type, String id, String triggerName, Properties additionalProperties) 
	{
		if(log.isDebugEnabled()) log.debug("Sending triggerEvent from owner[" + type + "], with id[" + id + "], triggerName[" + 
				triggerName + "]");
		// Arguments are reordered: this method takes type then id, but the notification center is
		// called with id then type.
		notificationCenter.pushTrigger(id, type, triggerName, additionalProperties);
	}

	@Override
	public void pushGauge(String type, String id, String gaugeName, String deviceName, Double gaugeValue) 
	{
		if(log.isDebugEnabled()) log.debug("Sending gaugeEvent from owner[" + type + "], with id[" + id + "], gaugeName[" + 
				gaugeName + "], deviceName[" + deviceName + "], gaugeValue[" + gaugeValue + "]");
		notificationCenter.pushGauge(id, type, gaugeName, deviceName, gaugeValue);
	}    
}
