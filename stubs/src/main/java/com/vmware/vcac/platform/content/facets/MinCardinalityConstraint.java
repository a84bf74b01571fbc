// Stand-in for the automation platform's minimum number of values constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MaximumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * At least this many values; merging keeps the larger limit.
 */
public class MinCardinalityConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MinCardinalityConstraint() {
        super();
    }

    public MinCardinalityConstraint(Evaluator value) {
        super(value);
    }

    @Override
    public MinCardinalityConstraint cloneWithValue(Evaluator value) {
        return new MinCardinalityConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MinCardinalityConstraint(new MaximumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
