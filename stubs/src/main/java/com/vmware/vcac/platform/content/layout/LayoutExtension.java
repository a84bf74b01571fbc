// Stand-in for the automation platform's layout cell filled by a UI extension.
package com.vmware.vcac.platform.content.layout;

import java.util.Collections;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * A cell whose content comes from an extension (by extension id or extension point id).
 */
public class LayoutExtension extends LayoutFlowElement {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected String extensionId;
    protected String extensionPointId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(String extensionId) {
        this.extensionId = extensionId;
    }

    public String getExtensionPointId() {
        return extensionPointId;
    }

    public void setExtensionPointId(String extensionPointId) {
        this.extensionPointId = extensionPointId;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(LayoutFlowElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        // no fields
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        return Collections.emptyList();
    }

    @Override
    protected boolean equalsForAttributesInternal(LayoutCell other) {
        if (!(other instanceof LayoutExtension)) {
            return false;
        }
        LayoutExtension o = (LayoutExtension) other;
        return ObjectUtil.equalObjects(id, o.id) && ObjectUtil.equalObjects(extensionId, o.extensionId)
                && ObjectUtil.equalObjects(extensionPointId, o.extensionPointId);
    }
}
