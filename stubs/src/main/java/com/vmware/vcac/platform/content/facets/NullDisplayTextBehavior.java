// Stand-in for the automation platform's empty-value display text behaviour.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The text shown when the field has no value; a merged behaviour replaces this one.
 */
public class NullDisplayTextBehavior extends Constraint {

    private static final long serialVersionUID = 1L;

    public NullDisplayTextBehavior() {
        super();
    }

    public NullDisplayTextBehavior(Evaluator value) {
        super(value);
    }

    @Override
    public NullDisplayTextBehavior cloneWithValue(Evaluator value) {
        return new NullDisplayTextBehavior(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
