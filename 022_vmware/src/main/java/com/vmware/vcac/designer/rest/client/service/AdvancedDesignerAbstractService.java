/*
 * A base class for designer REST clients that holds a RestClient and a set of shared type
 * references and paging values. Subclasses pass these type references to the inherited request
 * helpers, so generic response types such as paged resource types, resource operations and service
 * blueprints can be mapped. The two Resources references cover unpaged lists of configurations and
 * inventory types.
 */
package com.vmware.vcac.designer.rest.client.service;

import com.vmware.vcac.designer.rest.stubs.Configuration;
import com.vmware.vcac.designer.rest.stubs.CsResourceOperation;
import com.vmware.vcac.designer.rest.stubs.CsResourceType;
import com.vmware.vcac.designer.rest.stubs.InventoryType;
import com.vmware.vcac.designer.rest.stubs.ServiceBlueprint;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.rest.data.Resources;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public abstract class AdvancedDesignerAbstractService extends AbstractService {

    /**
     * Each reference is an anonymous subclass, which keeps the full generic type at runtime so
     * that Spring can deserialize the reply into the right element type.
     */
    protected static final ParameterizedTypeReference<PagedResources<CsResourceType>> PAGED_RESOURCE_TYPES = new ParameterizedTypeReference<PagedResources<CsResourceType>>() {
    };
    protected static final ParameterizedTypeReference<PagedResources<CsResourceOperation>> PAGED_RESOURCE_OPERATIONS = new ParameterizedTypeReference<PagedResources<CsResourceOperation>>() {
    };
    protected static final ParameterizedTypeReference<PagedResources<ServiceBlueprint>> PAGED_SERVICE_BLUEPRINTS = new ParameterizedTypeReference<PagedResources<ServiceBlueprint>>() {
    };
    protected static final ParameterizedTypeReference<Resources<Configuration>> ALL_CONFIGURATIONS = new ParameterizedTypeReference<Resources<Configuration>>() {
    };
    protected static final ParameterizedTypeReference<Resources<InventoryType>> ALL_INVENTORY_TYPES = new ParameterizedTypeReference<Resources<InventoryType>>() {
    };

    /**
     * Uses page index 1 and a page size of Integer.MAX_VALUE, so the client itself places no limit
     * on how many items one page holds.
     */
    protected static final Pageable MAX_PAGE = new PageRequest(1, Integer.MAX_VALUE);

    public AdvancedDesignerAbstractService(RestClient restClient) {
        super(restClient);
    }
}
