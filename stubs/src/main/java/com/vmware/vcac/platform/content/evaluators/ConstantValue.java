// Stand-in for the automation platform's constant evaluator.
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.BooleanLiteral;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.content.literals.StringBasedLiteral;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Always evaluates to the same literal.
 */
public class ConstantValue extends Evaluator {

    private static final long serialVersionUID = 1L;

    private Literal value;

    protected ConstantValue() {
    }

    public ConstantValue(Literal value) {
        this.value = value;
    }

    public static ConstantValue from(Literal value) {
        return new ConstantValue(value);
    }

    public static ConstantValue from(int value) {
        return new ConstantValue(new Literal.NumberLiteral(Integer.valueOf(value)));
    }

    public static ConstantValue from(String value) {
        return new ConstantValue(new StringBasedLiteral(value));
    }

    public static ConstantValue from(boolean value) {
        return new ConstantValue(BooleanLiteral.valueOf(value));
    }

    public Literal getValue() {
        return value;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        return EvaluationResult.of(value);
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
        return value;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        // a constant reads no field
    }

    @Override
    public ConstantValue transform(FieldPathTransformer transformation) {
        return this;
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConstantValue && ObjectUtil.equalObjects(value, ((ConstantValue) obj).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return "constant(" + value + ")";
    }
}
