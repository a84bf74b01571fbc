// Stand-in for the automation platform's person details attached to a security context.
package com.vmware.vcac.authentication.context;

import java.io.Serializable;

/**
 * Details of the person behind a security context.
 */
public class PersonDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}
