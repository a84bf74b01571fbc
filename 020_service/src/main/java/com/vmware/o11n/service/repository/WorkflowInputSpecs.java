/*
 * Static factories for Specification predicates on VmoWorkflowinput. Used with
 * WorkflowInputRepository, they select inputs that no instance holds or that instances outside a
 * given list hold.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowinput;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Contains some specifications to be used in conjunction with {@link WorkflowInputRepository}
 */
public class WorkflowInputSpecs {

    public static Specification<VmoWorkflowinput> workflowInputIsOrphaned() {
        return new Specification<VmoWorkflowinput>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowinput> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // An input is orphaned when it has no running instance id.
                return cb.isNull(root.get("runningInstanceId"));
            }
        };
    }


    public static Specification<VmoWorkflowinput> workflowInputNotExecutedBy(final List<String> instanceIds) {
        return new Specification<VmoWorkflowinput>() {
            @Override
            public Predicate toPredicate(Root<VmoWorkflowinput> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<String> runningInstanceId = root.<String>get("runningInstanceId").as(String.class);
                // Under SQL NOT IN, rows with a null runningInstanceId evaluate to unknown and are
                // not selected, so orphaned inputs are only found through workflowInputIsOrphaned.
                return cb.not(runningInstanceId.in(instanceIds));
            }
        };
    }
}
