// Stand-in for the automation platform's provider of form element values and metadata.
package com.vmware.vcac.platform.content.common.provider;

import com.vmware.vcac.platform.content.forms.comms.ElementMetadataRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementMetadataResponse;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesRequest;
import com.vmware.vcac.platform.content.forms.comms.ElementValuesResponse;

/**
 * Answers the permissible values of an element and the state updates of affected elements.
 */
public interface ElementMetadataProvider {

    ElementValuesResponse getElementValues(String elementId, ElementValuesRequest elementValuesRequest);

    ElementMetadataResponse getElementMetadata(ElementMetadataRequest request);
}
