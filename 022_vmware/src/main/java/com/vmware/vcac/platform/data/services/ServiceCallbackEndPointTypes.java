package com.vmware.vcac.platform.data.services;

/**
 * This interface defines endpoint types for callbacks and registrations
 * used in service registry.
 */
public interface ServiceCallbackEndPointTypes {

    /**
     * Participant service status registration end point type.
     */
    public static final String SERVICE_STATUS_ENDPOINT_TYPE_ID                = "com.vmware.csp.core.cafe.service.registry.status";

    /**
     * notification listener end point type.
     */
    public static final String SERVICE_NOTIFICATION_LISTENER_TYPE_ID          = "com.vmware.csp.core.cafe.service.callback.listener";

    /**
     * UI relying party end point type.
     */
    public static final String SERVICE_RELYING_PARTY_UI_TYPE                  = "com.vmware.csp.core.cafe.ui.relying-party";

    /**
     * Message resource bundle end point type.
     */
    public static final String SERVICE_RESOURCE_BUNDLE_TYPE_ID                = "com.vmware.csp.core.cafe.service.resource.bundle";

    /**
     * Work item callback end point type.
     */
    public static final String WORK_ITEM_CALLBACK_ACTION_ENDPOINT_TYPE_ID     = RegistryCatalog.WORK_ITEM_SERVICE
                                                                                      .getServiceTypeId()
                                                                                      + "callback.workitem.complete";

    /**
     * Notification callback end point type for the statuses of inbound
     * notifications.
     */
    public static final String NOTIFICATION_CALLBACK_ENDPOINT_TYPE_ID         = RegistryCatalog.NOTIFICATION_SERVICE
                                                                                      .getServiceTypeId()
                                                                                      + "inboundnotification.status";

    /**
     * Catalog provider callback end point type.
     */
    public static final String SERVICE_CATALOG_PROVIDER_CALLBACK_ENDPOINT_TYPE_ID = RegistryCatalog.CATALOG_SERVICE
                                                                                            .getServiceTypeId()
                                                                                            + "-callback.provider";

    /**
     * Cafe data service type.
     */
    public static final String CAFE_DATA_SERVICE_ENDPOINT_TYPE_ID             = "com.vmware.csp.core.cafe.data";

    /**
     * Cafe Forms service service types.
     */
    public static final String CAFE_FORMS_SERVICE_ENDPOINT_TYPE_ID            = "com.vmware.csp.core.cafe.forms";

    /**
     * Approval callback end point type.
     */
    public static final String APPROVAL_CALLBACK_ENDPOINT_TYPE_ID             = RegistryCatalog.APPROVAL_SERVICE
                                                                                      .getServiceTypeId()
                                                                                      + "-callback";

    /**
     * Notification callback notification type for license service.
     */
    public static final String LICENSE_CALLBACK_ENDPOINT_TYPE_ID              = "com.vmware.csp.cafe.licenses.callback.notification";

    /**
     * Service documentation type id
     */
    public static final String SERVICE_DOCS_ENDPOINT_TYPE_ID                  = "com.vmware.csp.core.cafe.service.registry.docs";
}
