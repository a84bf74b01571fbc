// Stand-in for the automation platform's visibility constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.criteria.AndClause;
import com.vmware.vcac.platform.content.criteria.Clause;
import com.vmware.vcac.platform.content.criteria.WrapperClause;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The field is shown when the value evaluates to true; merged constraints are and-ed.
 */
public class VisibilityConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public VisibilityConstraint() {
        super();
    }

    public VisibilityConstraint(Evaluator value) {
        super(value);
    }

    public static VisibilityConstraint fromBoolean(boolean value) {
        return new VisibilityConstraint(ConstantValue.from(BooleanLiteral.valueOf(value)));
    }

    private static Clause asClause(Evaluator evaluator) {
        return evaluator instanceof Clause ? (Clause) evaluator : new WrapperClause(evaluator);
    }

    @Override
    public VisibilityConstraint cloneWithValue(Evaluator value) {
        return new VisibilityConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new VisibilityConstraint(new AndClause(Arrays.asList(asClause(getValue()), asClause(other.getValue()))));
    }
}
