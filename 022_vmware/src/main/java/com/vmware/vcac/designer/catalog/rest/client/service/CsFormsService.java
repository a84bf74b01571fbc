/*
 * A REST client for form resources that fills a form id and binding id into fixed path templates.
 * It relies on the inherited get and postForObject helpers to send each request and map the reply.
 */
package com.vmware.vcac.designer.catalog.rest.client.service;

import com.vmware.vcac.designer.rest.client.service.AdvancedDesignerAbstractService;
import com.vmware.vcac.platform.content.forms.Form;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.rest.client.RestClient;

public class CsFormsService extends AdvancedDesignerAbstractService {

    private static final String FORMS = "forms/{formId}/{bindingId}";
    private static final String FORMS_UPDATE = "forms/{formId}/{bindingId}/update";

    public CsFormsService(RestClient restClient) {
        super(restClient);
    }

    /**
     * The ids fill {formId} and then {bindingId}, in that order.
     */
    public Form getForm(String formId, String bindingId) {
        return get(FORMS, Form.class, formId, bindingId);
    }

    /**
     * Sends the request body as a POST to the update path and returns the reply mapped to
     * ElementMetadataResponse.
     */
    public ElementMetadataResponse getFormBatchUpdate(String formId, String bindingId,
            ElementMetadataRequest batchUpdateRequest) {
        return postForObject(FORMS_UPDATE, batchUpdateRequest, ElementMetadataResponse.class, formId,
                bindingId);
    }
}
