/*
 * Repository for script module content, returning the single content entity stored for a module
 * id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoScriptmodulecontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface ScriptModuleContentRepository extends VcoCustomRepository<VmoScriptmodulecontent> {
    public abstract VmoScriptmodulecontent findByScriptModuleId(String moduleId);
}
