// Stand-in for the automation platform's negated criterion.
package com.vmware.vcac.platform.content.criteria;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.EvaluatorVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * True when the inner criterion is false.
 */
public class NotClause extends Clause {

    private static final long serialVersionUID = 1L;

    private Clause inner;

    protected NotClause() {
    }

    public NotClause(Clause inner) {
        this.inner = inner;
    }

    public Clause getInner() {
        return inner;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        EvaluationResult value = inner.resolveValue(context);
        return value.isCallback() ? value : result(!isTrue(value.getValue()));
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
    public NotClause transform(FieldPathTransformer transformation) {
        return new NotClause((Clause) inner.transform(transformation));
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NotClause && inner.equals(((NotClause) obj).inner);
    }

    @Override
    public int hashCode() {
        return ~inner.hashCode();
    }

    @Override
    public String toString() {
        return "not(" + inner + ")";
    }
}
