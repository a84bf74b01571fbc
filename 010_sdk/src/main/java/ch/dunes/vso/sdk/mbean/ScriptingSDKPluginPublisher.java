/*
 * Publishes watcher events for a single plug-in module by adding the module name fixed at
 * construction to each event sent to the policy notification center.
 */
package ch.dunes.vso.sdk.mbean;

import ch.dunes.vso.sdk.api.IPluginPublisher;

import com.vmware.o11n.messaging.policy.IPolicyNotificationCenter;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptingSDKPluginPublisher implements IPluginPublisher
{
	private final static Logger log = LoggerFactory.getLogger(ScriptingSDKPluginPublisher.class);
	
	private String moduleName;
	
	private IPolicyNotificationCenter notificationCenter; 
	
	public ScriptingSDKPluginPublisher(String moduleName, IPolicyNotificationCenter notificationCenter)
	{
		this.moduleName = moduleName;
		this.notificationCenter = notificationCenter;
	}	    
    
	@Override
	public void pushWatcherEvent(String id, Properties properties) 
	{
		if(log.isDebugEnabled()) log.debug("Sending watcherEvent from module[" + moduleName + "] with id[" + id + "]");
		// Callers supply only the watcher id and properties; the module name always comes from the
		// constructor.
		notificationCenter.pushWatcherEvent(id, moduleName, properties);
	}    
}
