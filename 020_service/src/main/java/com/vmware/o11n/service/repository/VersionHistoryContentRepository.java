/*
 * Spring Data CRUD repository for version-history content rows, keyed by a composite id made of an
 * object id and a version.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoVersionhistorycontent;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

/**
 * Repository for {@link VmoVersionhistorycontent}.
 */
@Repository
public interface VersionHistoryContentRepository extends CrudRepository<VmoVersionhistorycontent, VmoVersionhistorycontent.ContentId> {

    /**
     * Returns every stored version of one object, ordered by the version part of the composite
     * key.
     */
    @Query("from VmoVersionhistorycontent c where c.compositeId.dunesObjectId = ?1 order by c.compositeId.version")
    List<VmoVersionhistorycontent> findByDunesObjectId(String dunesObjectId);

}
