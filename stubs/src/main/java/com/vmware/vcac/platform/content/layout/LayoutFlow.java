// Stand-in for the automation platform's form layout flow (cell holding a flow of elements).
package com.vmware.vcac.platform.content.layout;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A cell whose elements flow one after the other.
 */
public class LayoutFlow extends LayoutCell {

    private static final long serialVersionUID = 1L;

    protected List<LayoutFlowElement> parts = new ArrayList<LayoutFlowElement>();

    public LayoutFlow() {
    }

    public LayoutFlow(List<LayoutFlowElement> parts) {
        this.parts = parts == null ? new ArrayList<LayoutFlowElement>() : new ArrayList<LayoutFlowElement>(parts);
    }

    public List<LayoutFlowElement> getParts() {
        return parts;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (LayoutFlowElement child : parts) {
            child.visitDependencies(visitor);
        }
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        for (LayoutFlowElement child : parts) {
            for (FieldDefinition field : child.getFields()) {
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    protected boolean equalsForAttributesInternal(LayoutCell other) {
        if (!(other instanceof LayoutFlow)) {
            return false;
        }
        List<LayoutFlowElement> others = ((LayoutFlow) other).parts;
        if (others.size() != parts.size()) {
            return false;
        }
        for (int i = 0; i < parts.size(); i++) {
            if (!parts.get(i).equalsForAttributes(others.get(i))) {
                return false;
            }
        }
        return true;
    }
}
