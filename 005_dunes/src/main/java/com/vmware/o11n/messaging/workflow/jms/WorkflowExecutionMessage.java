package com.vmware.o11n.messaging.workflow.jms;

import java.io.Serializable;

import ch.dunes.model.debugger.DebugOptions;

import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

/**
 * A request to run a workflow: what to run (the execution context), whether in the requesting
 * thread, and with which debug options.
 */
public class WorkflowExecutionMessage implements Serializable {

    /**
     * Changing this makes messages serialized with the earlier value unreadable to their
     * receivers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The context is serialized with the message, so everything it holds must be serializable.
     */
    private final IExecutionContext executionContext;
    private final boolean inSameThread;
    private final DebugOptions debugOptions;

    public WorkflowExecutionMessage(IExecutionContext executionContext, boolean inSameThread, DebugOptions debugOptions) {
        this.executionContext = executionContext;
        this.inSameThread = inSameThread;
        this.debugOptions = debugOptions;
    }

    public IExecutionContext getExecutionContext() {
        return executionContext;
    }

    public boolean isInSameThread() {
        return inSameThread;
    }

    public DebugOptions getDebugOptions() {
        return debugOptions;
    }
}
