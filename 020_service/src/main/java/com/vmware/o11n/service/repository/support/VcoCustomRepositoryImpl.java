/*
 * Generic repository base that adds DunesQuery lookup and a flush-and-clear step to Spring Data's
 * SimpleJpaRepository. findAll picks a path by the root query element. A QueryTelkel root is sent
 * as JPQL where-clause text against the entity name. Any other tree is turned recursively by
 * toSpecification into a Specification whose leaves come from propertySpec. Both paths run a count
 * first, fetch rows only when it is positive, and return a QueryResult holding that total.
 */
package com.vmware.o11n.service.repository.support;

import ch.dunes.model.IModelObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryFormatException;
import ch.dunes.query.QueryAnd;
import ch.dunes.query.QueryBinaryOperator;
import ch.dunes.query.QueryElement;
import ch.dunes.query.QueryExpression;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.query.QueryExpressionIn;
import ch.dunes.query.QueryExpressionLike;
import ch.dunes.query.QueryNot;
import ch.dunes.query.QueryOperator;
import ch.dunes.query.QueryOr;
import ch.dunes.query.QueryTelkel;
import ch.dunes.query.QueryUnaryOperator;
import ch.dunes.util.StringUtil;

import com.vmware.o11n.service.ModelAware;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * JPA jpa repository impl.
 *
 * @param <E> the entity type
 * @param <S> the model object type wrapped by the entity
 */
public class VcoCustomRepositoryImpl<E extends ModelAware<S>, S extends IModelObject>
    extends SimpleJpaRepository<E, String>
    implements VcoCustomRepository<E> {

  private final EntityManager entityManager;
  private final JpaEntityInformation<E, ?> entityInformation;

  /**
   * Keeps its own references: the entity information supplies the entity name for the JPQL path,
   * and the entity manager runs those queries and flushAndClear.
   */
  public VcoCustomRepositoryImpl(JpaEntityInformation<E, ?> entityInformation, EntityManager entityManager) {
    super(entityInformation, entityManager);
    this.entityInformation = entityInformation;
    this.entityManager = entityManager;
  }

  @Override
  public QueryResult<E> findAll(DunesQuery dunesQuery) throws DunesQueryFormatException {
    QueryResult<E> result = new QueryResult<>();

    // A null query yields an empty result with total 0 instead of an exception.
    if (null == dunesQuery) {
      return result;
    }

    // A missing element becomes a blank QueryTelkel, which takes the JPQL path with no where
    // clause and so matches every entity of this type.
    if (dunesQuery.getQueryElement() == null){
      dunesQuery.setQueryElement(new QueryTelkel(""));
    }

    boolean queryTelkel = isQueryTelkel(dunesQuery);
    if (queryTelkel) {
      return findAllByQueryTelkel(dunesQuery);
    }

    // convert QueryElements into Specification
    Specifications<E> spec = toSpecification(dunesQuery.getQueryElement());

    // get elements count
    long count = count(spec);

    // fetch all elements if any
    if (count > 0) {
      // The max count is only stored on the result as the page size; findAll(spec) still fetches
      // every matching row.
      if (dunesQuery.getQueryMaxCount() >= 1) {
        result = new QueryResult<>(
            findAll(spec),
            count,
            (int) dunesQuery.getQueryMaxCount()
        );
      } else {
        result = new QueryResult<>(findAll(spec), count);
      }
    }

    return result;
  }

  private QueryResult<E> findAllByQueryTelkel(DunesQuery dunesQuery) {
    QueryTelkel telkel = (QueryTelkel) dunesQuery.getQueryElement();
    String where = telkel.toString();
    // The telkel text is pasted verbatim as the where clause, so it must refer to the entity
    // through the alias c.
    String queryString = "FROM " + entityInformation.getEntityName() + " c" +
        (StringUtil.isBlank(where) ? "" : " where " + where);
    String countQuery = "select count(*) " + queryString;
    // The count covers all matches, so when a limit trims the rows, totalCount exceeds the list
    // size and isPartialResult reports true.
    long count = entityManager.createQuery(countQuery, Long.class).getSingleResult();
    QueryResult<E> result = new QueryResult<>();
    if (count > 0) {
      Query query = entityManager.createQuery(queryString);

      // A max count below 1 means no limit. Otherwise only the first maxCount rows are read, in
      // whatever order the database returns them, and unlike the Specification path the limit is
      // not stored on the result.
      if (dunesQuery.getQueryMaxCount() < 1) {
        @SuppressWarnings("unchecked")
        List<E> resultList = (List<E>)query.getResultList();
        result = new QueryResult<>(resultList, count);
      } else {
        query.setFirstResult(0);
        query.setMaxResults((int) dunesQuery.getQueryMaxCount());
        @SuppressWarnings("unchecked")
        List<E> resultList = (List<E>)query.getResultList();
        result = new QueryResult<>(resultList, count);
      }
    }

    return result;
  }

  private boolean isQueryTelkel(DunesQuery dunesQuery) {
    return dunesQuery.getQueryElement() instanceof QueryTelkel;
  }

  /**
   * Converts a query element to Specification.
   *
   * @param queryElt element to transform
   * @return Specifications
   */
  private Specifications<E> toSpecification(QueryElement queryElt) throws DunesQueryFormatException {
    Specifications<E> current = null;

    if (queryElt instanceof QueryOperator) {

      if (queryElt instanceof QueryBinaryOperator) {

        // convert left and right query elements
        final QueryBinaryOperator binary = (QueryBinaryOperator) queryElt;
        // Both sides are converted before the operator type is checked, so a malformed subtree
        // fails even when the operator itself is unsupported.
        Specification<E> left = toSpecification(binary.getLeftQueryElement());
        Specification<E> right = toSpecification(binary.getRightQueryElement());

        current = Specifications.where(left);

        if (queryElt instanceof QueryAnd) {
          current = current.and(right);
        } else if (queryElt instanceof QueryOr) {
          current = current.or(right);
        } else {
          throw new DunesQueryFormatException(
              "Malformed query : unsupported query binary operator of type '" +
                  queryElt.getClass().getName() + "'");
        }
      } else if (queryElt instanceof QueryUnaryOperator) {
        if (queryElt instanceof QueryNot) {
          Specification<E> notSpec = toSpecification(((QueryUnaryOperator) queryElt).getQueryElement());
          current = Specifications.not(notSpec);
        } else {
          throw new DunesQueryFormatException(
              "Malformed query : unsupported query unary operator of type '" +
                  queryElt.getClass().getName() + "'");
        }
      }
    } else if (queryElt instanceof QueryTelkel) {
      // A telkel is only accepted as the whole query in findAll; nested inside an operator tree it
      // is rejected.
      throw new DunesQueryFormatException("Malformed query : unsupported query of type '" +
          queryElt.getClass().getName() + "'");
    } else if (queryElt instanceof QueryExpression) {
      current = Specifications.where(propertySpec((QueryExpression) queryElt));
    } else {
      throw new DunesQueryFormatException(
          "Malformed query : unsupported query element of type '" +
          queryElt.getClass().getName() + "'");
    }

    return current;
  }

  /**
   * Property query specification.
   *
   * @param queryElement the expression tree element
   * @return the property specification
   */
  private Specification<E> propertySpec(final QueryExpression queryElement) {
    // The predicate is built lazily when Spring applies the specification, first during count, so
    // its unsupported-type exception is thrown there rather than in toSpecification.
    return new Specification<E>() {
      public Predicate toPredicate(Root<E> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
        String property = queryElement.getName();
        Object value = queryElement.getValue();

        @SuppressWarnings("unchecked")
        Expression<Object> path = root.get(property);

        Predicate result = null;
        if (value instanceof String) {
          // String values compare case-insensitively: both the value and the column, cast to
          // string, are lower-cased.
          String v = ((String) value).toLowerCase();
          Expression<String> propertyExpression = builder.lower(path.as(String.class));
          if (queryElement instanceof QueryExpressionLike) {
            // Asterisks are stripped and the rest is wrapped in %, so "*Foo*" becomes the
            // contains-pattern "%foo%"; the matched position is ignored.
            String expression = v.replaceAll("\\*", "");
            result = builder.like(propertyExpression, String.format("%%%s%%", expression));
          } else if (queryElement instanceof QueryExpressionEqual) {
            result = builder.equal(propertyExpression, v);
          } else {
            throw new RuntimeException(
                "Malformed query : unsupported query expression of type '" +
                queryElement.getClass().getName() + "'");
          }
        } else if (queryElement instanceof QueryExpressionIn) {
          //noinspection unchecked
          result = path.in(((QueryExpressionIn) queryElement).getElements());
        } else if (null != value) {
          // Non-string values are compared as given, and a null value becomes an IS NULL test
          // instead of an equality.
          result = builder.equal(root.get(property), value);
        } else {
          result = builder.isNull(root.get(property));
        }

        return result;
      }
    };
  }

  @Override
  public void flushAndClear() {
    // Flushing first writes pending changes; clearing afterwards detaches every managed entity, so
    // clearing first would drop unflushed edits.
    entityManager.flush();
    entityManager.clear();
  }

}
