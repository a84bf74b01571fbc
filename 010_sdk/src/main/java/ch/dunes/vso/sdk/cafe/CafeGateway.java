package ch.dunes.vso.sdk.cafe;

import ch.dunes.vso.sdk.api.ISamlToken;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.core.componentregistry.rest.client.service.EndpointService;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.rest.client.RestClient;

/**
 * Service given to plug-ins to reach the component registry and its endpoints, either with the caller's
 * token or as the solution user.
 */
public interface CafeGateway {

    /**
     * These four clients act with the caller's SAML token. They differ only in how the endpoint is
     * found: by endpoint id, by service, by service type plus endpoint type, or by endpoint type.
     */
    RestClient credentialPropagatingRestClientById(String endPointId, ISamlToken token);

    RestClient credentialPropagatingRestClientByService(String serviceId, String endPointTypeId, ISamlToken token);

    RestClient credentialPropagatingRestClientByServiceTypeAndEndpoint(String serviceTypeId, String endPointTypeId,
            ISamlToken token);

    RestClient credentialPropagatingRestClientByType(String endPointTypeId, ISamlToken token);

    /**
     * These give direct access to the registry services behind the client helpers.
     */
    EndpointService getEndPointService();

    EndPoint getEndpoint(String serviceId, String endpointTypeId);

    RegistryService getRegistryService();

    ServiceLookup getServiceLookup();

    /**
     * These clients act as the solution user instead of a caller. Each lookup has an overload with
     * a tenant id and one without.
     */
    RestClient restClientForSolutionUserById(String tenantId, String endPointId);

    RestClient restClientForSolutionUserById(String endPointId);

    RestClient restClientForSolutionUserByServiceAndEndpointType(String tenantId, String serviceTypeId,
            String endPointTypeId);

    RestClient restClientForSolutionUserByServiceAndEndpointType(String serviceTypeId, String endPointTypeId);

    RestClient restClientForSolutionUserByServiceId(String tenantId, String serviceId, String endPointTypeId);

    RestClient restClientForSolutionUserByServiceId(String serviceId, String endPointTypeId);

    RestClient restClientForSolutionUserByType(String tenantId, String endPointTypeId);

    RestClient restClientForSolutionUserByType(String endPointTypeId);

    RestClient restClientForSolutionUserByTypeWhenAvailable(String tenantId, String endPointTypeId);

    RestClient restClientForSolutionUserByTypeWhenAvailable(String endPointTypeId);
}
