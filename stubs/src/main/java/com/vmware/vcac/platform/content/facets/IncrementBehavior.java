// Stand-in for the automation platform's increment (step) behaviour.
package com.vmware.vcac.platform.content.facets;

import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * Step between allowed numeric values; a merged behaviour replaces this one.
 */
public class IncrementBehavior extends Constraint {

    private static final long serialVersionUID = 1L;

    public IncrementBehavior() {
        super();
    }

    public IncrementBehavior(Evaluator value) {
        super(value);
    }

    public IncrementBehavior(Literal value) {
        super(ConstantValue.from(value));
    }

    @Override
    public IncrementBehavior cloneWithValue(Evaluator value) {
        return new IncrementBehavior(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return other;
    }
}
