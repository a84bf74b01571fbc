/*
 * Stores endpoint configuration snapshots per module and endpoint name: it lists, reads, deletes
 * and saves them, and reports a per-module version string. Every operation can fail with
 * IOException.
 */
package ch.dunes.vso.sdk;

import ch.dunes.vso.sdk.impl.EndpointConfigurationSnapshot;

import java.io.IOException;
import java.util.Collection;

public interface PluginEndpointConfigurationRepository {

	Collection<EndpointConfigurationSnapshot> getEndpointConfigurations(String moduleName) throws IOException;

	EndpointConfigurationSnapshot getEndpointConfiguration(String moduleName, String endpointName) throws IOException;

	void deleteEndpointConfiguration(String moduleName, String endpointName) throws IOException;

	/**
	 * The module and endpoint names are passed alongside the snapshot, not read from it.
	 */
	String saveEndpointConfiguration(String moduleName, String endpointName, EndpointConfigurationSnapshot endpointSnapshot)
           throws IOException;

    /**
     * Get version of the endpoint configuration of the plugin.
     */
    String getVersion(String moduleName) throws IOException;
}
