// Stand-in for the automation platform's read-only constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.criteria.OrClause;
import com.vmware.vcac.platform.content.criteria.Clause;
import com.vmware.vcac.platform.content.criteria.WrapperClause;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The field cannot be edited when the value evaluates to true; merged constraints are or-ed.
 */
public class ReadOnlyConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public ReadOnlyConstraint() {
        super();
    }

    public ReadOnlyConstraint(Evaluator value) {
        super(value);
    }

    public static ReadOnlyConstraint fromBoolean(boolean value) {
        return new ReadOnlyConstraint(ConstantValue.from(BooleanLiteral.valueOf(value)));
    }

    private static Clause asClause(Evaluator evaluator) {
        return evaluator instanceof Clause ? (Clause) evaluator : new WrapperClause(evaluator);
    }

    @Override
    public ReadOnlyConstraint cloneWithValue(Evaluator value) {
        return new ReadOnlyConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new ReadOnlyConstraint(new OrClause(Arrays.asList(asClause(getValue()), asClause(other.getValue()))));
    }
}
