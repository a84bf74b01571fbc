/*
 * Builds the ServiceInfo that describes a service for registration. The constructors set name,
 * product and type ids and a default version. Each addEndPoint call records an endpoint with its
 * type, protocol and SSL trusts, and remembers its URL part by type id. Setters gather host, port,
 * schema and path. buildServiceInfo then composes the base URL once and fills in every endpoint's
 * URL and the shared certificate thumbprints. After the first build, later calls return the same
 * object without touching its endpoints again.
 */
package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.componentregistry.rest.stubs.EndPoint;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointProtocol;
import com.vmware.vcac.componentregistry.rest.stubs.EndPointType;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceType;
import com.vmware.vcac.platform.data.services.i18n.ServiceLocalizationUtil;
import com.vmware.vcac.platform.rest.client.support.ClientUtil;
import com.vmware.vcac.platform.security.CertificateUtil;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Helper class for creating {@link EndPoint} and {@link ServiceInfo} instances 
 * needed for service registration.
 * Several instances of endpoints of different types can be added via addEndPoint. 
 *
 */
public class ServiceSpecFactory { 
    
    protected static final Logger logger = LoggerFactory.getLogger(ServiceSpecFactory.class);
                        
    private final ServiceInfo serviceInfo;
    private String serviceHost;
    private String servicePort;
    private String serviceSchema;
    private String servicePath;
    /**
     * Service-wide certificate thumbprints, created on first use by addServiceSslCertificate and
     * copied into every endpoint at build; stays null when no certificate was added.
     */
    private List<String> sslTrusts;
    /**
     * Set by the first successful buildServiceInfo so that URLs and trusts are applied only once
     * and are not appended twice.
     */
    private boolean serviceInfoBuilt;
    /**
     * Maps endpoint type id to the URL part given in addEndPoint. A second endpoint with the same
     * type id overwrites the entry, so both endpoints get the later path at build. Endpoints added
     * through addEndPoint(EndPoint) have no entry here and receive the bare service URL.
     */
    private final Map<String, String> endPointUrlPaths = new HashMap<String, String>(3);
    
    /**
     * Same as {@link #ServiceSpecFactory(String, String, String)}, optionally marking the service as single instance.
     * @param serviceName
     * @param productId
     * @param typeId
     * @param singleInstance
     */
    public ServiceSpecFactory(String serviceName, String productId, String typeId, 
                              boolean singleInstance) {
        // Runs the three-argument constructor first, so serviceInfo exists before it is marked
        // single instance.
        this(serviceName, productId, typeId);
        if (singleInstance) {
            this.serviceInfo.markAsSingleInstance();
        }
    }
    
    
    /** 
     * Creates the service info for the given service.
     * @param serviceName Service name
     * @param productId product identifier
     * @param typeId service type identifier
     */
    public ServiceSpecFactory(String serviceName, String productId, String typeId) {
        
        // Null arguments fail fast here, before any ServiceInfo is created.
        Assert.notNull(serviceName, "serviceName in ServiceSpecFactory can't be null.");
        Assert.notNull(productId, "productId in ServiceSpecFactory can't be null.");
        Assert.notNull(typeId, "typeId in ServiceSpecFactory can't be null.");
        
        // create endpoint info
        this.serviceInfo = new ServiceInfo();
        this.serviceInfo.setName(serviceName);
        
        ServiceType serviceType = new ServiceType();
        serviceInfo.setServiceType(serviceType);
        
        this.serviceInfo.getServiceType().setProductId(productId);
        this.serviceInfo.getServiceType().setTypeId(typeId);
        // default service version
        this.serviceInfo.setServiceVersion("6.1");
    }
    
    /** Add another endpoint of a certain type. */
    public EndPoint addEndPoint(String endPointType, EndPointProtocol protocol, String endPointUrlPart, String... sslTrustsArgs) {
        Assert.notNull(endPointType);
        Assert.notNull(protocol);
        Assert.notNull(endPointUrlPart);
        
        EndPoint endPoint = new EndPoint();
        EndPointType type = new EndPointType();
        endPoint.setEndPointType(type);
        type.setTypeId(endPointType);
        type.setProtocol(protocol);
        
        // Only the URL part is stored now; the full URL is resolved in buildServiceInfo, once
        // host, port, schema and path are known.
        this.endPointUrlPaths.put(endPointType, endPointUrlPart);
        // Each trust argument that is a base64 certificate is replaced by its thumbprint. A value
        // that is neither a certificate nor a thumbprint is logged and still added unchanged. With
        // no trust arguments, the endpoint starts with no trusts.
        for (String sslTrust : sslTrustsArgs) {
            if (CertificateUtil.isValidateBase64EncodedCertificate(sslTrust)) {
                sslTrust = CertificateUtil.computeCertificateThumbprint(
                                CertificateUtil.createCertificate(sslTrust)
                           );
            } else if (!CertificateUtil.isValidCertificateThumbprint(sslTrust)) {
                logger.error("Certificate not properly base64 encoded or computed thumbprint.");
            }
            endPoint.getSslTrusts().add(sslTrust);
        }
        getServiceInfo().getEndPoints().add(endPoint);
        return endPoint;
    }

    /**
     * Adds a ready-made endpoint as is. Its URL is still overwritten at build with the service
     * URL, because no path is recorded for it.
     */
    public void addEndPoint(EndPoint endPoint) {
        getServiceInfo().getEndPoints().add(endPoint);
    }
    
    /** Marks the service as single instance one. */
    public void markAsSingleInstance() {
        this.serviceInfo.markAsSingleInstance();
    }
    
    public void setServiceVersion(String serviceVersion) {
        this.serviceInfo.setServiceVersion(serviceVersion);
    }

    public void setServiceSolutionUser(String ssoSolutionUser) {
        this.serviceInfo.setOwnerId(ssoSolutionUser);
    }

    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    public void setServicePort(String servicePort) {
        this.servicePort = servicePort;
    }

    public void setServiceSchema(String serviceSchema) {
        this.serviceSchema = serviceSchema;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }
    
    public String getServicePath() {
        return this.servicePath;
    }

    /**
     * A null certificate only logs a warning, so the service-wide trust list may stay null.
     */
    public void addServiceSslCertificate(X509Certificate certificate) {
        if (certificate != null) {
            getSslTrusts().add(CertificateUtil.computeCertificateThumbprint(certificate));
        } else {
            logger.warn("Service certificate not provided.");
        }
    }
    
    public String getServiceName() {
    	return this.serviceInfo.getName();
    }
    
    /**
     * Accepts a value that is either already in message-key format or a plain value, which is
     * converted first, so the stored key is always in key format.
     */
    public void setServiceNameMsgKey(String value) {
    	if (ServiceLocalizationUtil.isMessageKeyFormat(value)) {
    		this.serviceInfo.setNameMsgKey(value);
    	} else {
    		this.serviceInfo.setNameMsgKey(ServiceLocalizationUtil.toMessageKeyFormat(value));
    	}
    }
        
    public ServiceInfo buildServiceInfo() {
        // The endpoint check below runs only on the first build. Once built, the same instance is
        // returned even if setters or addEndPoint were called in between.
        if (serviceInfoBuilt) {
            return this.serviceInfo;
        } else if (serviceInfo.getEndPoints().isEmpty()) {
            throw new IllegalStateException("Service spec can't be built. At least one EndPoint registration required.");
        }

        String serviceUrl = composeServiceUrl();
        for (EndPoint endPoint : serviceInfo.getEndPoints()) {
            String endPointPath = this.endPointUrlPaths.get(endPoint.getEndPointType().getTypeId());
            if (endPointPath != null) {
                if (endPointPath.startsWith("https://") || endPointPath.startsWith("http://")) {
                    endPoint.setUrl(endPointPath);
                } else {
                    endPoint.setUrl(serviceUrl + endPointPath);
                }
            } else {
                endPoint.setUrl(serviceUrl);
            }
            // Service-wide trusts are appended after the endpoint's own trusts, so every endpoint
            // trusts the service certificate as well.
            if (sslTrusts != null) {
                endPoint.getSslTrusts().addAll(sslTrusts);
            }
        }
        this.serviceInfoBuilt = true;
        return this.serviceInfo;
    }
    
    private List<String> getSslTrusts() {
        if (sslTrusts == null) {
            sslTrusts = new ArrayList<String>();
        }
        return sslTrusts;
    }
    
    /**
     * Recomposed from the current fields on every call, so it can differ from the URLs already
     * written into a built ServiceInfo.
     */
    public String getServiceUrl() {
        return composeServiceUrl();
    }
    
    protected ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    private String composeServiceUrl() {
        return ClientUtil.buildServiceUrl(this.serviceSchema, this.serviceHost, this.servicePort, this.servicePath);
    }
}
