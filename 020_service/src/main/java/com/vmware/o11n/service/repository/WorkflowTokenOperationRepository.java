package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowtokenoperation;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * Provides CRUD for workflow token operations.
 */
public interface WorkflowTokenOperationRepository extends JpaRepository<VmoWorkflowtokenoperation, String> {

    /**
     * Operations on tokens currently held by the given instance.
     */
    @Query("from VmoWorkflowtokenoperation operation where operation.workflowToken.runningInstanceId = ?1")
    public List<VmoWorkflowtokenoperation> findPendingOperations(String runningInstanceId);

    /**
     * All operations attached to one token.
     */
    @Query("from VmoWorkflowtokenoperation operation where operation.workflowToken.id = ?1")
    List<VmoWorkflowtokenoperation> findAllOperationsByTokenId(String tokenId);

    /**
     * Delete all operations for tokens with the given ids.
     *
     * @param workflowTokenIds ids of the tokens ops to be removed
     * @return number of removed operations
     */
    @Modifying
    @Query("delete from VmoWorkflowtokenoperation operation where operation.workflowToken.id in ?1")
    int deleteByWorkflowTokenId(List<String> workflowTokenIds);
}
