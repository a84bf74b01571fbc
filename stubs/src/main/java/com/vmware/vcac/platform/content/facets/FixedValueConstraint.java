// Stand-in for the automation platform's fixed (derived) value constraint.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The field value is always the evaluated value; a merged constraint replaces this one.
 */
public class FixedValueConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public FixedValueConstraint() {
        super();
    }

    public FixedValueConstraint(Evaluator value) {
        super(value);
    }

    @Override
    public FixedValueConstraint cloneWithValue(Evaluator value) {
        return new FixedValueConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
