/*
 * Keeps named service instances in an unsynchronized HashMap. Registering an existing name
 * replaces the old instance, and an unknown name returns null.
 */
package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.IServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistryImpl implements IServiceRegistry
{
	private final Map<String, Object> services = new HashMap<String, Object>();

	public void registerService(String name, Object instance)
	{
		services.put(name, instance);
	}

	public Object getService(String name)
	{
		return services.get(name);
	}

}
