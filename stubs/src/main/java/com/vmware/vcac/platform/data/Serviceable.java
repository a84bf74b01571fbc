// Stand-in for the automation platform's "REST data with a string id" contract.
package com.vmware.vcac.platform.data;

/**
 * REST data identified by a string id.
 */
public interface Serviceable {

    String getId();

    void setId(String id);
}
