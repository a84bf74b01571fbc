// Stand-in for the automation platform's empty layout cell.
package com.vmware.vcac.platform.content.layout;

import java.util.Collections;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * An empty cell keeping its columns free.
 */
public class LayoutPlaceholderCell extends LayoutCell {

    private static final long serialVersionUID = 1L;

    public LayoutPlaceholderCell() {
    }

    public LayoutPlaceholderCell(int size) {
        this.size = size;
    }

    @Override
    public <T> T accept(LayoutElementVisitor<T> visitor) {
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
        return other instanceof LayoutPlaceholderCell;
    }
}
