/*
 * Hands out fixed RegistryCatalog constants, one per getter, so a caller holding an instance can
 * look up registry entries by property name. No getter takes arguments or reads state, so each
 * call returns the same constant.
 */
package com.vmware.vcac.core.componentregistry.rest.client.registry;

import com.vmware.vcac.platform.data.services.RegistryCatalog;

/**
 * Has no fields, so every instance behaves identically and can be created or shared freely.
 */
public class RegistryCatalogConfiguration {
	public RegistryCatalog getAuthentication() {
		return RegistryCatalog.AUTHENTICATION_SERVICE;
	}
	public RegistryCatalog getAuthorization() {
		return RegistryCatalog.AUTHORIZATION_SERVICE;
	}
	public RegistryCatalog getBranding() {
		return RegistryCatalog.BRANDING_SERVICE;
	}
	public RegistryCatalog getPortal() {
		return RegistryCatalog.PORTAL_SERVICE;
	}
	public RegistryCatalog getCatalog() {
		return RegistryCatalog.CATALOG_SERVICE;
	}
	public RegistryCatalog getEventLog() {
		return RegistryCatalog.EVENTLOG_SERVICE;
	}
	public RegistryCatalog getNotification() {
		return RegistryCatalog.NOTIFICATION_SERVICE;
	}
    public RegistryCatalog getPluginService() {
        return RegistryCatalog.PLUGIN_SERVICE;
    }
	public RegistryCatalog getWorkItem() {
		return RegistryCatalog.WORK_ITEM_SERVICE;
	}
	public RegistryCatalog getApprovalService() {
		return RegistryCatalog.APPROVAL_SERVICE;
	}
    public RegistryCatalog getAdvancedDesignerService() {
        return RegistryCatalog.ADVANCED_DESIGNER_SERVICE;
    }
	
	public RegistryCatalog getContentManagementService() {
		return RegistryCatalog.CONTENT_MANAGEMENT_SERVICE;
	}
	
	/**
	 * Returns the IAAS_PROXY_PROVIDER constant, the one entry here not named with the _SERVICE
	 * suffix.
	 */
	public RegistryCatalog getIaasProxyProvider() {
		return RegistryCatalog.IAAS_PROXY_PROVIDER;
	}
	
    public RegistryCatalog getManagementService() {
        return RegistryCatalog.MANAGEMENT_SERVICE;
    }
    
    public RegistryCatalog getIdentityService(){
    	return RegistryCatalog.IDENTITY_SERVICE;
    }
    
    public RegistryCatalog getComponentRegitryService(){
    	return RegistryCatalog.COMPONENT_REGISTRY_SERVICE;
    }
    
    /**
     * Adding a registry entry means adding a getter like this one that returns its RegistryCatalog
     * constant.
     */
    public RegistryCatalog getReleaseManagementService() {
    	return RegistryCatalog.RELEASE_MANAGEMENT_SERVICE;
    }
}
