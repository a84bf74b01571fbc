/*
 * Repository for script module categories, returning every category with the given name, so a
 * repeated name yields several entries.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoScriptmodulecategory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ScriptModuleCategoryRepository extends VcoCustomRepository<VmoScriptmodulecategory> {

    public abstract List<VmoScriptmodulecategory> findByName(String categoryName);
}
