/*
 * Repository for authorization reference entities, with two derived finders that return every
 * reference matching an authorization element id or a return type.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoAuthorizationreference;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface AuthorizationReferenceRepository extends VcoCustomRepository<VmoAuthorizationreference> {

    public abstract List<VmoAuthorizationreference> findByAuthElementId(String authElementId);

    public abstract List<VmoAuthorizationreference> findByReturnType(String returnType);
}
