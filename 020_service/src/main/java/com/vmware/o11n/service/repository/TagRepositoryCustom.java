/*
 * Declares the tag operations TagRepository inherits: removing tags from an object, two insert
 * variants, finding an object's tags within a scope, and querying by tag conditions with or
 * without a type.
 */
package com.vmware.o11n.service.repository;

import ch.dunes.model.tagging.HasTagCondition;
import ch.dunes.model.tagging.SearchScope;

import com.vmware.o11n.service.domain.VmoTag;

import java.util.List;
import java.util.Set;

public interface TagRepositoryCustom {
    void untag(Set<String> tags, String owner, String objectUri);

    VmoTag insertOrUpdate(VmoTag tag);

    VmoTag insertOrIgnore(VmoTag tag);


    List<VmoTag> findTagsForObject(String dunesObjectId, String owner, SearchScope scope);

    List<String> queryByTags(String owner, Set<HasTagCondition> tags, String type);


    List<String> queryByTagsUntyped(String owner, Set<HasTagCondition> tags);
}
