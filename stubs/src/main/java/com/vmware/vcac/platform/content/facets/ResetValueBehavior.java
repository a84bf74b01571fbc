// Stand-in for the automation platform's reset value behaviour.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The value a field is reset to; a merged behaviour replaces this one.
 */
public class ResetValueBehavior extends Constraint {

    private static final long serialVersionUID = 1L;

    public ResetValueBehavior() {
        super();
    }

    public ResetValueBehavior(Evaluator value) {
        super(value);
    }

    @Override
    public ResetValueBehavior cloneWithValue(Evaluator value) {
        return new ResetValueBehavior(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
