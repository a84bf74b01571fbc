// Stand-in for the automation platform's any-of criterion.
package com.vmware.vcac.platform.content.criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.EvaluatorVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;

/**
 * True when some clause is true (an empty list is false).
 */
public class OrClause extends Clause {

    private static final long serialVersionUID = 1L;

    private List<Clause> clauses = new ArrayList<Clause>();

    protected OrClause() {
    }

    public OrClause(List<Clause> clauses) {
        this.clauses = new ArrayList<Clause>(clauses);
    }

    public List<Clause> getClauses() {
        return Collections.unmodifiableList(clauses);
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        for (Clause clause : clauses) {
            EvaluationResult value = clause.resolveValue(context);
            if (value.isCallback()) {
                return value;
            }
            if (isTrue(value.getValue())) {
                return result(true);
            }
        }
        return result(false);
    }

    @Override
    public boolean isConstant() {
        for (Clause clause : clauses) {
            if (!clause.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        for (Clause clause : clauses) {
            clause.visitDependencies(visitor);
        }
    }

    @Override
    public OrClause transform(FieldPathTransformer transformation) {
        List<Clause> transformed = new ArrayList<Clause>(clauses.size());
        for (Clause clause : clauses) {
            transformed.add((Clause) clause.transform(transformation));
        }
        return new OrClause(transformed);
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OrClause && clauses.equals(((OrClause) obj).clauses);
    }

    @Override
    public int hashCode() {
        return OrClause.class.hashCode() ^ clauses.hashCode();
    }

    @Override
    public String toString() {
        return "or" + clauses;
    }
}
