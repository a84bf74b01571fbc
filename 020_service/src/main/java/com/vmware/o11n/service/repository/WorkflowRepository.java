/*
 * Spring Data CRUD repository for workflows, with a per-category listing.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflow;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Provides CRUD for workflows.
 */
@Repository
public interface WorkflowRepository extends VcoCustomRepository<VmoWorkflow> {

    /**
     * Lists the workflows of one category, sorted by name.
     */
    List<VmoWorkflow> findByWorkflowCategoryIdOrderByNameAsc(String categoryId);

}
