// Stand-in for the automation platform's boolean criterion base.
package com.vmware.vcac.platform.content.criteria;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationDependencyList;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * An evaluator whose value is a boolean.
 */
public abstract class Clause extends Evaluator {

    private static final long serialVersionUID = 1L;

    /** True when the literal is the boolean true (or the text "true"). */
    protected static boolean isTrue(Literal literal) {
        if (literal == null) {
            return false;
        }
        Object value = literal.getValue();
        return Boolean.TRUE.equals(value) || (value instanceof String && Boolean.parseBoolean((String) value));
    }

    protected static EvaluationResult result(boolean value) {
        return EvaluationResult.of(BooleanLiteral.valueOf(value));
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        return dependencyRegistry.resolveOrRegister(this, context);
    }

    @Override
    public Literal getConstantValue() {
        return resolveValue(new EvaluationContext(null)).getValue();
    }
}
