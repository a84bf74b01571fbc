package com.vmware.o11n.service;

/**
 * All the management services in one, for the factory proxy that dispatches calls by method.
 */
public interface IVcoAllManagementService extends IAccessRightsManagementService, IAuhtorizationManagementService,
        ICertificateManagementService, IConfigManagementService, IConfigurationElementManagementService,
        IContentSignatureManagementService, ICustomPropertyService, IPackageImportService, IPackageManagementService,
        IPolicyManagementService, IResourceElementManagementService, IScriptModuleManagementService,
        ITaskManagementService, IUserManagementService, IVersionHistoryManagementService, IWebViewManagementService,
        IWorkflowManagementService {
}
