// Stand-in for the automation platform's if-then-else evaluator.
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.criteria.Clause;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Evaluates to one of two values depending on a criterion.
 */
public class ConditionalEvaluator extends Evaluator {

    private static final long serialVersionUID = 1L;

    private Clause condition;
    private Evaluator whenTrue;
    private Evaluator whenFalse;

    protected ConditionalEvaluator() {
    }

    public ConditionalEvaluator(Clause condition, Evaluator whenTrue, Evaluator whenFalse) {
        this.condition = condition;
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        EvaluationResult test = condition.resolveValue(context);
        if (test.isCallback()) {
            return test;
        }
        return BooleanLiteral.TRUE.equals(test.getValue()) ? whenTrue.resolveValue(context)
                : whenFalse.resolveValue(context);
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        return dependencyRegistry.resolveOrRegister(this, context);
    }

    @Override
    public boolean isConstant() {
        return condition.isConstant() && whenTrue.isConstant() && whenFalse.isConstant();
    }

    @Override
    public Literal getConstantValue() {
        return resolveValue(new EvaluationContext(null)).getValue();
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        condition.visitDependencies(visitor);
        whenTrue.visitDependencies(visitor);
        whenFalse.visitDependencies(visitor);
    }

    @Override
    public ConditionalEvaluator transform(FieldPathTransformer transformation) {
        return new ConditionalEvaluator((Clause) condition.transform(transformation), whenTrue.transform(transformation),
                whenFalse.transform(transformation));
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConditionalEvaluator)) {
            return false;
        }
        ConditionalEvaluator other = (ConditionalEvaluator) obj;
        return condition.equals(other.condition) && whenTrue.equals(other.whenTrue) && whenFalse.equals(other.whenFalse);
    }

    @Override
    public int hashCode() {
        return condition.hashCode() ^ whenTrue.hashCode() ^ whenFalse.hashCode();
    }

    @Override
    public String toString() {
        return "if(" + condition + ", " + whenTrue + ", " + whenFalse + ")";
    }
}
