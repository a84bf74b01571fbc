// Stand-in for the automation platform's static text of a layout.
package com.vmware.vcac.platform.content.layout;

import java.util.Collections;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * A fixed text shown in the form.
 */
public class LayoutText extends LayoutFlowElement {

    private static final long serialVersionUID = 1L;

    protected String text;

    public LayoutText() {
    }

    public LayoutText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
        return other instanceof LayoutText && ObjectUtil.equalObjects(text, ((LayoutText) other).text);
    }
}
