// Stand-in for the component registry server: an in-process record of the registered services and their endpoints.
package com.vmware.vcac.core.componentregistry.rest.client.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointProtocol;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointType;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;

/**
 * The component registry is not rebuilt: registrations made in this process are recorded here and
 * lookups are answered from this record. Endpoints of services that nobody registered in this
 * process come from settings: the system property {@code platform.registry.endpoint.<endPointTypeId>.url}
 * gives the URL of an endpoint type, and {@code platform.registry.sso.url} (else the address of the in-process
 * sign-on stand-in, {@code com.vmware.vim.sso.standin.url}) the URL of the SSO server.
 */
public final class InMemoryComponentRegistry {

    public static final String ENDPOINT_URL_PROPERTY_PATTERN = "platform.registry.endpoint.%s.url";
    public static final String SSO_URL_PROPERTY = "platform.registry.sso.url";
    public static final String SSO_STANDIN_URL_PROPERTY = "com.vmware.vim.sso.standin.url";
    public static final String SSO_ENDPOINT_TYPE_ID = "sso";

    private static final Logger logger = LoggerFactory.getLogger(InMemoryComponentRegistry.class);
    private static final InMemoryComponentRegistry INSTANCE = new InMemoryComponentRegistry();

    private final Map<String, ServiceInfo> services = new LinkedHashMap<String, ServiceInfo>();

    private InMemoryComponentRegistry() {
    }

    public static InMemoryComponentRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Records (or replaces) a registration; missing service and endpoint ids are generated.
     */
    public synchronized ServiceInfo register(ServiceInfo serviceInfo) {
        if (serviceInfo.getId() == null) {
            serviceInfo.setId(UUID.randomUUID().toString());
        }
        for (EndPoint endPoint : serviceInfo.getEndPoints()) {
            endPoint.setServiceInfoId(serviceInfo.getId());
            if (endPoint.getId() == null) {
                endPoint.setId(serviceInfo.getId() + "." + endPoint.getEndPointType().getTypeId());
            }
        }
        services.put(serviceInfo.getId(), serviceInfo);
        logger.info("Registered service {} ({}) with {} endpoint(s)", serviceInfo.getName(), serviceInfo.getId(),
                serviceInfo.getEndPoints().size());
        return serviceInfo;
    }

    public synchronized List<ServiceInfo> getServices() {
        return new ArrayList<ServiceInfo>(services.values());
    }

    public synchronized ServiceInfo getService(String serviceId) {
        return services.get(serviceId);
    }

    public synchronized List<ServiceInfo> getServicesOfType(String serviceTypeId) {
        List<ServiceInfo> result = new ArrayList<ServiceInfo>();
        for (ServiceInfo info : services.values()) {
            if (info.getServiceType() != null && serviceTypeId != null
                    && serviceTypeId.equals(info.getServiceType().getServiceTypeId())) {
                result.add(info);
            }
        }
        return result;
    }

    /** The endpoint with the given id, or null. */
    public synchronized EndPoint getEndPoint(String endPointId) {
        for (ServiceInfo info : services.values()) {
            for (EndPoint endPoint : info.getEndPoints()) {
                if (endPoint.getId() != null && endPoint.getId().equals(endPointId)) {
                    return endPoint;
                }
            }
        }
        return null;
    }

    /** The endpoint of the given type of the given service, or null. */
    public synchronized EndPoint getEndPoint(String serviceId, String endPointTypeId) {
        ServiceInfo info = services.get(serviceId);
        if (info == null) {
            return null;
        }
        for (EndPoint endPoint : info.getEndPoints()) {
            if (endPointTypeId.equals(endPoint.getEndPointType().getTypeId())) {
                return endPoint;
            }
        }
        return null;
    }

    /**
     * An endpoint of the given type: a registered one (services of the given service type only,
     * when that is not null), else the one configured by setting, else null.
     */
    public synchronized EndPoint findEndPointByType(String serviceTypeId, String endPointTypeId) {
        for (ServiceInfo info : services.values()) {
            if (serviceTypeId != null && (info.getServiceType() == null
                    || !serviceTypeId.equals(info.getServiceType().getServiceTypeId()))) {
                continue;
            }
            for (EndPoint endPoint : info.getEndPoints()) {
                if (endPointTypeId.equals(endPoint.getEndPointType().getTypeId())) {
                    return endPoint;
                }
            }
        }
        return configuredEndPoint(endPointTypeId,
                System.getProperty(String.format(ENDPOINT_URL_PROPERTY_PATTERN, endPointTypeId)));
    }

    /** The SSO server endpoint, from the settings; null when neither is set. */
    public EndPoint getSsoEndPoint() {
        String url = System.getProperty(SSO_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = System.getProperty(SSO_STANDIN_URL_PROPERTY);
        }
        return configuredEndPoint(SSO_ENDPOINT_TYPE_ID, url);
    }

    private static EndPoint configuredEndPoint(String endPointTypeId, String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        EndPoint endPoint = new EndPoint();
        EndPointType type = new EndPointType();
        type.setTypeId(endPointTypeId);
        type.setProtocol(EndPointProtocol.REST);
        endPoint.setEndPointType(type);
        endPoint.setId(endPointTypeId);
        endPoint.setUrl(url.trim());
        return endPoint;
    }
}
