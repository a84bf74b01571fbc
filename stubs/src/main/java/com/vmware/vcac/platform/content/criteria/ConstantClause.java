// Stand-in for the automation platform's constant true/false criterion.
package com.vmware.vcac.platform.content.criteria;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.EvaluatorVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * Always true or always false.
 */
public class ConstantClause extends Clause {

    private static final long serialVersionUID = 1L;

    private boolean value;

    protected ConstantClause() {
    }

    public ConstantClause(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        return result(value);
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        // reads no field
    }

    @Override
    public ConstantClause transform(FieldPathTransformer transformation) {
        return this;
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConstantClause && ((ConstantClause) obj).value == value;
    }

    @Override
    public int hashCode() {
        return value ? 1 : 2;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
