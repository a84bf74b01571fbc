package ch.dunes.vso.sdk.impl;

import ch.dunes.vso.sdk.PluginEndpointConfigurationRepository;
import ch.dunes.vso.sdk.SDKModuleDescription;
import ch.dunes.vso.sdk.endpoints.IEndpointConfigurationService;

import java.io.IOException;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Endpoint configuration service of one plug-in: reads and writes through the repository under the
 * plug-in's module name; a read-only service refuses changes.
 */
public class EndpointConfigurationService implements IEndpointConfigurationService {
    private static final Logger log = LoggerFactory.getLogger(EndpointConfigurationService.class);

    private final SDKModuleDescription module;
    private final boolean readOnly;
    private final PluginEndpointConfigurationRepository repository;

    /**
     * The module name of this plug-in scopes every repository call, so a plug-in never reads or
     * writes another plug-in's configurations through this service.
     */
    public EndpointConfigurationService(SDKModuleDescription module, boolean readOnly,
            PluginEndpointConfigurationRepository repository) {
        this.module = module;
        this.readOnly = readOnly;
        this.repository = repository;
    }

    @Override
    public Collection<EndpointConfigurationSnapshot> getEndpointConfigurations() throws IOException {
        return repository.getEndpointConfigurations(module.getModuleName());
    }

    @Override
    public EndpointConfigurationSnapshot getEndpointConfiguration(String name) throws IOException {
        return repository.getEndpointConfiguration(module.getModuleName(), name);
    }

    @Override
    public String saveEndpointConfiguration(String name, EndpointConfigurationSnapshot configuration)
            throws IOException {
        // This check runs before the repository is touched. A read-only service leaves stored
        // configurations unchanged and reports an IOException, the same as a storage failure.
        checkWritable(name);
        return repository.saveEndpointConfiguration(module.getModuleName(), name, configuration);
    }

    @Override
    public void deleteEndpointConfiguration(String name) throws IOException {
        checkWritable(name);
        repository.deleteEndpointConfiguration(module.getModuleName(), name);
    }

    @Override
    public String getVersion() throws IOException {
        return repository.getVersion(module.getModuleName());
    }

    /**
     * Only save and delete call this, so reads work even when the service is read-only. The log
     * names the configuration, but the exception names only the plug-in.
     */
    private void checkWritable(String name) throws IOException {
        if (readOnly) {
            log.warn("Endpoint configuration '" + name + "' of plug-in '" + module.getModuleName() + "' is read-only");
            throw new IOException("Endpoint configurations of plug-in '" + module.getModuleName() + "' are read-only");
        }
    }
}
