// Stand-in for the infrastructure server's SOAP binding: the service content (licence server API).
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * What the server offers: its about information and the references of its managers.
 */
@wsdlName("ServiceContent")
@data
public class ServiceInstanceContent extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public AboutInfo about;
    public ManagedObjectReference sessionManager;
    public ManagedObjectReference licenseManager;

    public ServiceInstanceContent() {
    }

    public ServiceInstanceContent(AboutInfo about, ManagedObjectReference sessionManager,
            ManagedObjectReference licenseManager) {
        this.about = about;
        this.sessionManager = sessionManager;
        this.licenseManager = licenseManager;
    }

    public AboutInfo getAbout() {
        return about;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public ManagedObjectReference getLicenseManager() {
        return licenseManager;
    }

    /**
     * Product facts of the server.
     */
    @wsdlName("AboutInfo")
    @data
    public static class AboutInfo extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String apiType;
        public String instanceUuid;

        public AboutInfo() {
        }

        public AboutInfo(String apiType, String instanceUuid) {
            this.apiType = apiType;
            this.instanceUuid = instanceUuid;
        }

        public String getApiType() {
            return apiType;
        }

        public String getInstanceUuid() {
            return instanceUuid;
        }
    }
}
