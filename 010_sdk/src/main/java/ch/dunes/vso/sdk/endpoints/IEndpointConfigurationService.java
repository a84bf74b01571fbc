package ch.dunes.vso.sdk.endpoints;

import ch.dunes.vso.sdk.impl.EndpointConfigurationSnapshot;

import java.io.IOException;
import java.util.Collection;

/**
 * Stores the endpoint configurations of one plug-in.
 */
public interface IEndpointConfigurationService {

    /**
     * Configurations are keyed by name, and every operation can fail with IOException.
     */
    Collection<EndpointConfigurationSnapshot> getEndpointConfigurations() throws IOException;

    EndpointConfigurationSnapshot getEndpointConfiguration(String name) throws IOException;

    String saveEndpointConfiguration(String name, EndpointConfigurationSnapshot configuration) throws IOException;

    void deleteEndpointConfiguration(String name) throws IOException;

    String getVersion() throws IOException;
}
