// Stand-in for the catalog service's CatalogPrincipal data class (carried as a field of other REST data classes).
package com.vmware.vcac.catalog.rest.stubs;

import java.io.Serializable;

/**
 * Catalog REST data: CatalogPrincipal.
 */
public class CatalogPrincipal implements Serializable {

    private static final long serialVersionUID = 1L;
}
