/*
 * JPA repository for tags keyed by String ids. It combines Specification queries, the custom
 * tagging operations of TagRepositoryCustom, and JPQL queries that list distinct tag names or
 * owners and delete tags by owner.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoTag;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TagRepository extends JpaRepository<VmoTag, String>,
                                       JpaSpecificationExecutor<VmoTag>,
                                       TagRepositoryCustom {

    /**
     * Distinct with order by returns each tag name once, in alphabetical order, across all owners.
     */
    @Query("select distinct t.tag from VmoTag t order by t.tag")
    List<String> findDistinctTagNames();

    @Query("select distinct t.tag from VmoTag t where t.owner = :owner order by t.tag ")
    List<String> findDistinctTagNamesByOwner(@Param("owner") String owner);

    @Query("select distinct t.owner from VmoTag t")
    List<String> findDistinctTagOwners();

    @Query("select t from VmoTag t where t.tag=:tagName and t.owner=:owner")
    List<VmoTag> findByTagNameAndOwner(@Param("tagName") String tagName, @Param("owner") String owner);

    @Query("delete from VmoTag t where t.owner=:owner")
    @Modifying
    public abstract void deleteTagsOwnedBy(@Param("owner") String owner);
}
