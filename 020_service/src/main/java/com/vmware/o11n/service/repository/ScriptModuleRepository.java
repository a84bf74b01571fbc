/*
 * Repository for script modules, listing the modules of one category sorted by name ascending.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoScriptmodule;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface ScriptModuleRepository extends VcoCustomRepository<VmoScriptmodule> {

    public abstract List<VmoScriptmodule> findByScriptModuleCategoryIdOrderByNameAsc(String categoryId);
}
