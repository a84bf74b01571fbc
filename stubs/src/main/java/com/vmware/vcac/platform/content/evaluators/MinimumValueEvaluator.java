// Stand-in for the automation platform's minimum evaluator (smallest operand value).
package com.vmware.vcac.platform.content.evaluators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;

/**
 * Evaluates to the smallest operand value; operands without a value are skipped.
 */
public class MinimumValueEvaluator extends Evaluator {

    private static final long serialVersionUID = 1L;

    private List<Evaluator> operands = new ArrayList<Evaluator>();

    protected MinimumValueEvaluator() {
    }

    public MinimumValueEvaluator(List<Evaluator> operands) {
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
            if (value.getValue() != null && (result == null || value.getValue().compareTo(result) < 0)) {
                result = value.getValue();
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
    public MinimumValueEvaluator transform(FieldPathTransformer transformation) {
        List<Evaluator> transformed = new ArrayList<Evaluator>(operands.size());
        for (Evaluator operand : operands) {
            transformed.add(operand.transform(transformation));
        }
        return new MinimumValueEvaluator(transformed);
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MinimumValueEvaluator && operands.equals(((MinimumValueEvaluator) obj).operands);
    }

    @Override
    public int hashCode() {
        return MinimumValueEvaluator.class.hashCode() ^ operands.hashCode();
    }

    @Override
    public String toString() {
        return "min" + operands;
    }
}
