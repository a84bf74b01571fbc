// Stand-in for the automation platform's form layout element contract.
package com.vmware.vcac.platform.content.layout;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.fields.FieldDefinition;

/**
 * A part of a form layout.
 */
public interface LayoutElement {

    <T> T accept(LayoutElementVisitor<T> visitor);

    void visitDependencies(EvaluatorDependencyVisitor visitor);

    /** The fields contained in this element. */
    Iterable<FieldDefinition> getFields();
}
