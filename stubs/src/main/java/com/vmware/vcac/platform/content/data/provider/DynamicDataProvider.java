// Stand-in for the automation platform's provider of field values by id.
package com.vmware.vcac.platform.content.data.provider;

import com.vmware.vcac.platform.content.data.comms.DynamicDataRequest;
import com.vmware.vcac.platform.content.data.comms.DynamicDataResponse;

/**
 * Gives the values of the requested field ids.
 */
public interface DynamicDataProvider {

    DynamicDataResponse getData(DynamicDataRequest request);
}
