// Stand-in for the automation platform's minimum text length constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MaximumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * At least this many characters; merging keeps the larger limit.
 */
public class MinLengthConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MinLengthConstraint() {
        super();
    }

    public MinLengthConstraint(Evaluator value) {
        super(value);
    }

    public MinLengthConstraint(int value) {
        super(ConstantValue.from(value));
    }

    @Override
    public MinLengthConstraint cloneWithValue(Evaluator value) {
        return new MinLengthConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MinLengthConstraint(new MaximumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
