/*
 * Repository for sub-workflow tokens, with list finders by workflow id, by workflow token id and
 * by parent workflow token id, each matching its column by equality.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoSubworkflowtoken;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

public interface SubWorkflowTokenRepository extends VcoCustomRepository<VmoSubworkflowtoken> {
    public abstract List<VmoSubworkflowtoken> findByWorkflowId(String workflowId);

    public abstract List<VmoSubworkflowtoken> findByWorkflowTokenId(String workflowTokenId);

    public abstract List<VmoSubworkflowtoken> findByParentWfTokenId(String parentWfTokenId);
}
