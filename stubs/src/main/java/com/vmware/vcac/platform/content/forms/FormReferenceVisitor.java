// Stand-in for the automation platform's visitor of form reference kinds.
package com.vmware.vcac.platform.content.forms;

/**
 * Visits each kind of form reference.
 */
public interface FormReferenceVisitor<T> {

    T visited(ExternalFormReference externalFormReference);

    T visited(StaticForm staticForm);

    T visited(ExtensionForm extensionForm);
}
