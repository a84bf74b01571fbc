// Stand-in for the automation platform's "no value given" evaluator.
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Evaluates to no value (null).
 */
public final class UnspecifiedEvaluator extends Evaluator {

    private static final long serialVersionUID = 1L;

    public static final UnspecifiedEvaluator INSTANCE = new UnspecifiedEvaluator();

    private UnspecifiedEvaluator() {
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        return EvaluationResult.of(null);
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        return this;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public Literal getConstantValue() {
        return null;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        // reads no field
    }

    @Override
    public UnspecifiedEvaluator transform(FieldPathTransformer transformation) {
        return this;
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UnspecifiedEvaluator;
    }

    @Override
    public int hashCode() {
        return UnspecifiedEvaluator.class.hashCode();
    }

    @Override
    public String toString() {
        return "unspecified";
    }

    private Object readResolve() {
        return INSTANCE;
    }
}
