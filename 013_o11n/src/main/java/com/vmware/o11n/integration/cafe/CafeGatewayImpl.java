/*
 * Adapts the CafeGateway contract onto an injected SolutionRestClientManager, forwarding every
 * method to the manager method of the same name with the same arguments. The four
 * credentialPropagating methods also wrap the manager call in
 * ExplicitSecurityContextProvider.setup(token) and clear(), so the caller's SAML token is in place
 * only while the client is being obtained. The remaining methods pass straight through with no
 * token context. They either hand out the manager's endpoint, registry and lookup services or
 * build solution-user clients, optionally scoped by a tenant id.
 */
package com.vmware.o11n.integration.cafe;

import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.cafe.CafeGateway;

import com.vmware.o11n.integration.cafe.initialization.ExplicitSecurityContextProvider;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of the CafeGateway interface.
 */
public class CafeGatewayImpl implements CafeGateway {

    /**
     * Field injection means this is null until Spring wires the bean, so an instance created with
     * new outside the container throws NullPointerException on any method.
     */
    @Autowired
    private SolutionRestClientManager solutionRestClientManager;

    /**
     * {@inheritDoc}
     */
    public RestClient credentialPropagatingRestClientById(
            final String endPointId, final ISamlToken token) {
        // The try/finally makes clear run whether the manager returns a client or throws, so a
        // failed lookup still undoes the setup below.
        try  {
            // Setup must precede the manager call, since that call is the only step that runs with
            // the token in place; the RestClient is returned to the caller after clear has already
            // run.
            ExplicitSecurityContextProvider.setup(token);
            return solutionRestClientManager.credentialPropagatingRestClientById(endPointId);
        }
        finally  {
            ExplicitSecurityContextProvider.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    public RestClient credentialPropagatingRestClientByService(
            final String serviceId, final String endPointTypeId, final ISamlToken token) {
        // Same setup, delegate and clear sequence as the by-id variant, here resolving by service
        // id and endpoint type id.
        try  {
            ExplicitSecurityContextProvider.setup(token);
            return solutionRestClientManager.credentialPropagatingRestClientByService(serviceId, endPointTypeId);
        }
        finally  {
            ExplicitSecurityContextProvider.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    public RestClient credentialPropagatingRestClientByServiceTypeAndEndpoint(
            final String serviceTypeId, final String endPointTypeId, final ISamlToken token) {
        // Same wrapping; the service type id and endpoint type id are passed on in that order.
        try  {
            ExplicitSecurityContextProvider.setup(token);
            return solutionRestClientManager.credentialPropagatingRestClientByServiceTypeAndEndpoint(serviceTypeId, endPointTypeId);
        }
        finally  {
            ExplicitSecurityContextProvider.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    public RestClient credentialPropagatingRestClientByType(
            final String endPointTypeId, final ISamlToken token) {
        // Same wrapping, resolving by endpoint type id alone.
        try  {
            ExplicitSecurityContextProvider.setup(token);
            return solutionRestClientManager.credentialPropagatingRestClientByType(endPointTypeId);
        }
        finally  {
            ExplicitSecurityContextProvider.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    public EndpointService getEndPointService() {
        // Returned as the manager provides it, with no token context; this getter and the next
        // three are plain pass-throughs.
        return solutionRestClientManager.getEndPointService();
    }

    /**
     * {@inheritDoc}
     */
    public EndPoint getEndpoint(final String serviceId, final String endpointTypeId) {
        return solutionRestClientManager.getEndpoint(serviceId, endpointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RegistryService getRegistryService() {
        return solutionRestClientManager.getRegistryService();
    }

    /**
     * {@inheritDoc}
     */
    public ServiceLookup getServiceLookup() {
        return solutionRestClientManager.getServiceLookup();
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserById(
            final String tenantId, final String endPointId) {
        // Solution-user clients set up no token context. Each overload pair differs only in
        // whether a tenant id comes first, and the manager decides what the form without a tenant
        // means.
        return solutionRestClientManager.restClientForSolutionUserById(tenantId, endPointId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserById(final String endPointId) {
        return solutionRestClientManager.restClientForSolutionUserById(endPointId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByServiceAndEndpointType(
            final String tenantId, final String serviceTypeId, final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByServiceAndEndpointType(tenantId, serviceTypeId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByServiceAndEndpointType(
            final String serviceTypeId, final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByServiceAndEndpointType(serviceTypeId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByServiceId(
            final String tenantId, final String serviceId, final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByServiceId(tenantId, serviceId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByServiceId(
            final String serviceId, final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByServiceId(serviceId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByType(
            final String tenantId, final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByType(tenantId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByType(final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByType(endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByTypeWhenAvailable(
            final String tenantId, final String endPointTypeId) {
        // Forwarded unchanged; this class adds nothing to how the manager handles this call.
        return solutionRestClientManager.restClientForSolutionUserByTypeWhenAvailable(tenantId, endPointTypeId);
    }

    /**
     * {@inheritDoc}
     */
    public RestClient restClientForSolutionUserByTypeWhenAvailable(final String endPointTypeId) {
        return solutionRestClientManager.restClientForSolutionUserByTypeWhenAvailable(endPointTypeId);
    }
}
