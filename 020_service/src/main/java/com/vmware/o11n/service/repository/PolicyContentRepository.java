/*
 * Repository for policy content, returning the single content entity stored for a policy id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoPolicycontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface PolicyContentRepository extends VcoCustomRepository<VmoPolicycontent> {

  public VmoPolicycontent findByPolicyId(String policyId);
}
