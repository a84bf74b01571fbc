/*
 * Holds the service settings used for registration, injected from environment properties with
 * defaults. init() derives the default endpoint and service type ids from the product and type
 * ids; both stay null until it runs. The service name comes from the ServiceIdentityStore
 * constant, and the version comes from ApiVersion.LATEST rather than from configuration.
 */
package com.vmware.o11n.integration.cafe.initialization;

import com.vmware.o11n.sdk.ApiVersion;

import org.springframework.beans.factory.annotation.Value;

/**
 * Holds registered service specification
 */
public class VCOServiceSpec {

    /**
     * Has to run after injection, since it reads the injected ids. With defaults, it yields
     * "com.vmware.vco.o11n.api" and "com.vmware.vco.o11n".
     */
    public void init() {
        defaultEndPointTypeId = String.format("%s.%s.%s", getProductId(), getTypeId(), "api");
        defaultServiceTypeId = String.format("%s.%s", getProductId(), getTypeId());
    }

    public String getServiceName() {
        return ServiceIdentityStore.SERVICE_NAME;
    }

    public String getProductId() {
        return productId;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getHost() {
        return serviceHost;
    }

    public String getRootContext() {
        return rootContext;
    }

    public String getDocsUrlPath() {
        return docsUrlPath;
    }
    public String getRegistrationStatusUrlPath(){
        return registrationStatusPath;
    }
    public String getUpdatesListenerUrlPath() {
        return updatesCallbackPath;
    }

    public String getServicePort() {
        return servicePort;
    }

    public String getServiceSchema() {
        return serviceSchema;
    }

    public String getServiceRegistrationId() {
        return serviceRegistrationId;
    }

    public String getDefaultServiceTypeId() {
        return defaultServiceTypeId;
    }

    public String getDefaultEndPointTypeId() {
        return defaultEndPointTypeId;
    }

    public String getServiceVersion() {
        return ApiVersion.LATEST.getVersionCode();
    }

    /**
     * Has no fallback, so it is null when the property is unset.
     */
    @Value("#{environment['vco.cafe.service.host']}")
    private String serviceHost;

    /**
     * Kept as a string; the initializer matches the expression's default.
     */
    @Value("#{environment['vco.cafe.service.port']?:'8281'}")
    private String servicePort = "8281";

    @Value("#{environment['vco.cafe.service.schema']?:'https'}")
    private String serviceSchema = "https";

    @Value("#{environment['vco.cafe.service.product']?:'com.vmware.vco'}")
    private String productId = "com.vmware.vco";

    @Value("#{environment['vco.cafe.service.type']?:'o11n'}")
    private String typeId = "o11n";

    @Value("#{environment['vco.cafe.service.root']?:'vco/api'}")
    private String rootContext = "vco/api";

    @Value("#{environment['vco.cafe.service.docs.path']?:'vco/api/docs/index.html'}")
    private String docsUrlPath = "vco/api/docs/index.html";

    @Value("#{environment['vco.cafe.service.status.path']?:'vco/api/status'}")
    private String registrationStatusPath = "vco/api/status";

    /**
     * Has no fallback; it is used as the id of the registered ServiceInfo and recorded in the
     * status.
     */
    @Value("#{environment['vco.cafe.service.registrationid']}")
    private String serviceRegistrationId;

    /**
     * Unlike the fields around it, it has no initializer, so only the expression supplies
     * "vco/api/updates".
     */
    @Value("#{environment['vco.cafe.updates.callback.path']?:'vco/api/updates'}")
    private String updatesCallbackPath;

    /**
     * Null until init() is called.
     */
    private String defaultEndPointTypeId;
    private String defaultServiceTypeId;
}
