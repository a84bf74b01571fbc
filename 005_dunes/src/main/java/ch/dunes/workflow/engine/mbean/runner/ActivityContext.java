/*
 * Bundles what a workflow item runner needs while executing one step: the handler, the scripting
 * logging service, the object factory, the execution context and the sub-workflow flag. One
 * instance is passed into a runner's execute or resume. Principal, session and tenant values are
 * not copied at construction; they are read from the execution context on every call. isShutdown
 * likewise asks the handler on each call.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

/**
 * Wrap interaction with the WorkflowRunner in a common class
 * 
 */
public class ActivityContext {
    private final boolean subWorkflow;
    private final WorkflowHandler handler;
    private final IVSOFactoryClient factory;
    private final IExecutionContext executionContext;
    private final ILoggingService scriptLogginService;

    public ActivityContext(WorkflowHandler handler, ILoggingService scriptLogginService, IExecutionContext executionContext,
            IVSOFactoryClient factory, boolean subWorkflow) {

        this.subWorkflow = subWorkflow;
        this.scriptLogginService = scriptLogginService;
        this.handler = handler;
        this.factory = factory;
        this.executionContext = executionContext;
    }

    public IVSOFactoryClient getFactory() {
        return factory;
    }

    public VcoSecurityService getSecurityService() {
        throw new UnsupportedOperationException("Not implemented yet!!!");
    }

    public WorkflowHandler getHandler() {
        return handler;
    }

    public boolean isSubWorkflow() {
        return subWorkflow;
    }

    public ILoggingService getScriptLogginService() {
        return scriptLogginService;
    }

    /**
     * Delegates on each call, so the value is whatever the execution context reports at that
     * moment.
     */
    public String getPrincipalSessionId() {
        return executionContext.getPrincipalSessionId();
    }

    public String getPrincipal() {
        return executionContext.getPrincipal();
    }

    public boolean isShutdown() {
        return handler.isShutdown();
    }

    public String getTenantId() {
        return executionContext.getTenantId();
    }
}
