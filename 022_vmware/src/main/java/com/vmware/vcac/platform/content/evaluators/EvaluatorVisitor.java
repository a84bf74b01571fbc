/*
 * Double-dispatch interface with one visit overload per evaluator type. An evaluator's accept, as
 * in CallbackEvaluator, passes itself to visit, so overload resolution picks the method for its
 * own type and the visitor's T result is returned unchanged.
 */
package com.vmware.vcac.platform.content.evaluators;

import com.vmware.vcac.platform.content.criteria.AndClause;
import com.vmware.vcac.platform.content.criteria.ConstantClause;
import com.vmware.vcac.platform.content.criteria.Expression;
import com.vmware.vcac.platform.content.criteria.NotClause;
import com.vmware.vcac.platform.content.criteria.OrClause;
import com.vmware.vcac.platform.content.criteria.WrapperClause;

/**
 * The fourteen overloads match the fourteen subtypes listed in Evaluator's JSON and XML
 * annotations. A new evaluator type needs a new overload here, which every implementing visitor
 * must then provide.
 */
public interface EvaluatorVisitor<T> {

    public T visit(ConditionalEvaluator conditionalEvaluator);

    public T visit(AndClause andEvaluationCriterion);

    public T visit(OrClause orEvaluationCriterion);

    public T visit(NotClause notEvaluationCriterion);

    public T visit(ConstantClause constantEvaluationCriterion);

    public T visit(WrapperClause wrapperEvaluationCriterion);

    public T visit(Expression expressionCriterion);

    public T visit(ConstantValue value);

    public T visit(CallbackEvaluator callbackValue);

    public T visit(FieldReference fieldPath);

    public T visit(CoalesceEvaluator coalesceCriterion);

    public T visit(MaximumValueEvaluator maxFunction);

    public T visit(MinimumValueEvaluator minFunction);

    public T visit(UnspecifiedEvaluator unspecifiedValue);

}
