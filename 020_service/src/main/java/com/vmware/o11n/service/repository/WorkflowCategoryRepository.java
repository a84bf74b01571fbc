/*
 * Spring Data CRUD repository for workflow categories, with a lookup of child categories.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowcategory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Provides CRUD for workflow categories.
 */
@Repository
public interface WorkflowCategoryRepository extends VcoCustomRepository<VmoWorkflowcategory> {

    /**
     * Lists the direct children of one category, sorted by name.
     */
    List<VmoWorkflowcategory> findByParentCategoryIdOrderByNameAsc(String categoryId);

}
