package com.vmware.vcac.catalog.rest.client.service.impl;

import com.vmware.vcac.catalog.rest.stubs.CatalogItem;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesPagingInfo;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;

import java.util.UUID;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.Pageable;

public class ConsumerCatalogItemService extends AbstractService {

    /**
     * Relative to the REST client's root. The trailing slash lets a catalog item id be appended
     * directly, e.g. "consumer/catalogItems/" + id.
     */
    private static final String CATALOG_ITEM_SERVICE_URL = "consumer/catalogItems/";

    /**
     * Has slashes on both sides because it sits between the item id and either nothing (the form
     * itself) or an element id (field values). An example is
     * "consumer/catalogItems/{id}/forms/request/{elementId}/values".
     */
    private static final String CATALOG_ITEM_SERVICE_FORMS_URL = "/forms/request/";
    private static final String VALUES_URL = "/values";
    /**
     * Has no leading slash because it is appended straight after the form segment. For the request
     * form this gives ".../forms/request/update".
     */
    private static final String METADATA_URL = "update";

    /**
     * Hierarchical forms based urls
     */
    private static final String CATALOG_ITEM_FORM_DETAIL_URL = "/forms/details/";

    /**
     * Query Parameters for SubTenant context
     */
    public static final String SUBTENANT_QUERY_PARAM = "?subtenantId={subtenantId}";
    
    
    /**
     * The parameterized response type for getCatalogItems.
     * The anonymous class instantiation is used to
     * keep the generic type information.
    */
    private static final ParameterizedTypeReference<PagedResources<CatalogItem>> responseType 
                    = new ParameterizedTypeReference<PagedResources<CatalogItem>>(){}; 
    
    
    /**
     * Constructs a new catalog item service.
     * 
     * @param restClient A valid restClient.
     */
    public ConsumerCatalogItemService(RestClient restClient) {
        // All relative paths in this service are resolved against the root held by this client.
        super(restClient);
    }

    /**
     * Get a single catalog item.
     * 
     * @param catalogItemId A valid catalog item id
     * @return A catalog item object
     */
    public CatalogItem getCatalogItem(UUID catalogItemId) {
        // A null catalogItemId fails here with a NullPointerException before any request is made.
        return get(CATALOG_ITEM_SERVICE_URL + catalogItemId.toString(), CatalogItem.class);
    }

    /**
     * Get a paged collection of catalog items
     * @param pageable
     * @return A paged collection of catalog items
     */
    public PagedResources<CatalogItem> getCatalogItems(Pageable pageable) {
        // Paging and sorting come from the pageable and are applied by the inherited get helper,
        // not by the URL built here.
        PagedResources<CatalogItem> resources = get(CATALOG_ITEM_SERVICE_URL, pageable, responseType);
        return resources;
    }

    /**
     * @param catalogItemId
     * @param contextSubtenantId
     * @return the request form for the given catalog item
     */
    public Form getRequestFormForCatalogItem(UUID catalogItemId, String contextSubtenantId) {
        // Delegates to the String overload. A null UUID fails on toString() before the request is
        // built.
        return getRequestFormForCatalogItem(catalogItemId.toString(), contextSubtenantId);
    }

    /**
     * @param catalogItemId
     * @param contextSubtenantId
     * @return the request form for the given catalog item
     */
    public Form getRequestFormForCatalogItem(String catalogItemId, String contextSubtenantId) {
        // The id is inserted into the path as given, with no validation. contextSubtenantId
        // expands the "{subtenantId}" placeholder.
        return get(CATALOG_ITEM_SERVICE_URL + catalogItemId + CATALOG_ITEM_SERVICE_FORMS_URL + SUBTENANT_QUERY_PARAM,
                    Form.class, contextSubtenantId);
    }
    
    /**
     * Gets the field values for requests from the service
     * @param catalogItemId
     * @param contextSubtenantId
     * @param elementId
     * @param pageInfo
     * @param elementValuesRequest
     * @return the list of element values for the requested field
     */
    public ElementValuesResponse getRequestFormFieldValues(UUID catalogItemId,
                                                     String contextSubtenantId, String elementId,
                                                     ElementValuesPagingInfo pageInfo,
                                                     ElementValuesRequest elementValuesRequest) {
    	// Same helper as the details variant. Only the form segment differs, which selects the
    	// request form.
    	return getFieldValues(catalogItemId, elementId, pageInfo, elementValuesRequest,
    			CATALOG_ITEM_SERVICE_FORMS_URL, contextSubtenantId);  	
    }
    
    /**
     * Get the updated metadata for the provided element, given the provided form state
     * @param catalogItemId
     * @param contextSubtenantId
     * @param element
     * @return The updated element metadata
     */
    public ElementMetadataResponse getRequestFormElementMetadata(UUID catalogItemId, String contextSubtenantId, ElementMetadataRequest element) {
        // Request form variant. It posts the form state to ".../forms/request/update".
        return getElementState(catalogItemId, element, CATALOG_ITEM_SERVICE_FORMS_URL, contextSubtenantId);
    }

    /**
     * @param catalogItemId
     * @param contextSubtenantId
     * @return the details for the given catalog item
     */
    public Form getDetailsForm(UUID catalogItemId, String contextSubtenantId) {
        // Same shape as the request form lookup, but uses the details form segment.
        return get(CATALOG_ITEM_SERVICE_URL + catalogItemId.toString() + CATALOG_ITEM_FORM_DETAIL_URL + SUBTENANT_QUERY_PARAM,
                Form.class, contextSubtenantId);
    }

    /**
     * Gets the field values for requests from the service
     * @param catalogItemId
     * @param contextSubtenantId
     * @param elementId
     * @param pageInfo
     * @param elementValuesRequest
     * @return the list of element values for the requested field
     */
    public ElementValuesResponse getRequestFormDetailsFieldValues(UUID catalogItemId,
                                                            String contextSubtenantId, String elementId,
                                                            ElementValuesPagingInfo pageInfo,
                                                            ElementValuesRequest elementValuesRequest) {
    	// Details form variant of the field value lookup. It shares the helper and swaps in the
    	// details form segment.
    	return getFieldValues(catalogItemId, elementId, pageInfo, elementValuesRequest,
    			CATALOG_ITEM_FORM_DETAIL_URL, contextSubtenantId);  	
    }
    
    /**
     * Get the updated metadata for the provided element, given the provided form state
     * @param catalogItemId
     * @param contextSubtenantId
     * @param element
     * @return The updated element metadata
     */
    public ElementMetadataResponse getRequestFormDetailsElementMetadata(UUID catalogItemId, String contextSubtenantId, ElementMetadataRequest element) {
        // Details form variant. The path is the details segment followed directly by the metadata
        // suffix.
        return getElementState(catalogItemId, element, CATALOG_ITEM_FORM_DETAIL_URL, contextSubtenantId);
    }

    /**
     * Helper for getting the form field values
     * @param catalogItemId
     * @param elementId
     * @param pageInfo
     * @param elementValuesRequest
     * @param formUrl
     * @param contextSubtenantId
     * @return the element values for the catalog item and form type for the provide element id
     */
    private ElementValuesResponse getFieldValues(UUID catalogItemId,
            String elementId, ElementValuesPagingInfo pageInfo,
            ElementValuesRequest elementValuesRequest, String formUrl, String contextSubtenantId) {
        
        // For example, id 1234 with the request form and element "vm" gives
        // "consumer/catalogItems/1234/forms/request/vm/values?subtenantId={subtenantId}".
        String url = CATALOG_ITEM_SERVICE_URL
                + catalogItemId.toString() + formUrl + elementId + VALUES_URL + SUBTENANT_QUERY_PARAM;

        // Uses POST because the request body carries the form state. The path is turned into an
        // absolute URL via appendToRoot first, since the rest template is called directly here
        // rather than through the inherited get helper.
        return getRestTemplate().postForObject(getRestClient().appendToRoot(url).toString(), elementValuesRequest, ElementValuesResponse.class, contextSubtenantId);
    }

    /**
     * Helper for getting the form element state
     * @param catalogItemId
     * @param element
     * @param formUrl
     * @param contextSubtenantId
     * @return the updated element metadata
     */
    private ElementMetadataResponse getElementState(UUID catalogItemId, ElementMetadataRequest element, String formUrl,
            String contextSubtenantId) {
        // For example, id 1234 with the request form gives
        // "consumer/catalogItems/1234/forms/request/update?subtenantId={subtenantId}".
        String url = CATALOG_ITEM_SERVICE_URL + catalogItemId.toString() + formUrl + METADATA_URL + SUBTENANT_QUERY_PARAM;
        
        // Same absolute URL and placeholder handling as getFieldValues. The element metadata
        // request is the POST body.
        return getRestTemplate().postForObject(getRestClient().appendToRoot(url).toString(), element, ElementMetadataResponse.class, contextSubtenantId);
    }
}
