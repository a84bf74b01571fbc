// Stand-in for the automation platform's single/multi value support of data types and display advices.
package com.vmware.vcac.platform.content.schema;

/**
 * Whether single values, multiple values or both are supported.
 */
public enum MultiplicitySupport {
    SINGLE_ONLY, MULTI_ONLY, SINGLE_AND_MULTI
}
