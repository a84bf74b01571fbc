/*
 * Spring Data repository for workflow input content, with a derived lookup by input id.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowinputcontent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

/**
 * @see com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl VcoCustomRepositoryImpl
 */
public interface WorkflowInputContentRepository extends VcoCustomRepository<VmoWorkflowinputcontent> {

    VmoWorkflowinputcontent findByWorkflowInputId(String workflowInputId);

}
