/*
 * Static factories for Spring Data Specification predicates, mostly on VmoWorkflowtoken, plus one
 * on VmoSubworkflowtoken and one on VmoTask. Services combine them and pass them to repository
 * queries to select tokens by execution stack, state, task or owning instance. Orphaned tokens (no
 * runningInstanceId) and tokens held by instances outside a list are separate predicates, because
 * a NOT IN test never selects null values.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoSubworkflowtoken;
import com.vmware.o11n.service.domain.VmoTask;
import com.vmware.o11n.service.domain.VmoWorkflowtoken;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Contains some specifications to be used in conjunction with {@link WorkflowTokenRepository}
 */
public class WorkflowTokenSpecs {

    public static Specification<VmoWorkflowtoken> tokenExecutionStackStartsWith(final String expression) {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Prefix match: the expression "abc" becomes the pattern "abc%". Any % or _ inside
                // the expression is not escaped, so it also acts as a wildcard.
                return cb.like(root.<String>get("wfExecutionStack").as(String.class), String.format("%s%%", expression));
            }
        };
    }

    public static Specification<VmoWorkflowtoken> tokenHasExecutionStackLike(final String expression) {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Substring match: "abc" becomes "%abc%", so the expression may appear anywhere in
                // the stack; % and _ inside it act as wildcards.
                return cb.like(root.<String>get("wfExecutionStack").as(String.class), String.format("%%%s%%", expression));
            }
        };
    }

    public static Specification<VmoWorkflowtoken> tokenStartDateIsNotNull() {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Excludes tokens that never recorded a start date.
                return cb.isNotNull(root.get("startDate"));
            }
        };
    }

    /**
     * Returns a specification describing a predicate that selects only those workflow tokens
     * that are in a finished state. Finished means that the state is one of the following:
     * <ul>
     * <li>completed
     * <li>failed
     * <li>canceled
     * </ul>
     * @return the specification
     */
    public static Specification<VmoWorkflowtoken> tokenIsInFinishedState() {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Uses the same three state strings as the finished-token query in
                // WorkflowTokenRepository, so changes to the state names have to be made in both
                // places.
                return root.get("globalState").in(Arrays.asList("completed", "failed", "canceled"));
            }
        };
    }

    public static Specification<VmoSubworkflowtoken> subTokenHasParentWfTokenId(final String parentWfTokenId) {
        return new Specification<VmoSubworkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoSubworkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Applies to sub-workflow tokens, not VmoWorkflowtoken, so it can only be used
                // with a repository for that entity.
                return cb.equal(root.get("parentWfTokenId"), parentWfTokenId);
            }
        };
    }

    public static Specification<VmoWorkflowtoken> tokenIsForTask(final String taskId) {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Equality on the stored task id; a null taskId yields an SQL equality with null,
                // which selects no rows.
                return cb.equal(root.get("taskId"), taskId);
            }
        };
    }

    public static Specification<VmoWorkflowtoken> tokenIsOrphaned() {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // A token is orphaned when no instance has claimed it.
                return cb.isNull(root.get("runningInstanceId"));
            }
        };
    }

    public static Specification<VmoWorkflowtoken> notExecutedBy(final List<String> instanceIds) {
        return new Specification<VmoWorkflowtoken>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowtoken> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<String> runningInstanceId = root.<String>get("runningInstanceId").as(String.class);
                // Under SQL NOT IN, tokens with a null runningInstanceId are not selected, so
                // unclaimed tokens are only found through tokenIsOrphaned.
                return cb.not(runningInstanceId.in(instanceIds));
            }
        };
    }

    public static Specification<VmoTask> taskExecutionDateBetween(final Date from, final Date to) {
        return new Specification<VmoTask>() {
            @Override
            public Predicate toPredicate(Root<VmoTask> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // SQL BETWEEN includes both ends, so a task whose execution date equals from or to
                // matches. This predicate targets VmoTask rather than tokens.
                return cb.between(root.<Date>get("executionDate").as(Date.class), from, to);
            }
        };
    }
}
