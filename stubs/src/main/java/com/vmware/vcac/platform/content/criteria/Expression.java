// Stand-in for the automation platform's comparison criterion (left operator right).
package com.vmware.vcac.platform.content.criteria;

import com.vmware.vcac.platform.content.evaluators.EvaluationContext;
import com.vmware.vcac.platform.content.evaluators.EvaluationResult;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.EvaluatorVisitor;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.literals.Literal;
import com.vmware.vcac.platform.util.ObjectUtil;

/**
 * Compares two values. Operators: equals, notEquals, lessThan, lessThanOrEquals, greaterThan,
 * greaterThanOrEquals, contains, startsWith, endsWith (the last three on text).
 */
public class Expression extends Clause {

    private static final long serialVersionUID = 1L;

    private Evaluator left;
    private String operator;
    private Evaluator right;

    protected Expression() {
    }

    public Expression(Evaluator left, String operator, Evaluator right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Evaluator getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public Evaluator getRight() {
        return right;
    }

    @Override
    public EvaluationResult resolveValue(EvaluationContext context) {
        EvaluationResult l = left.resolveValue(context);
        if (l.isCallback()) {
            return l;
        }
        EvaluationResult r = right.resolveValue(context);
        if (r.isCallback()) {
            return r;
        }
        return result(compare(l.getValue(), r.getValue()));
    }

    private boolean compare(Literal l, Literal r) {
        if ("equals".equals(operator)) {
            return ObjectUtil.equalObjects(value(l), value(r));
        } else if ("notEquals".equals(operator)) {
            return !ObjectUtil.equalObjects(value(l), value(r));
        }
        if (l == null || r == null) {
            return false;
        }
        if ("lessThan".equals(operator)) {
            return l.compareTo(r) < 0;
        } else if ("lessThanOrEquals".equals(operator)) {
            return l.compareTo(r) <= 0;
        } else if ("greaterThan".equals(operator)) {
            return l.compareTo(r) > 0;
        } else if ("greaterThanOrEquals".equals(operator)) {
            return l.compareTo(r) >= 0;
        } else if ("contains".equals(operator)) {
            return String.valueOf(l.getValue()).contains(String.valueOf(r.getValue()));
        } else if ("startsWith".equals(operator)) {
            return String.valueOf(l.getValue()).startsWith(String.valueOf(r.getValue()));
        } else if ("endsWith".equals(operator)) {
            return String.valueOf(l.getValue()).endsWith(String.valueOf(r.getValue()));
        }
        throw new IllegalArgumentException("Unknown operator: " + operator);
    }

    private static Object value(Literal literal) {
        return literal == null ? null : literal.getValue();
    }

    @Override
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        left.visitDependencies(visitor);
        right.visitDependencies(visitor);
    }

    @Override
    public Expression transform(FieldPathTransformer transformation) {
        return new Expression(left.transform(transformation), operator, right.transform(transformation));
    }

    @Override
    public <T> T accept(EvaluatorVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Expression)) {
            return false;
        }
        Expression other = (Expression) obj;
        return left.equals(other.left) && ObjectUtil.equalObjects(operator, other.operator) && right.equals(other.right);
    }

    @Override
    public int hashCode() {
        return left.hashCode() ^ right.hashCode() ^ (operator == null ? 0 : operator.hashCode());
    }

    @Override
    public String toString() {
        return "(" + left + " " + operator + " " + right + ")";
    }
}
