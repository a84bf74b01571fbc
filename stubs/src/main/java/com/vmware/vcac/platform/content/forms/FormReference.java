// Stand-in for the automation platform's reference to a form (external, static or extension).
package com.vmware.vcac.platform.content.forms;

/**
 * Where a form comes from.
 */
public interface FormReference {

    <T> T accept(FormReferenceVisitor<T> visitor);
}
