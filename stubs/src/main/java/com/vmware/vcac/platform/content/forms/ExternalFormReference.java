// Stand-in for the automation platform's reference to a form served by another service.
package com.vmware.vcac.platform.content.forms;

import java.io.Serializable;

/**
 * A form identified by id at the providing service.
 */
public class ExternalFormReference implements FormReference, Serializable {

    private static final long serialVersionUID = 1L;

    private String formId;

    protected ExternalFormReference() {
    }

    public ExternalFormReference(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    @Override
    public <T> T accept(FormReferenceVisitor<T> visitor) {
        return visitor.visited(this);
    }

    @Override
    public String toString() {
        return "ExternalFormReference[" + formId + "]";
    }
}
