/*
 * Spring Data repository for VmoTask, with derived and JPQL lookups plus a conditional update that
 * lets an instance claim a task.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoTask;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * @see VcoCustomRepository
 */
public interface TaskRepository extends VcoCustomRepository<VmoTask> {

    public List<VmoTask> findByWorkflowIdOrderByExecutionDateAsc(String workflowId);

    /**
     * Sets the instance only if the task is unclaimed or still held by the expected instance. The
     * return value is the row count, so 0 means another instance holds the task or the id matched
     * nothing.
     */
    @Modifying
    @Query("update VmoTask t set t.runningInstanceId  = ?2 where t.id = ?1 and ( t.runningInstanceId is null or t.runningInstanceId = ?3 )")
    public int adoptTask(String taskId, String runningInstanceId, String expectedRunningInstanceId);

    @Query("from VmoTask t where t.id in ( :ids  )")
    public List<VmoTask> findByTaskIds(@Param("ids") List<String> ids);

}
