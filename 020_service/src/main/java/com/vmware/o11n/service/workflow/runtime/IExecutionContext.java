package com.vmware.o11n.service.workflow.runtime;

import ch.dunes.model.workflow.WorkflowTokenAttribute;
import java.util.Collection;

/**
 * What a workflow run needs to start or resume: workflow, arguments, principal and execution ids.
 */
public interface IExecutionContext {

    /**
     * The wildcard type lets callers read the arguments but not add to the collection.
     */
    Collection<? extends WorkflowTokenAttribute> getArguments();

    String getExecutionIdentifier();

    String getPrincipalSessionId();

    String getPrincipal();

    boolean isCheckpointingEnabled();

    String getWorkflowId();

    String getTenantId();
}
