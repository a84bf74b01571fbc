// Stand-in for the automation platform's minimum value constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MaximumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * Values must not be below this; merging keeps the larger limit.
 */
public class MinValueConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MinValueConstraint() {
        super();
    }

    public MinValueConstraint(Evaluator value) {
        super(value);
    }

    @Override
    public MinValueConstraint cloneWithValue(Evaluator value) {
        return new MinValueConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MinValueConstraint(new MaximumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
