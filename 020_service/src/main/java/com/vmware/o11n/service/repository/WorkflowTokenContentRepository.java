package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowtokencontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * CRUD Repository for workflow token content.
 */
public interface WorkflowTokenContentRepository extends VcoCustomRepository<VmoWorkflowtokencontent> {

    /**
     * Find workflow token content by the workflow token id.
     *
     * @param workflowTokenId the id of the workflow token
     * @return the content of the workflow token
     */
    VmoWorkflowtokencontent findByWorkflowTokenId(String workflowTokenId);

    /**
     * Bulk JPQL delete that skips the persistence context, so entities already loaded are not
     * updated. It returns the number of deleted rows.
     */
    @Modifying
    @Query("delete from VmoWorkflowtokencontent w where w.workflowTokenId in ?1")
    int deleteByWorkflowTokenId(List<String> workflowTokenIds);
}
