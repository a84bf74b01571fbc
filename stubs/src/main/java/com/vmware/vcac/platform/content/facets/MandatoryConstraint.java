// Stand-in for the automation platform's mandatory-field constraint.
package com.vmware.vcac.platform.content.facets;

import java.util.Arrays;

import com.vmware.vcac.platform.content.criteria.OrClause;
import com.vmware.vcac.platform.content.criteria.Clause;
import com.vmware.vcac.platform.content.criteria.WrapperClause;
import com.vmware.vcac.platform.content.evaluators.ConstantValue;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.evaluators.Evaluator;

/**
 * The field must have a value when the value evaluates to true; merged constraints are or-ed.
 */
public class MandatoryConstraint extends Constraint {

    private static final long serialVersionUID = 1L;

    public MandatoryConstraint() {
        super();
    }

    public MandatoryConstraint(Evaluator value) {
        super(value);
    }

    public static MandatoryConstraint fromBoolean(boolean value) {
        return new MandatoryConstraint(ConstantValue.from(BooleanLiteral.valueOf(value)));
    }

    private static Clause asClause(Evaluator evaluator) {
        return evaluator instanceof Clause ? (Clause) evaluator : new WrapperClause(evaluator);
    }

    @Override
    public MandatoryConstraint cloneWithValue(Evaluator value) {
        return new MandatoryConstraint(value);
    }

    @Override
    public Constraint mergeConstraint(Constraint other) {
        if (other == null) {
            return this;
        }
        return new MandatoryConstraint(new OrClause(Arrays.asList(asClause(getValue()), asClause(other.getValue()))));
    }
}
