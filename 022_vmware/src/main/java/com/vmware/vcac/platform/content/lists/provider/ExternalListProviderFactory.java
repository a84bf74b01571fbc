package com.vmware.vcac.platform.content.lists.provider;

import com.vmware.vcac.platform.rest.client.RestClient;

import org.springframework.util.Assert;

/**
 * Creates list providers that load values from an external source over http (REST).
 */
public class ExternalListProviderFactory implements ListProviderFactory {

    protected static final String LIST_BY_CLASS_ID_PATH = "/list/{classId}/default";
    protected static final String LIST_BY_CLASS_AND_TYPE_PATH = "/list/{classId}/types/{typeFilter}";

    private final RestClient serviceClient;

    /**
     * Instantiates a new factory with the given service client.
     * @param serviceClient the service client to use; 
     */
    public ExternalListProviderFactory(RestClient serviceClient) {
        Assert.notNull(serviceClient, "Service client was null");
        this.serviceClient = serviceClient;
    }

    /**
     * Gets the service client used by list providers created by this factory.
     * @return the RestClient
     */
    public RestClient getServiceClient() {
        return serviceClient;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.lists.provider.ListProviderFactory#createListProvider(java.lang.String)
     */
    @Override
    public ExternalListProvider createListProvider(String classId) {
        Assert.hasText(classId, "Class id was null or empty");
        // The class id fills the {classId} placeholder of the path, e.g. "/list/abc/default" for
        // classId "abc".
        RestClient listClient = this.serviceClient.createSubClient(LIST_BY_CLASS_ID_PATH, classId);
        return new ExternalListProvider(listClient);
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.lists.provider.ListProviderFactory#createListProvider(java.lang.String, java.lang.String)
     */
    @Override
    public ExternalListProvider createListProvider(String classId, String typeFilter) {
        // Only the type filter is checked here; classId is passed to the sub-client without the
        // text check the one-argument overload applies.
        Assert.hasText(typeFilter, "Type filter was null");
        RestClient listClient = this.serviceClient.createSubClient(LIST_BY_CLASS_AND_TYPE_PATH, classId, typeFilter);
        return new ExternalListProvider(listClient);
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.lists.provider.ListProviderFactory#canCreateProviderFor(java.lang.String)
     */
    @Override
    public boolean canCreateProviderFor(String classId) {
        Assert.hasText(classId, "Class id was null or empty");
        // This factory accepts any non-empty class id; the assertion throws rather than returning
        // false for empty input.
        return true;
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.lists.provider.ListProviderFactory#canCreateProviderFor(java.lang.String, java.lang.String)
     */
    @Override
    public boolean canCreateProviderFor(String classId, String typeFilter) {
        // Both arguments must contain text, otherwise an exception is thrown instead of returning
        // false.
        Assert.hasText(classId, "Class id was null or empty");
        Assert.hasText(typeFilter, "Type filter was null or empty");
        return true;
    }

}
