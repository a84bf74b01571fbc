// Stand-in for the automation platform's maximum value constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MinimumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * Values must not exceed this; merging keeps the smaller limit.
 */
public class MaxValueConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MaxValueConstraint() {
        super();
    }

    public MaxValueConstraint(Evaluator value) {
        super(value);
    }

    @Override
    public MaxValueConstraint cloneWithValue(Evaluator value) {
        return new MaxValueConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MaxValueConstraint(new MinimumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
