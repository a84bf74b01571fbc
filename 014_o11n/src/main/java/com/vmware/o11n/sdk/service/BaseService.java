package com.vmware.o11n.sdk.service;

import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.web.auth.context.VcoContextHolder;

/**
 * Base class for all other services.
 */
public class BaseService {

	private IVSOFactoryClient vcoFactory;
	private boolean useUserProvidedFactoryClient;

	/**
	 * Creates a new instance that obtains the VSOFactory instance from the
	 * ThreadLocal context. Use the other constructor if you have your own
	 * instance created.
	 */
	public BaseService() {
		this.useUserProvidedFactoryClient = false;
	}

	/**
	 * Creates a new instance using the provided VSOFactory instance.
	 */
	public BaseService(final IVSOFactoryClient vcoFactory) {
		this.vcoFactory = vcoFactory;
		this.useUserProvidedFactoryClient = true;
	}

	/**
	 * Returns a VSOFactoryClient to communicate with the Factory service.
	 */
	public IVSOFactoryClient getFactoryClient() {
		// A client passed to the constructor always wins, even if it is null; otherwise the client
		// is looked up per call from the thread-bound context, so it reflects the caller's current
		// thread.
		if (this.useUserProvidedFactoryClient) {
			return this.vcoFactory;
		} else {
			return VcoContextHolder.getFactoryClient();
		}
	}
}
