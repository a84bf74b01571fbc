/*
 * Repository for configuration element categories, listing the direct children of a parent
 * category by matching its id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoConfigelementcategory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ConfigurationElementCategoryRepository extends VcoCustomRepository<VmoConfigelementcategory> {

    public abstract List<VmoConfigelementcategory> findByParentCategoryId(String parentCategoryId);
}
