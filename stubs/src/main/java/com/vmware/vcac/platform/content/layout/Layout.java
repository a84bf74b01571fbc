// Stand-in for the automation platform's form layout (pages).
package com.vmware.vcac.platform.content.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A form layout: its pages.
 */
public class Layout implements LayoutElement, Serializable {

    private static final long serialVersionUID = 1L;

    protected List<LayoutPage> pages = new ArrayList<LayoutPage>();

    public Layout() {
    }

    public Layout(List<LayoutPage> pages) {
        this.pages = pages == null ? new ArrayList<LayoutPage>() : new ArrayList<LayoutPage>(pages);
    }

    public List<LayoutPage> getPages() {
        return pages;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (LayoutPage child : pages) {
            child.visitDependencies(visitor);
        }
    }

    @Override
    public Iterable<FieldDefinition> getFields() {
        List<FieldDefinition> fields = new ArrayList<FieldDefinition>();
        for (LayoutPage child : pages) {
            for (FieldDefinition field : child.getFields()) {
                fields.add(field);
            }
        }
        return fields;
    }
}
