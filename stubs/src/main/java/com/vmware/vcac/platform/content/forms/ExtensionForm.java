// Stand-in for the automation platform's form made by a UI extension.
package com.vmware.vcac.platform.content.forms;

import java.io.Serializable;

/**
 * A form rendered by an extension (by extension id or extension point id).
 */
public class ExtensionForm implements FormReference, Serializable {

    private static final long serialVersionUID = 1L;

    private String extensionId;
    private String extensionPointId;

    protected ExtensionForm() {
    }

    public ExtensionForm(String extensionId, String extensionPointId) {
        this.extensionId = extensionId;
        this.extensionPointId = extensionPointId;
    }

    public String getExtensionId() {
        return extensionId;
    }

    public String getExtensionPointId() {
        return extensionPointId;
    }

    @Override
    public <T> T accept(FormReferenceVisitor<T> visitor) {
        return visitor.visited(this);
    }
}
