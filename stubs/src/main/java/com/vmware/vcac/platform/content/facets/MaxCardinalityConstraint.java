// Stand-in for the automation platform's maximum number of values constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.evaluators.MinimumValueEvaluator;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * At most this many values; merging keeps the smaller limit.
 */
public class MaxCardinalityConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MaxCardinalityConstraint() {
        super();
    }

    public MaxCardinalityConstraint(Evaluator value) {
        super(value);
    }

    @Override
    public MaxCardinalityConstraint cloneWithValue(Evaluator value) {
        return new MaxCardinalityConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MaxCardinalityConstraint(new MinimumValueEvaluator(Arrays.<Evaluator> asList(getValue(), other.getValue())));
    }
}
