// Stand-in for the automation platform's form layout page (sections).
package com.vmware.vcac.platform.content.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A page of a layout: label and sections.
 */
public class LayoutPage implements LayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected String label;

    protected List<LayoutSection> sections = new ArrayList<LayoutSection>();

    public LayoutPage() {
    }

    public LayoutPage(String label, List<LayoutSection> sections) {
        this.label = label;
        this.sections = sections == null ? new ArrayList<LayoutSection>() : new ArrayList<LayoutSection>(sections);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<LayoutSection> getSections() {
        return sections;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (LayoutSection child : sections) {
            child.visitDependencies(visitor);
        }
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        for (LayoutSection child : sections) {
            for (FieldDefinition field : child.getFields()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
