/*
 * Static factories for Specification predicates on VmoTask, used with TaskRepository queries to
 * find orphaned tasks, tasks held by other instances, or tasks in given states.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoTask;

import java.util.Arrays;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Contains some specifications to be used in conjunction with {@link TaskRepository}
 */
public class TaskSpecs {

    public static Specification<VmoTask> taskIsOrphaned() {
        return new Specification<VmoTask>() {
            @Override
            public Predicate toPredicate(Root<VmoTask> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // A task is orphaned when no instance id is stored on it.
                return cb.isNull(root.get("runningInstanceId"));
            }
        };
    }

    public static Specification<VmoTask> taskNotExecutedBy(final List<String> instanceIds) {
        return new Specification<VmoTask>() {
            @Override
            public Predicate toPredicate(Root<VmoTask> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<String> runningInstanceId = root.<String>get("runningInstanceId").as(String.class);
                // Under SQL NOT IN, rows whose runningInstanceId is null evaluate to unknown and
                // are not selected, so unclaimed tasks fall to taskIsOrphaned instead.
                return cb.not(runningInstanceId.in(instanceIds));
            }
        };
    }

    public static Specification<VmoTask> taskIsInRunningState() {
        return new Specification<VmoTask>() {
            @Override
            public Predicate toPredicate(Root<VmoTask> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                // Matches taskState values 0, 1 or 2 only.
                return root.get("taskState").in(Arrays.asList(0, 1, 2));
            }
        };
    }

}
