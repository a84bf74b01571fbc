// Stand-in for the designer service's Workflow data class (carried as a field of other REST data classes).
package com.vmware.vcac.designer.rest.stubs;

import java.io.Serializable;

/**
 * Designer REST data: Workflow.
 */
public class Workflow implements Serializable {

    private static final long serialVersionUID = 1L;
}
