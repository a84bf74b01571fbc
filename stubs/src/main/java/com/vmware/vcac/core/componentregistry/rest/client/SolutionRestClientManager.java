// Stand-in for the automation platform's manager of REST clients to registered services, as the solution user or propagating the caller's credentials.
package com.vmware.vcac.core.componentregistry.rest.client;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.authentication.sso.client.BaseSsoAuthentication;
import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.InMemoryComponentRegistry;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;

/**
 * Gives REST clients for endpoints known to the component registry (see
 * {@link InMemoryComponentRegistry}). Solution-user clients are cached per tenant and endpoint
 * and authenticate lazily, on each request; credential-propagating clients take the caller's
 * token when they are created and are not cached.
 */
public class SolutionRestClientManager {

    private static final Logger logger = LoggerFactory.getLogger(SolutionRestClientManager.class);

    private final RestClientEndPointFactory endPointFactory;
    private final EndPointAuthenticationManager authenticationManager;
    private final Map<String, CachedClient> solutionClients = new ConcurrentHashMap<String, CachedClient>();
    private RestClient registryRestClient;
    private RegistryService registryService;
    private EndpointService endpointService;
    private ServiceLookup serviceLookup;

    public SolutionRestClientManager(RestClientEndPointFactory endPointFactory,
            EndPointAuthenticationManager authenticationManager) {
        this.endPointFactory = endPointFactory;
        this.authenticationManager = authenticationManager;
    }

    // ---- registry clients

    public synchronized RegistryService getRegistryService() {
        if (registryService == null) {
            registryService = new RegistryService(getRegistryRestClient());
        }
        return registryService;
    }

    public synchronized EndpointService getEndPointService() {
        if (endpointService == null) {
            endpointService = new EndpointService(getRegistryRestClient());
        }
        return endpointService;
    }

    public synchronized ServiceLookup getServiceLookup() {
        if (serviceLookup == null) {
            serviceLookup = new ServiceLookup(getRegistryRestClient());
        }
        return serviceLookup;
    }

    private RestClient getRegistryRestClient() {
        if (registryRestClient == null) {
            registryRestClient = endPointFactory.newRegistryRestClient(new LazySolutionAuthentication(null, null));
        }
        return registryRestClient;
    }

    /** The endpoint of the given type of the given service. */
    public EndPoint getEndpoint(String serviceId, String endpointTypeId) {
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().getEndPoint(serviceId, endpointTypeId);
        if (endPoint == null) {
            throw new IllegalArgumentException("Service " + serviceId + " has no endpoint of type " + endpointTypeId);
        }
        return endPoint;
    }

    // ---- solution user clients

    public RestClient restClientForSolutionUserById(String endPointId) {
        return restClientForSolutionUserById(null, endPointId);
    }

    public RestClient restClientForSolutionUserById(String tenantId, String endPointId) {
        return solutionClient(tenantId, endPointById(endPointId));
    }

    public RestClient restClientForSolutionUserByServiceId(String serviceId, String endPointTypeId) {
        return restClientForSolutionUserByServiceId(null, serviceId, endPointTypeId);
    }

    public RestClient restClientForSolutionUserByServiceId(String tenantId, String serviceId, String endPointTypeId) {
        return solutionClient(tenantId, getEndpoint(serviceId, endPointTypeId));
    }

    public RestClient restClientForSolutionUserByServiceAndEndpointType(String serviceTypeId, String endPointTypeId) {
        return restClientForSolutionUserByServiceAndEndpointType(null, serviceTypeId, endPointTypeId);
    }

    public RestClient restClientForSolutionUserByServiceAndEndpointType(String tenantId, String serviceTypeId,
            String endPointTypeId) {
        return solutionClient(tenantId, endPointByType(serviceTypeId, endPointTypeId));
    }

    public RestClient restClientForSolutionUserByType(String endPointTypeId) {
        return restClientForSolutionUserByType(null, endPointTypeId);
    }

    public RestClient restClientForSolutionUserByType(String tenantId, String endPointTypeId) {
        return solutionClient(tenantId, endPointByType(null, endPointTypeId));
    }

    public RestClient restClientForSolutionUserByTypeWhenAvailable(String endPointTypeId) {
        return restClientForSolutionUserByTypeWhenAvailable(null, endPointTypeId);
    }

    public RestClient restClientForSolutionUserByTypeWhenAvailable(String tenantId, String endPointTypeId) {
        return solutionClient(tenantId, endPointFactory.getEndPointWhenAvailable(null, endPointTypeId));
    }

    // ---- credential propagating clients

    public RestClient credentialPropagatingRestClientById(String endPointId) {
        return propagatingClient(endPointById(endPointId));
    }

    public RestClient credentialPropagatingRestClientByService(String serviceId, String endPointTypeId) {
        return propagatingClient(getEndpoint(serviceId, endPointTypeId));
    }

    public RestClient credentialPropagatingRestClientByServiceTypeAndEndpoint(String serviceTypeId,
            String endPointTypeId) {
        return propagatingClient(endPointByType(serviceTypeId, endPointTypeId));
    }

    public RestClient credentialPropagatingRestClientByType(String endPointTypeId) {
        return propagatingClient(endPointByType(null, endPointTypeId));
    }

    /**
     * Drops (and closes) the cached clients of the given service and of services of the given type.
     */
    public void clearRestClientsCacheForServiceInfo(String serviceInfoId, String serviceTypeId) {
        Iterator<Map.Entry<String, CachedClient>> iterator = solutionClients.entrySet().iterator();
        while (iterator.hasNext()) {
            CachedClient cached = iterator.next().getValue();
            ServiceInfo service = cached.serviceInfoId == null ? null
                    : InMemoryComponentRegistry.getInstance().getService(cached.serviceInfoId);
            boolean sameService = serviceInfoId != null && serviceInfoId.equals(cached.serviceInfoId);
            boolean sameType = serviceTypeId != null && service != null && service.getServiceType() != null
                    && serviceTypeId.equals(service.getServiceType().getServiceTypeId());
            if (sameService || sameType) {
                iterator.remove();
                cached.client.close();
            }
        }
        logger.debug("Cleared REST clients of service {} / type {}", serviceInfoId, serviceTypeId);
    }

    // ---- helpers

    private EndPoint endPointById(String endPointId) {
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().getEndPoint(endPointId);
        if (endPoint == null) {
            throw new IllegalArgumentException("No endpoint with id " + endPointId);
        }
        return endPoint;
    }

    private EndPoint endPointByType(String serviceTypeId, String endPointTypeId) {
        EndPoint endPoint = InMemoryComponentRegistry.getInstance().findEndPointByType(serviceTypeId, endPointTypeId);
        if (endPoint == null) {
            throw new IllegalArgumentException("No endpoint of type " + endPointTypeId
                    + (serviceTypeId == null ? "" : " for service type " + serviceTypeId)
                    + "; register the service or set the system property "
                    + String.format(InMemoryComponentRegistry.ENDPOINT_URL_PROPERTY_PATTERN, endPointTypeId));
        }
        return endPoint;
    }

    private RestClient solutionClient(String tenantId, EndPoint endPoint) {
        String key = tenantId + "|" + endPoint.getId();
        CachedClient cached = solutionClients.get(key);
        if (cached == null || cached.client.isClosed()) {
            ServiceInfo service = endPoint.getServiceInfoId() == null ? null
                    : InMemoryComponentRegistry.getInstance().getService(endPoint.getServiceInfoId());
            RestClient client = endPointFactory.newRestClient(endPoint, new LazySolutionAuthentication(tenantId, service));
            cached = new CachedClient(client, endPoint.getServiceInfoId());
            solutionClients.put(key, cached);
        }
        return cached.client;
    }

    private RestClient propagatingClient(EndPoint endPoint) {
        ServiceInfo service = endPoint.getServiceInfoId() == null ? null
                : InMemoryComponentRegistry.getInstance().getService(endPoint.getServiceInfoId());
        Authentication authentication = authenticationManager.propagatingAuthenticationWithDelegationFor(service);
        return endPointFactory.newRestClient(endPoint, authentication);
    }

    private static final class CachedClient {
        private final RestClient client;
        private final String serviceInfoId;

        private CachedClient(RestClient client, String serviceInfoId) {
            this.client = client;
            this.serviceInfoId = serviceInfoId;
        }
    }

    /**
     * Solution-user authentication made on first use and renewed when its token is no longer valid.
     */
    private final class LazySolutionAuthentication implements Authentication {
        private final String tenantId;
        private final ServiceInfo target;
        private Authentication current;

        private LazySolutionAuthentication(String tenantId, ServiceInfo target) {
            this.tenantId = tenantId;
            this.target = target;
        }

        @Override
        public synchronized void authenticate(HttpRequest request) throws IOException {
            if (current == null || (current instanceof SsoAuthenticationCheck && !((SsoAuthenticationCheck) current).valid())) {
                Authentication created;
                if (target != null && target.getOwnerId() != null) {
                    created = authenticationManager.localSolutionAuthenticationWithDelegationFor(tenantId, target);
                } else {
                    created = authenticationManager.localSolutionAuthentication(tenantId);
                }
                current = created instanceof BaseSsoAuthentication && target == null
                        ? new SsoAuthenticationCheck((BaseSsoAuthentication) created) : created;
            }
            current.authenticate(request);
        }
    }

    /** Wraps a fixed-token authentication so its expiry can be checked. */
    private static final class SsoAuthenticationCheck implements Authentication {
        private final BaseSsoAuthentication delegate;

        private SsoAuthenticationCheck(BaseSsoAuthentication delegate) {
            this.delegate = delegate;
        }

        boolean valid() {
            return SsoUtils.isValid(delegate.getHoKToken());
        }

        @Override
        public void authenticate(HttpRequest request) throws IOException {
            delegate.authenticate(request);
        }
    }
}
