package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPolicy;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * Specifications used to query the policy repository
 */
public class PolicySpec {

   /**
    * Specification to find policies that are in a certain state
    *
    * @param state the required state
    */
   public static Specification<VmoPolicy> policyIsInState(final String state) {
      // The state is captured at creation time; each call builds a fresh predicate from it.
      return new Specification<VmoPolicy>() {
         @Override
         public Predicate toPredicate(Root<VmoPolicy> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            return cb.equal(root.get("state"), state);
         }
      };
   }


   /**
    * Specification to find policies that have no running instance assigned.
    */
   public static Specification<VmoPolicy> policyIsOrphaned() {
      return new Specification<VmoPolicy>() {
         @Override
         public Predicate toPredicate(Root<VmoPolicy> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            // A policy with no running instance id is treated as orphaned.
            return cb.isNull(root.get("runningInstanceId"));
         }
      };
   }

   /**
    * Specification to find policy instances that are not currently running on any of the given running instances.
    */
   public static Specification<VmoPolicy> policyNotExecutedBy(final List<String> instanceIds) {
      return new Specification<VmoPolicy>() {
         @Override
         public Predicate toPredicate(Root<VmoPolicy> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            // Negated IN: policies whose running instance id is in the list are excluded. Rows
            // with a null id yield unknown under SQL rules, so they match neither this nor its
            // opposite.
            return cb.not(root.<String>get("runningInstanceId").as(String.class).in(instanceIds));
         }
      };
   }


   /**
    * Matches policies whose start mode equals 1.
    */
   public static Specification<VmoPolicy> policyIsAutoStart() {
      return new Specification<VmoPolicy>() {
         @Override
         public Predicate toPredicate(Root<VmoPolicy> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            // Compared as an integer column, so the value must stay numeric.
            return cb.equal(root.<Integer>get("startMode"), 1);
         }
      };
   }
}
