/*
 * A stateless evaluator whose resolution always yields EvaluationResult.callback(). Partial
 * resolution and transformation return it unchanged, it reports no dependencies, and it is never
 * constant, so getConstantValue throws. Every instance equals every other and all share one hash
 * code, so INSTANCE and deserialized copies are interchangeable.
 */
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "callback")
public final class CallbackEvaluator extends Evaluator {

    private static final long serialVersionUID = 1L;

    public static final CallbackEvaluator INSTANCE = new CallbackEvaluator();

    protected CallbackEvaluator() {}

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        return EvaluationResult.callback();
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        // Nothing here can be simplified or depends on fields, so the same instance comes back and
        // nothing is registered.
        return this;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) { }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public Literal getConstantValue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CallbackEvaluator transform(FieldPathTransformer transformation) {
        return this;
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public int hashCode() {
        return CallbackEvaluator.class.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by type alone, matching the class-based hashCode above, since the evaluator
        // has no fields.
        return obj instanceof CallbackEvaluator;
    }

    @Override
    public String toString() {
        return "callback";
    }

}
