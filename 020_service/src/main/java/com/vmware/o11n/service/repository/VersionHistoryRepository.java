/*
 * Spring Data repository for version-history headers, with a lookup by object id and listings of
 * entries that have a deletion date.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoVersionhistory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface VersionHistoryRepository extends VcoCustomRepository<VmoVersionhistory> {

    /**
     * Derived single-result query; it expects at most one history entry per object id.
     */
    public VmoVersionhistory findByDunesObjectId(String dunesObjectId);

    /**
     * Lists deleted entries that also have an object name, oldest deletion first.
     */
    @Query("from VmoVersionhistory as v "
         + "where v.deletionDate != null "
         + "and v.dunesObjectName != null "
         + "order by v.deletionDate asc")
    public List<VmoVersionhistory> findAllDeleted();

    /**
     * Same ordering, limited to one object name.
     */
    @Query("from VmoVersionhistory as v "
         + "where v.deletionDate != null "
         + "and v.dunesObjectName = ?1 "
         + "order by v.deletionDate asc")
    public List<VmoVersionhistory> findDeletedByType(String dunesObjectName);

}
