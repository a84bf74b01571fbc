// Stand-in for the catalog service's CatalogItem data class (carried as a field of other REST data classes).
package com.vmware.vcac.catalog.rest.stubs;

import java.io.Serializable;

/**
 * Catalog REST data: CatalogItem.
 */
public class CatalogItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
