/*
 * Spring Data repository for workflow tokens. It combines derived lookups, a statistics query over
 * finished tokens, bulk deletion, and two conditional updates through which an instance claims a
 * token.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowtoken;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * @see com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl VcoCustomRepositoryImpl
 */
public interface WorkflowTokenRepository extends VcoCustomRepository<VmoWorkflowtoken>, WorkflowTokenRepositoryCustom {

    List<VmoWorkflowtoken> findByTaskId(String taskId);

    /**
     * Each result row is [wfExecutionStack, count] for stacks with more than minCount tokens in
     * completed, failed or canceled state; with minCount 5, a stack with 6 finished tokens is
     * returned and one with 5 is not.
     */
    @Query("select w.wfExecutionStack,count(w) from VmoWorkflowtoken w where w.globalState in ('completed','failed','canceled') group by w.wfExecutionStack having count(w)>?1")
    List<Object[]> findDistinctWorkflowIdStacksForFinishedTokens(long minCount);

    /**
     * Deletes all workflow tokens with the given ids.
     *
     * @param tokenIds id of the tokens to be deleted
     * @return the number of deleted tokens
     */
    @Modifying
    @Query("delete from VmoWorkflowtoken w where w.id in ?1")
    int deleteByWorkflowTokenId(List<String> tokenIds);

    /**
     * Claims only unowned tokens; a result of 0 means another instance already holds the token or
     * the id matched nothing.
     */
    @Modifying
    @Query("update VmoWorkflowtoken w SET w.runningInstanceId  = ?2 where w.id = ?1 AND w.runningInstanceId IS NULL")
    public int updateRunningInstanceIdIfNotSet(String workflowTokenId, String runningInstanceId);

    /**
     * Compare-and-set claim: it succeeds when the token is unowned or still held by the expected
     * instance, and otherwise returns 0.
     */
    @Modifying
    @Query("update VmoWorkflowtoken wt SET wt.runningInstanceId  = ?2 where wt.id = ?1 AND ( wt.runningInstanceId IS NULL or wt.runningInstanceId = ?3 )")
    public int adoptWorkflowToken(String workflowTokenId, String runningInstanceId, String expectedRunningInstanceId);

}
