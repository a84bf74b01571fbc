// Stand-in for the automation platform's criterion made from any evaluator (true when it yields true).
package com.vmware.vcac.platform.content.criteria;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.EvaluatorVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * True when the wrapped evaluator yields the boolean true.
 */
public class WrapperClause extends Clause {

    private static final long serialVersionUID = 1L;

    private Evaluator inner;

    protected WrapperClause() {
    }

    public WrapperClause(Evaluator inner) {
        this.inner = inner;
    }

    public Evaluator getInner() {
        return inner;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        EvaluationResult value = inner.resolveValue(context);
        return value.isCallback() ? value : result(isTrue(value.getValue()));
    }

    @Override
    public boolean isConstant() {
        return inner.isConstant();
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        inner.visitDependencies(visitor);
    }

    @Override
    public WrapperClause transform(FieldPathTransformer transformation) {
        return new WrapperClause(inner.transform(transformation));
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WrapperClause && inner.equals(((WrapperClause) obj).inner);
    }

    @Override
    public int hashCode() {
        return 31 * inner.hashCode();
    }

    @Override
    public String toString() {
        return "wrapper(" + inner + ")";
    }
}
