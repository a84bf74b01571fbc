/*
 * Exposes plugin endpoint configurations by forwarding every call to the injected resource-element
 * persister, and adds only logging and exception translation. Each method catches any exception
 * from the persister, logs it, and rethrows it as an IOException with the original as its cause,
 * so callers handle a single checked type.
 */
package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PluginEndpointConfigurationRepositoryImpl implements PluginEndpointConfigurationRepository
{
	private static final Logger log = LoggerFactory.getLogger(PluginEndpointConfigurationRepositoryImpl.class);
	
	/**
	 * Filled by Spring autowiring. Until then it is null, and any call fails with a
	 * NullPointerException, which the catch blocks wrap as an IOException.
	 */
	@Autowired
	private AbstractResourceElementConfigPersister<EndpointConfigurationSnapshot> resourceConfigPersister = null;
	
	@Override
	public Collection<EndpointConfigurationSnapshot> getEndpointConfigurations(String plugin)
	    throws IOException
	{
		try
		{
			// The persister's list is returned as is, with no copy or filtering.
			List<EndpointConfigurationSnapshot> configSnapshots = resourceConfigPersister.getAll(plugin);
			return configSnapshots;
		}
		catch (Exception ex)
		{
			log.error("Unalbe to get endpoint configurations", ex);
			throw new IOException(ex);
		}
	}

	@Override
	public EndpointConfigurationSnapshot getEndpointConfiguration(String plugin, String name)
	    throws IOException
	{
		try
		{
			return resourceConfigPersister.findConfig(plugin, name);
		}
		catch (Exception ex)
		{
			log.error("Unalbe to get endpoint configuration: ", ex);
			throw new IOException(ex);
		}
	}

	@Override
	public void deleteEndpointConfiguration(String plugin, String name)
	    throws IOException
	{
		try
		{
		    resourceConfigPersister.deleteConfig(plugin, name);
		}
		catch (Exception ex)
		{
			log.error("Unalbe to delete endpoint configuration plugin: " + plugin + " name: " + name, ex);
			throw new IOException(ex);
		}
	}

	@Override
	public String saveEndpointConfiguration(String plugin, String name, EndpointConfigurationSnapshot configuration)
	    throws IOException
	{
		try
		{
		    // Returns whatever string the persister's updateConfig yields; this class does not
		    // interpret it.
		    return resourceConfigPersister.updateConfig(plugin, name, configuration);
		}
		catch (Exception ex)
		{
			log.error("Unalbe to save endpoint configuration plugin: " + plugin + " name: " + name, ex);
			throw new IOException(ex);
		}
	}

	@Override
	public String getVersion(String pluginName) throws IOException
	{
		try
		{
		    // A null or unknown plugin name is passed straight to the persister, which decides the
		    // result.
		    return resourceConfigPersister.getVersion(pluginName);
		}
		catch (Exception ex)
		{
			log.error("Unalbe to get version of endpoint configuration for plugin: " + pluginName, ex);
			throw new IOException(ex);
		}
	}
}
