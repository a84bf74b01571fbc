// Stand-in for the catalog service's ResourceCosts data class (carried as a field of other REST data classes).
package com.vmware.vcac.catalog.rest.stubs;

import java.io.Serializable;

/**
 * Catalog REST data: ResourceCosts.
 */
public class ResourceCosts implements Serializable {

    private static final long serialVersionUID = 1L;
}
