/*
 * Builds schema providers that read schemas over REST. Each create method first checks its ids,
 * then asks the one service client for a sub-client on one of three path templates, and wraps that
 * sub-client in an ExternalSchemaProvider. The service client is fixed in the constructor and
 * shared as the base of every provider created.
 */
package com.vmware.vcac.platform.content.schema.provider;

import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.StringUtil;

/**
 * The Class ExternalSchemaProviderFactory implementation.
 */
public class ExternalSchemaProviderFactory implements SchemaProviderFactory {

    protected static final String SCHEMA_BY_CLASS_ID_PATH = "/schema/{classId}/default";
    protected static final String SCHEMA_BY_CLASS_ID_AND_TYPE_PATH = "/schema/{classId}/types/{typeFilter}";
    protected static final String SCHEMA_BY_CLASS_ID_AND_INSTANCE_PATH = "/schema/{classId}/instances/{id}";

    private final RestClient serviceClient;

    /**
     * Instantiates a new external schema provider factory.
     *
     * @param serviceClient
     *            The service client.
     */
    public ExternalSchemaProviderFactory(RestClient serviceClient) {
        // A null client is rejected here, so the create methods can call it without their own null
        // check.
        Assert.notNull(serviceClient, "Service client was null");
        this.serviceClient = serviceClient;
    }

    /**
     * @return the serviceClient
     */
    public RestClient getServiceClient() {
        return serviceClient;
    }

    @Override
    public ExternalSchemaProvider createSchemaProvider(String classId) {
        Assert.hasText(classId, "Class id was null or empty");
        RestClient schemaClient = serviceClient.createSubClient(SCHEMA_BY_CLASS_ID_PATH,
                classId);
        return new ExternalSchemaProvider(schemaClient);
    }

    @Override
    public ExternalSchemaProvider createSchemaProvider(String classId, String typeFilter) {
        Assert.hasText(classId, "Class id was null or empty");
        // A null or empty type filter falls back to the default schema path, so ("vm", "") gives
        // the same provider as createSchemaProvider("vm").
        if (StringUtil.isNullOrEmpty(typeFilter)) {
            return createSchemaProvider(classId);
        }
        RestClient schemaClient = serviceClient.createSubClient(SCHEMA_BY_CLASS_ID_AND_TYPE_PATH,
                classId, typeFilter);
        return new ExternalSchemaProvider(schemaClient);
    }

    @Override
    public ExternalSchemaProvider createSchemaProviderForInstance(String classId, String id) {
        Assert.hasText(classId, "Class id was null or empty");
        // Both ids must contain text before the instance path is built.
        Assert.hasText(id, "Id was null or empty");
        RestClient schemaClient = serviceClient.createSubClient(SCHEMA_BY_CLASS_ID_AND_INSTANCE_PATH,
                classId, id);
        return new ExternalSchemaProvider(schemaClient);
    }

}
