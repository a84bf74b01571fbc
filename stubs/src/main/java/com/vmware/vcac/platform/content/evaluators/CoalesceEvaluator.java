// Stand-in for the automation platform's coalesce evaluator (first operand with a value).
package com.vmware.vcac.platform.content.evaluators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Evaluates to the value of the first operand that has one.
 */
public class CoalesceEvaluator extends Evaluator {

    private static final long serialVersionUID = 1L;

    private List<Evaluator> operands = new ArrayList<Evaluator>();

    protected CoalesceEvaluator() {
    }

    public CoalesceEvaluator(List<Evaluator> operands) {
        this.operands = new ArrayList<Evaluator>(operands);
    }

    public List<Evaluator> getOperands() {
        return Collections.unmodifiableList(operands);
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        Literal result = null;
        for (Evaluator operand : operands) {
            EvaluationResult value = operand.resolveValue(context);
            if (value.isCallback()) {
                return value;
            }
            if (value.getValue() != null) {
                return value;
            }
        }
        return EvaluationResult.of(result);
    }

    @Override
    public Evaluator partiallyResolveValue(EvaluationContext context, EvaluationDependencyList dependencyRegistry) {
        return dependencyRegistry.resolveOrRegister(this, context);
    }

    @Override
    public boolean isConstant() {
        for (Evaluator operand : operands) {
            if (!operand.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Literal getConstantValue() {
        return resolveValue(new EvaluationContext(null)).getValue();
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (Evaluator operand : operands) {
            operand.visitDependencies(visitor);
        }
    }

    @Override
    public CoalesceEvaluator transform(FieldPathTransformer transformation) {
        List<Evaluator> transformed = new ArrayList<Evaluator>(operands.size());
        for (Evaluator operand : operands) {
            transformed.add(operand.transform(transformation));
        }
        return new CoalesceEvaluator(transformed);
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CoalesceEvaluator && operands.equals(((CoalesceEvaluator) obj).operands);
    }

    @Override
    public int hashCode() {
        return CoalesceEvaluator.class.hashCode() ^ operands.hashCode();
    }

    @Override
    public String toString() {
        return "coalesce" + operands;
    }
}
