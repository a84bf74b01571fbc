/*
 * Stores and queries VmoTag rows, each linking an owner and a tag name (optionally with a value)
 * to a referenced object id. The insert paths first look up a row with the same tag, owner and
 * refObjId, so writes through them keep at most one row per triple. findTagsForObject lists one
 * object's tags filtered by scope. The two query methods return ids of objects that carry every
 * requested tag: containsAll builds the per-tag filter and a GROUP BY/HAVING count checks that
 * each condition matched. Both read paths use the owner "__GLOBAL__" to mark global tags.
 */
package com.vmware.o11n.service.repository;

import ch.dunes.model.tagging.HasTagCondition;
import ch.dunes.model.tagging.SearchScope;

import com.vmware.o11n.service.domain.VmoTag;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of custom tag repository methods.
 */
public class TagRepositoryImpl implements TagRepositoryCustom {

    private static final Logger log = LoggerFactory.getLogger(TagRepositoryImpl.class);

    /**
     * Injected by the JPA container. On a transaction-scoped context, executeUpdate, persist and
     * merge need an active transaction.
     */
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public void untag(Set<String> tags, String owner, String objUri) {
        // An empty set would give an empty IN list, which is not valid SQL, so the method returns
        // without running a query or deleting anything.
        if (tags.isEmpty()) {
            return;
        }
        Query query = entityManager.createQuery("delete from VmoTag t where t.tag in :tags and t.refObjId = :refObjId and t.owner = :owner");
        query.setParameter("owner", owner);
        query.setParameter("tags", tags);
        query.setParameter("refObjId", objUri);
        // A bulk delete bypasses the persistence context, so VmoTag instances already loaded for
        // this object stay in memory as they were.
        int removedCount = query.executeUpdate();
        log.trace("Removed " + removedCount + " tags for " + objUri);
    }

    @Override
    public VmoTag insertOrUpdate(VmoTag entity) {

        TypedQuery<VmoTag> query = entityManager.createQuery("select t from VmoTag t where t.tag = :tag and t.owner = :owner and t.refObjId = :refObjId", VmoTag.class);
        query.setParameter("owner", entity.getOwner());
        query.setParameter("tag", entity.getTag());
        query.setParameter("refObjId", entity.getRefObjId());
        List<VmoTag> results = query.getResultList();

        // With no row yet, the new entity becomes managed. Otherwise the existing id is copied so
        // that merge overwrites that row instead of adding a second one; re-tagging an object with
        // a new value therefore replaces the stored value.
        if (results.isEmpty()) {
            entityManager.persist(entity);
        } else {
            VmoTag exisingTag = results.get(0);
            entity.setId(exisingTag.getId()); // reuse the id of the existing tag for the new one.
            entityManager.merge(entity);
        }

        // Returns the argument, not the managed copy that merge returns, so later changes to the
        // returned object are not tracked by the context.
        return entity;
    }

    @Override
    public VmoTag insertOrIgnore(VmoTag entity) {
        TypedQuery<VmoTag> query = entityManager.createQuery("select t from VmoTag t where t.tag = :tag and t.owner = :owner and t.refObjId = :refObjId", VmoTag.class);
        query.setParameter("owner", entity.getOwner());
        query.setParameter("tag", entity.getTag());
        query.setParameter("refObjId", entity.getRefObjId());
        List<VmoTag> results = query.getResultList();

        // Returns null when the triple already exists, leaving the stored row unchanged, so
        // callers can tell whether an insert happened.
        if (results.isEmpty()) {
            entityManager.persist(entity);
            return entity;
        }
        return null;
    }

    @Override
    public List<VmoTag> findTagsForObject(String refObjId, String owner, SearchScope scope) {
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<VmoTag> criteria = cb.createQuery(VmoTag.class);
        Root<VmoTag> t = criteria.from(VmoTag.class);
        t.alias("t");
        Predicate objIdIs = cb.equal(t.get("refObjId"), refObjId);

        // Select conditional tags for the current (passed) user and/or global tags.
        Predicate ownerIs = null;
        // GLOBAL matches only the "__GLOBAL__" owner, PRIVATE only the passed owner, and
        // GLOBAL_AND_PRIVATE either of the two; any other scope throws.
        if (scope == SearchScope.GLOBAL) {
            ownerIs = cb.equal(t.get("owner"), "__GLOBAL__");
        } else if (scope == SearchScope.PRIVATE) {
            ownerIs = cb.equal(t.get("owner"), owner);
        } else if (scope == SearchScope.GLOBAL_AND_PRIVATE) {
            Predicate globalOwner = cb.equal(t.get("owner"), "__GLOBAL__");
            Predicate currentUser = cb.equal(t.get("owner"), owner);
            ownerIs = cb.or(globalOwner, currentUser);
        } else {
            throw new IllegalArgumentException("Provided search scope is not supported : " + scope.toString());
        }

        criteria.select(t);

        if (ownerIs != null) {
            criteria.where(cb.and(objIdIs, ownerIs));
        } else {
            criteria.where(objIdIs);
        }

        TypedQuery<VmoTag> query = entityManager.createQuery(criteria);
        return query.getResultList();
    }

    @Override
    public List<String> queryByTags(String currentUser, Set<HasTagCondition> tags, String type) {

        // containsAll returns null for an empty set, so this check has to come before the query is
        // built.
        assertTagsProvided(tags);

        // new criteria query builder and create
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<String> query = cb.createQuery(String.class);
        Root<VmoTag> t = query.from(VmoTag.class);

        final Expression<String> objId = t.get("refObjId");
        final Expression<String> objType = t.get("refObjType");

        Predicate containsAllTags = containsAll(tags, cb, t, currentUser);

        // An object matches only if it has a row for every required tag.
        query.select(objId.alias("objid"));
        // Rows matching any condition are grouped per object, and an object is kept when its row
        // count equals the number of conditions. With conditions {env, team}, an object with rows
        // for both counts 2 and is returned; one with only env counts 1 and is dropped. This needs
        // at most one matching row per condition per object.
        query.where(cb.and(containsAllTags, cb.equal(objType, type)))
                .groupBy(objId)
                .having(cb.equal(cb.count(objId), tags.size()));

        TypedQuery<String> q = entityManager.createQuery(query);
        return q.getResultList();

    }

    @Override
    public List<String> queryByTagsUntyped(String currentUser, Set<HasTagCondition> tags) {
        assertTagsProvided(tags);

        // new criteria query builder and create
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<String> query = cb.createQuery(String.class);
        Root<VmoTag> t = query.from(VmoTag.class);
        t.alias("t");

        // Apply conditions
        Predicate containsAllTags = containsAll(tags, cb, t, currentUser);

        final Expression<String> objId = t.get("refObjId");

        // Select it + apply group bys.
        query.select(objId.alias("objid"));
        // Same grouping and count check as queryByTags, but without the refObjType restriction, so
        // ids of objects of any type are returned.
        query.where(containsAllTags)
             .groupBy(objId)
             .having(cb.equal(cb.count(objId), tags.size()));

        TypedQuery<String> q = entityManager.createQuery(query);
        return q.getResultList();
    }


    // ------ utility methods

    private void assertTagsProvided(Set<HasTagCondition> tags) {
        if (CollectionUtils.isEmpty(tags)) {
            throw new IllegalArgumentException("At least one tag must be provided.");
        }
    }

    /**
     * ORs one conjunction per condition. For example, global tag env with value prod plus private
     * tag team with no value gives (tag='env' and owner='__GLOBAL__' and value='prod') or
     * (tag='team' and owner=currentUser). OR is needed because each row holds a single tag; the
     * caller's HAVING count then enforces that all conditions matched.
     */
    private Predicate containsAll(Set<HasTagCondition> requiredTags, CriteriaBuilder cb, Root<VmoTag> t, String currentUser) {
        Predicate containsAll = null;

        for (HasTagCondition tag : requiredTags) {

            final Predicate isOwnedBy = cb.equal(t.get("owner"), tag.isGlobal() ? "__GLOBAL__" : currentUser);
            final Predicate tagNameIs = cb.equal(t.get("tag"), tag.getTag());

            Predicate isTagged = cb.and(tagNameIs, isOwnedBy);

            // A null or empty value leaves the value unchecked, so any value of that tag matches.
            if (StringUtils.isNotEmpty(tag.getValue())) {
                Predicate tagValueIs = cb.equal(t.get("value"), tag.getValue());
                isTagged = cb.and(isTagged, tagValueIs);
            }

            if (containsAll != null) {
                containsAll = cb.or(containsAll, isTagged);
            } else {
                containsAll = isTagged;
            }
        }
        return containsAll;
    }
}
