/*
 * Repository for policy templates, listing the templates of one category sorted by name ascending,
 * as the method name encodes.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPolicytemplate;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface PolicyTemplateRepository extends VcoCustomRepository<VmoPolicytemplate> {

    public abstract List<VmoPolicytemplate> findByPolicyTemplateCategoryIdOrderByNameAsc(String policyTemplateCategoryId);

}
