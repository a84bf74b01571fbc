package com.vmware.o11n.service.cluster;

import java.util.Collection;

import ch.dunes.model.dunes.Policy;
import ch.dunes.model.task.Task;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;

/**
 * Finds the running objects whose owning node is gone, so that another node can adopt them.
 */
public interface IClusterFailoverService {

    /**
     * Each getter returns one kind of object. ClusterFailoverServiceImpl defines which ones count
     * as orphaned.
     */
    Collection<Policy> getPolicyOrphaned();

    Collection<Task> getTasksOrphaned();

    Collection<WorkflowToken> getWorkflowTokensOrphaned();

    Collection<WorkflowInput> getWorkflowInputsOrphaned();
}
