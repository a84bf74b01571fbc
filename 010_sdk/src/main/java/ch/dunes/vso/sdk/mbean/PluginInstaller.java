/*
 * Runs the plug-in server installation once, when the Spring context is first refreshed, and
 * reports the outcome as an application event. Only the first refresh event gets past the
 * synchronized flag check; later ones return at once. On success a plug-ins-installed event is
 * published; on any exception a critical server error event wrapping the cause is published
 * instead. setApplicationEventPublisher must have run before the first refresh arrives.
 */
package ch.dunes.vso.sdk.mbean;

import ch.dunes.ejb.client.VSOInternalServerFactoryClient;

import com.vmware.o11n.service.event.CriticalServerErrorEvent;
import com.vmware.o11n.service.event.PluginsInstalledEvent;
import com.vmware.o11n.service.sdk.IScriptingSDK;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class PluginInstaller implements ApplicationListener<ContextRefreshedEvent>, ApplicationEventPublisherAware {

	private final static Logger log = LoggerFactory.getLogger(PluginInstaller.class);
	
	@Autowired
	private IScriptingSDK scriptingSDK;
	
	@Autowired
	private VSOInternalServerFactoryClient factory;
	
	/**
	 * Set under this instance's monitor by the first refresh and never reset, so the installation
	 * runs at most once per instance.
	 */
	private boolean invoked;
	private ApplicationEventPublisher applicationEventPublisher;

	@Override
	public void onApplicationEvent(final ContextRefreshedEvent event) 
	{	  
		Exception error = null;
		boolean installed = false;
		
	    synchronized(this) 
	    {
			if(invoked) 
				return;

			invoked = true;
	    }

		try 
		{							
			scriptingSDK.performPluginServerInstallation(factory);
			installed = true;
		}
		catch (Exception e) 
		{
			error = e;
			log.error(
					"Unable to perform installation for plug-in. " + e.getClass().getName()
					+ ": " + e.getMessage());
			log.trace(e.getMessage(), e);
		} 
		finally 
		{
			// installed is true only if the installation call returned normally; otherwise error
			// holds the exception that was caught.
			if(installed)
			{
				// Notify that all plugins are installed
				applicationEventPublisher.publishEvent(new PluginsInstalledEvent(installed));
			}
			else
			{
				applicationEventPublisher.publishEvent(new CriticalServerErrorEvent(this, 
						new RuntimeException("Unable to perform installation for plug-in.", error)));
			}
		}
	}

	/**
	 * @param applicationEventPublisher the applicationEventPublisher to set
	 */
	public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher)
	{
		this.applicationEventPublisher = applicationEventPublisher;
	}
}
