// Stand-in for the designer service's Configuration data class (carried as a field of other REST data classes).
package com.vmware.vcac.designer.rest.stubs;

import java.io.Serializable;

/**
 * Designer REST data: Configuration.
 */
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;
}
