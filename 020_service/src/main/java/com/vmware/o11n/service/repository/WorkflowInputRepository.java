/*
 * Spring Data repository for workflow inputs, with derived lookups by state or token, an ownership
 * update and a lookup by a list of ids.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoWorkflowinput;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * @see com.vmware.o11n.service.repository.support.VcoCustomRepositoryImpl VcoCustomRepositoryImpl
 */
public interface WorkflowInputRepository extends VcoCustomRepository<VmoWorkflowinput> {

    List<VmoWorkflowinput> findByInputState(final BigDecimal inputState);

    List<VmoWorkflowinput> findByWorkflowTokenId(final String workflowTokenId);

    /**
     * Unlike TaskRepository.adoptTask, this overwrites the instance regardless of its current
     * holder; it returns the number of rows updated.
     */
    @Modifying
    @Query("update VmoWorkflowinput wi SET wi.runningInstanceId  = ?2 where wi.id = ?1")
    public int adoptWorkflowInput(String workflowInputId, String runningInstanceId);

    /**
     * Loads every input whose id is in the list, in no guaranteed order.
     */
    @Query("from VmoWorkflowinput wi where wi.id in ( ?1 )")
    public List<VmoWorkflowinput> findAllByIds(List<String> inputIds);
}
