/*
 * Factory of JPA criteria Specifications over VmoLogevent that filter log events by originator id,
 * minimum severity, time bounds, target URI and free text. Each method returns an anonymous
 * Specification that captures its argument and builds the predicate only when the repository runs
 * the query. buildQuery turns a LogQuery into the AND of the criteria it sets, and returns null
 * when it sets none.
 */
package com.vmware.o11n.service.logging;

import ch.dunes.model.client.LogQuery;

import com.vmware.o11n.service.domain.VmoLogevent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.domain.Specifications;

public class LoggingSpecs {

	public static Specification<VmoLogevent> withOriginatorId(final String originatorId) {
		return new Specification<VmoLogevent>() {
		
			@Override
			public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
				return builder.equal(root.<String>get("originatorId"), originatorId);
			}
		
		};
	}
	
    public static Specification<VmoLogevent> withSeverityGreaterThanOrEqualTo(final int severity) {
        return new Specification<VmoLogevent>() {
        
			@Override
			public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // Severity is mapped as BigDecimal, so it is cast to int inside the query before
                // the inclusive comparison.
                return builder.greaterThanOrEqualTo(root.<BigDecimal>get("severity").as(int.class), severity);
			}
        
        };
    }
    
	public static Specification<VmoLogevent> withLogTimeAfter(final Date logDate) {
		return new Specification<VmoLogevent>() {
		
			@Override
			public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
				// The lower bound is inclusive, and so is the upper bound in withLogTimeBefore;
				// equal from and to dates select events stamped exactly at that instant.
				return builder.greaterThanOrEqualTo(root.<Date>get("logTimeStamp").as(java.util.Date.class), logDate);
			}
		
		};
	}
	
	public static Specification<VmoLogevent> withLogTimeBefore(final Date logDate) {
		return new Specification<VmoLogevent>() {
		
			@Override
			public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
				return builder.lessThanOrEqualTo(root.<Date>get("logTimeStamp").as(java.util.Date.class), logDate);
			}
		
		};
	}

    /**
     * Case-insensitive substring match: both the column and the input are lowercased, and
     * String.format wraps the input in %. Example: "Fail" becomes "%fail%" and matches "Workflow
     * failed". A % or _ in the input is not escaped, so it acts as a LIKE wildcard.
     */
    private static Specification<VmoLogevent> logStringLike(final String propertyName, final String expression) {
        return new Specification<VmoLogevent>() {
        	@Override
			public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                Expression<String> propertyExpression = cb.lower(root.<String>get(propertyName).as(String.class));
                return cb.like(propertyExpression, String.format("%%%s%%", expression.toLowerCase()));
            }
        };
    }
    
    public static Specifications<VmoLogevent> buildQuery(final LogQuery query) {
    	List<Specification<VmoLogevent>> criterias = new ArrayList<Specification<VmoLogevent>>();
    	
        // When the query reports no criteria, the list stays empty and the method returns null.
        if (query.hasCriteria()) {
            // A threshold of -1 or below means no severity filter.
            if (query.getSeverityThreshold() > -1) {
            	criterias.add(withSeverityGreaterThanOrEqualTo(query.getSeverityThreshold()));
            }
            if (query.getFromDate() != null) {
                criterias.add(withLogTimeAfter(query.getFromDate()));
            }
            if (query.getToDate() != null) {
            	criterias.add(withLogTimeBefore(query.getToDate()));
            }
            if (query.getOriginatorId() != null) {
            	criterias.add(withOriginatorId(query.getOriginatorId()));
            }
            if (query.getTargetUri() != null) {
            	criterias.add(new Specification<VmoLogevent>() {
                
					@Override
					public Predicate toPredicate(Root<VmoLogevent> root, CriteriaQuery<?> q, CriteriaBuilder cb) {
	                    // The target URI is compared exactly, through its toString, with the
	                    // stored originatorUri.
	                    return cb.equal(root.<String>get("originatorUri"), query.getTargetUri().toString());
					}
                
                });
            }
            if (query.getUserInputString() != null) {
            	
            	Specification<VmoLogevent> shortLike = logStringLike("shortDescription", query.getUserInputString());
            	Specification<VmoLogevent> longLike = logStringLike("longDescription", query.getUserInputString());
            	// The text can match either description, so the two likes are combined with OR,
            	// and that pair is then ANDed with the other criteria.
            	criterias.add(Specifications.where(shortLike).or(longLike));
            }
        }
        
        Specifications<VmoLogevent> result = null;
        
        // The first criterion starts the chain with where, and each later one is added with and.
        for (Specification<VmoLogevent> specification : criterias) {
        	if(null == result){
        		result = Specifications.where(specification);
        	}
        	else{
        		result = result.and(specification);
        	}
		}
        
        return result;
    }
}
