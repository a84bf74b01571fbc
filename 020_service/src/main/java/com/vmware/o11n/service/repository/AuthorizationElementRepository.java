/*
 * Repository for authorization element entities with only the operations inherited from
 * VcoCustomRepository.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoAuthorizationelement;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface AuthorizationElementRepository extends VcoCustomRepository<VmoAuthorizationelement> {

}
