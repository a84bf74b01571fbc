package com.vmware.o11n.service.repository;

import java.util.List;

/**
 * Custom operations on workflow tokens.
 */
public interface WorkflowTokenRepositoryCustom {

    /**
     * Returns the ids of completed workflow tokens, ordered by start date, one page at a time.
     *
     * @param instanceId the id of the instance that we are interested in
     * @param firstResult the order (starts w/ 0) of the first token (used for paging)
     * @param maxResults the maximum number of tokens to return
     * @return the list of paged data
     */
    List<String> findCompletedWorkflowTokenIdsOrderedByStartDate(String instanceId, int firstResult, int maxResults);

}
