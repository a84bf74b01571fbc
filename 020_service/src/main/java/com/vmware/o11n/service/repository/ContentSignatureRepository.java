/*
 * Repository for content signatures; its finder returns a single signature per dunes object id,
 * not a list.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoContentsignature;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface ContentSignatureRepository extends VcoCustomRepository<VmoContentsignature> {

    public abstract VmoContentsignature findByDunesObjectId(String dunesObjectId);
}
