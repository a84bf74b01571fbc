package com.vmware.o11n.service.workflow.runtime;

/**
 * All the runtime services in one, for the factory proxy that dispatches calls by method.
 */
public interface IVcoAllRuntimeService extends IWorkflowRuntimeService, IPolicyRuntimeService,
        IScriptModuleRuntimeService {
}
