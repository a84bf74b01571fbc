package com.vmware.vcac.platform.data.services;

import com.vmware.vcac.platform.data.services.i18n.ServiceLocalizationUtil;
import com.vmware.vcac.platform.util.StringUtil;

/**
 * An enumeration of all the services that may be discoverable from a service registry instance
 * 
 */
public enum RegistryCatalog implements ServiceEndpointInfo {

    /** The shell-ui-app is in fact the cafe shell service. */
    SHELL_UI_APP(
            "shell-ui-app", "com.vmware.csp.core", "cafe.shell", "com.vmware.csp.core.cafe.ui.relying-party"),
    /**
     * This entry passes its endpoint type explicitly, and it ends in ".api", the same result the
     * three-argument constructor would compute.
     */
    COMPONENT_REGISTRY_SERVICE(
            "component-registry", "com.vmware.csp.core", "cafe.componentregistry", "com.vmware.csp.core.componentregistry.api"),
    AUTHENTICATION_SERVICE("authentication", "com.vmware.csp", "cafe.authentication"),
    AUTHORIZATION_SERVICE("authorization", "com.vmware.csp", "cafe.authorization"),
    BRANDING_SERVICE("branding-service", "com.vmware.csp.core", "branding.service"),
    PORTAL_SERVICE("portal-service", "com.vmware.csp.core", "portal.service"),
    CATALOG_SERVICE("catalog-service", "com.vmware.csp.core", "cafe.catalog"),
    EVENTLOG_SERVICE("eventlog-service", "com.vmware.csp", "cafe.eventlog"),
    NOTIFICATION_SERVICE("notification-service", "com.vmware.csp", "cafe.notification"),
    PLUGIN_SERVICE("plugin-service", "com.vmware.csp.core", "plugin.service"),
    WORK_ITEM_SERVICE("workitem-service", "com.vmware.csp.core", "cafe.workitem"),
    APPROVAL_SERVICE("approval-service", "com.vmware.csp.core", "cafe.approvals"),
    ADVANCED_DESIGNER_SERVICE("advanced-designer-service", "com.vmware.csp.core", "designer.service"),
    IAAS_PROXY_PROVIDER("iaas-proxy-provider", "com.vmware.csp.component", "iaas.proxy.provider"),
    /**
     * The endpoint type here uses the product id plus "api" without the type id, so it differs
     * from what the default rule would produce.
     */
    IAAS_SERVICE("iaas-service", "com.vmware.csp.iaas", "blueprint.service", "com.vmware.csp.iaas.api"),
    MANAGEMENT_SERVICE("management-service", "com.vmware.csp.component", "management.service"),
    LICENSING_SERVICE("licensing-service", "com.vmware.csp.core", "cafe.licensing"),
    FILES_SERVICE("files-service", "com.vmware.csp.core", "cafe.files"),
    IDENTITY_SERVICE("identity", "com.vmware.csp.core", "cafe.identity"),
    CONTENT_MANAGEMENT_SERVICE("content-management", "com.vmware.csp.core", "content.service"),
    RELEASE_MANAGEMENT_SERVICE("release-management", "com.vmware.csp.component", "devops.release.management"),
    ENDPOINT_CONFIG_SERVICE("endpoint-config-service", "com.vmware.csp.core", "cafe.endpoint.config"),

    /**
     * Enum constant names and their service names are both exposed; renaming either changes
     * lookups made through ServiceEndpointInfo.
     */
    VCO_SERVICE("vco-service", "com.vmware.vco", "o11n");

    private static final String DEFAULT_ENDPOINT_TYPE_SUFFIX = "api";
    private final String serviceName;
    private final String productId;
    private final String typeId;
    private final String serviceTypeId;
    private final String defaultEndPointTypeId;

    /**
     * Instantiates a new registry catalog.
     *
     * @param serviceName
     *            the service name
     * @param productId
     *            the product id
     * @param typeId
     *            the type id
     * @param defaultEndPointTypeId
     *            the default end point type id
     */
    private RegistryCatalog(String serviceName, String productId, String typeId, String defaultEndPointTypeId) {
        this.serviceName = serviceName;
        this.productId = productId;
        this.typeId = typeId;
        // The service type id joins product and type ids with a dot, e.g. "com.vmware.csp.core"
        // and "cafe.catalog" give "com.vmware.csp.core.cafe.catalog".
        serviceTypeId = StringUtil.substitute("{0}.{1}", productId, typeId);
        this.defaultEndPointTypeId = defaultEndPointTypeId;
    }

    /**
     * Instantiates a new registry catalog.
     *
     * @param serviceName
     *            the service name
     * @param productId
     *            the product id
     * @param typeId
     *            the type id
     */
    private RegistryCatalog(String serviceName, String productId, String typeId) {
        // The default endpoint type appends "api" to the service type id, e.g. CATALOG_SERVICE
        // gets "com.vmware.csp.core.cafe.catalog.api". Constants that pass an explicit fourth
        // argument bypass this rule.
        this(serviceName, productId, typeId, /* defaultEndPointTypeId: */
                StringUtil.substitute("{0}.{1}.{2}",
                        productId, typeId, DEFAULT_ENDPOINT_TYPE_SUFFIX));
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTypeId() {
        return typeId;
    }

    @Override
    public String getServiceTypeId() {
        return serviceTypeId;
    }

    @Override
    public String getDefaultEndPointTypeId() {
        return defaultEndPointTypeId;
    }

    /**
     * Return the message key prefixed with the registry service Id. This is to generate the
     * partial Id of unique message key for externalized messages.
     * 
     * The messages are looked up the context of this service from dynamically registered message bundle.
     *
     * @param msgKey
     *            the message key (non FQ)
     * @param args
     *            the args
     * @return the external service msg key
     */
    public String getExternalServiceMsgKey(String msgKey, String... args) {
        // The key is prefixed with this service's type id and "@", e.g.
        // "{com.vmware.csp.core.cafe.catalog@key}", which getServiceTypeId can later split back
        // out.
        return ServiceLocalizationUtil.toMessageKeyFormat(this.serviceTypeId, msgKey, args);
    }
}
