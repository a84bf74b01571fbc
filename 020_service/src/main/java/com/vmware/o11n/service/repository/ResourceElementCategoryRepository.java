/*
 * Repository for resource element categories, listing the direct children of a parent category
 * sorted ascending by name.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoResourceelementcategory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ResourceElementCategoryRepository extends VcoCustomRepository<VmoResourceelementcategory> {

    public abstract List<VmoResourceelementcategory> findByParentCategoryIdOrderByNameAsc(String parentCategoryId);

}
