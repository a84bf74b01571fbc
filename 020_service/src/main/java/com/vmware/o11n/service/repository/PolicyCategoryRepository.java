/*
 * Repository for policy template categories, declaring no queries beyond the inherited ones.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPolicytemplatecategory;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface PolicyCategoryRepository extends VcoCustomRepository<VmoPolicytemplatecategory> {

}
