// Stand-in for the automation platform's form layout section (grid of rows).
package com.vmware.vcac.platform.content.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A section (grid) of a page: label and rows.
 */
public class LayoutSection implements LayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected String label;

    protected List<LayoutRow> rows = new ArrayList<LayoutRow>();

    public LayoutSection() {
    }

    public LayoutSection(String label, List<LayoutRow> rows) {
        this.label = label;
        this.rows = rows == null ? new ArrayList<LayoutRow>() : new ArrayList<LayoutRow>(rows);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<LayoutRow> getRows() {
        return rows;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (LayoutRow child : rows) {
            child.visitDependencies(visitor);
        }
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        for (LayoutRow child : rows) {
            for (FieldDefinition field : child.getFields()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
