// Stand-in for the automation platform's form layout row (cells).
package com.vmware.vcac.platform.content.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A row of a section: its cells.
 */
public class LayoutRow implements LayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected List<LayoutCell> items = new ArrayList<LayoutCell>();

    public LayoutRow() {
    }

    public LayoutRow(List<LayoutCell> items) {
        this.items = items == null ? new ArrayList<LayoutCell>() : new ArrayList<LayoutCell>(items);
    }

    public List<LayoutCell> getItems() {
        return items;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (LayoutCell child : items) {
            child.visitDependencies(visitor);
        }
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        for (LayoutCell child : items) {
            for (FieldDefinition field : child.getFields()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
