package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowcontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import org.springframework.stereotype.Repository;

/**
 * Provides CRUD for workflow content.
 */
@Repository
public interface WorkflowContentRepository extends VcoCustomRepository<VmoWorkflowcontent> {

    /**
     * Find workflow content by the workflow id.
     *
     * @param workflowId the id of the workflow
     * @return the content of the workflow
     */
    VmoWorkflowcontent findByWorkflowId(String workflowId);
}
