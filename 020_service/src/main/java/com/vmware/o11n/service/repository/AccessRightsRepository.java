/*
 * Repository for access-rights entities, adding a lookup of every access-rights row tied to one
 * dunes object id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoAccessrights;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface AccessRightsRepository extends VcoCustomRepository<VmoAccessrights> {

    public abstract List<VmoAccessrights> findByDunesObjectId(String dunesObjectId);
}
