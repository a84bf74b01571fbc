/*
 * Repository for sub-workflow token content, returning the single content entity stored for one
 * sub-workflow token id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoSubworkflowtokencontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

public interface SubWorkflowTokenContentRepository extends VcoCustomRepository<VmoSubworkflowtokencontent> {
    public abstract VmoSubworkflowtokencontent findBySubWorkflowTokenId(String swtId);
}
