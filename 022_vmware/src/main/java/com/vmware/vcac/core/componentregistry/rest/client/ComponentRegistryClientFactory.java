package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.Registry;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.config.ComponentRegistryConnectionInfoProvider;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.RestClientFactory;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;

import org.springframework.util.Assert;

/**
 * Encapsulates creation and maintenance of singleton {@link ServiceLookup} and {@link RegistryService} instances.
 * Also lazily creates {@link RestClient} for handling underlying communication to these clints. 
 *
 */
public class ComponentRegistryClientFactory {
    
    /**
     * Created on first use by getRestClient and cleared by setAuthentication; every service below
     * shares this one client.
     */
    private RestClient restClient;
    private final RestClientFactory factory;
    private Authentication authentication;
    private RegistryService registryService;
    private EndpointService endpointService;
    private ServiceLookup serviceLookup;
    
    /**
     * Creates instance of a class
     * @param registryConfigurationProvider provides params for instance configuration. 
     */
    public ComponentRegistryClientFactory(ComponentRegistryConnectionInfoProvider registryConfigurationProvider) {
        this(registryConfigurationProvider, null);
    }
    
    /**
     * Creates instance of a class
     * @param registryConfigurationProvider provides params for instance configuration.
     * @param authentication authentication used for operation with ComponentRegistry.
     * @see Authentication
     */
    public ComponentRegistryClientFactory(ComponentRegistryConnectionInfoProvider registryConfigurationProvider,
            Authentication authentication){
        // The message names 'componentRegistryUrl', but the check is on the provider; a null
        // provider fails here, before any factory is built.
        Assert.notNull(registryConfigurationProvider, "'componentRegistryUrl' must not be null.");
        this.factory = RestClientEndPointFactory.createSslRestClientFactory(registryConfigurationProvider);
        // May be null here; that is only an error once a service is first requested, in
        // getRestClient.
        this.authentication = authentication;
    }
    
    /**
     * Factory method for Registry interface for Component Registry operations
     */
    public Registry getRegistry() {
        return getRegistryService();
    }
    
    /**
     * Factory method for lazily initialized {@link RegistryService}
     */
    public RegistryService getRegistryService() {
        // Not synchronized: two threads racing here can each build a RegistryService. Both would
        // wrap the same RestClient.
        if (registryService == null) {
           registryService = new RegistryService(getRestClient());
        }
        return registryService;
    }
    
    /**
     * Factory method for lazily initialized {@link EndpointService}
     */
    public EndpointService getEndpointService() {
        if(endpointService == null)
            endpointService = new EndpointService(getRestClient());
        return endpointService;
    }

    /**
     * Factory method for lazily initialized {@link ServiceLookup}
     */
    public ServiceLookup getServiceLookup() {
        if (serviceLookup == null) {
            serviceLookup = new ServiceLookup(getRestClient());
        }
        return serviceLookup;
    }
    
    /**
     * Lazily initializes RestClient if needed.
     * Synchronized
     */
    protected synchronized RestClient getRestClient() {
        if (restClient == null) {
            if (authentication == null) {
                // Authentication is needed only when the client is first built; set it through the
                // two-argument constructor or setAuthentication before asking for any service.
                throw new IllegalStateException("'authentication' must not be null.");
            }
            restClient = factory.newRestClient(authentication);
        }
        return restClient;
    }
    
    public void setAuthentication(Authentication authentication) {
        this.authentication = authentication;
        // Everything built on the old authentication is dropped, so the next getter rebuilds the
        // client and the services with the new one.
        this.restClient = null;
        this.serviceLookup = null;
        this.endpointService = null;
        this.registryService = null;
    }
    

}
