/*
 * Carries the immutable identity of one workflow execution: the session, principal, workflow,
 * execution identifier, tenant and arguments. All values are set once in the constructor and only
 * read back through the getters.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.model.workflow.WorkflowTokenAttribute;

import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ExecutionContext implements IExecutionContext {

    private static final long serialVersionUID = -6170170168329695070L;
    private final String identifier;
    private final String sessionId;
    private final String workflowId;
    private final String principal;
    /**
     * Arguments are copied into this list on construction, so later changes to the caller's
     * collection are not seen here; getArguments returns a read-only view of it.
     */
    private final Collection<WorkflowTokenAttribute> arguments = new ArrayList<WorkflowTokenAttribute>();
    /**
     * Checkpointing is fixed to enabled for every context.
     */
    private final boolean checkpointingEnabled = true;
    private final String tenantId;

    public ExecutionContext(String sessionId, String principal, String workflowId, String identifier, String tenantId, Collection<? extends WorkflowTokenAttribute> arguments) {
        // Only the session ID is required; the other values and the argument collection may be
        // null, and a null collection leaves the list empty.
        if (sessionId == null) {
            throw new IllegalArgumentException("Session ID cannot be null for token [" + identifier + "]");
        }

        this.identifier = identifier;
        this.sessionId = sessionId;
        this.workflowId = workflowId;
        this.principal = principal;
        this.tenantId = tenantId;

        if (arguments != null) {
            this.arguments.addAll(arguments);
        }
    }

    public Collection<WorkflowTokenAttribute> getArguments() {
        return Collections.unmodifiableCollection(arguments);
    }

    public String getExecutionIdentifier() {
        return identifier;
    }

    public String getPrincipalSessionId() {
        return sessionId;
    }

    public String getPrincipal() {
        return principal;
    }

    public boolean isCheckpointingEnabled() {
        return checkpointingEnabled;
    }

    @Override
    public String getWorkflowId() {
        return workflowId;
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }
}
