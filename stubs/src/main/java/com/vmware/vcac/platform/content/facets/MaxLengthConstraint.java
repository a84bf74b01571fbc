// Stand-in for the automation platform's maximum text length constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MinimumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * At most this many characters; merging keeps the smaller limit.
 */
public class MaxLengthConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MaxLengthConstraint() {
        super();
    }

    public MaxLengthConstraint(Evaluator value) {
        super(value);
    }

    public MaxLengthConstraint(int value) {
        super(ConstantValue.from(value));
    }

    @Override
    public MaxLengthConstraint cloneWithValue(Evaluator value) {
        return new MaxLengthConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MaxLengthConstraint(new MinimumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
