// Stand-in for the sign-on server's SOAP binding data type SsoAdminDomains.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * The domains of the server.
 */
@wsdlName("SsoAdminDomains")
@data
@propertyOrder({"externalDomains", "systemDomainName", "systemDomainUpnSuffixes", "localOSDomainName"})
public class Domains extends DynamicDataImpl {

    private static final long serialVersionUID = 1L;

    public ExternalDomain[] externalDomains;
    public String systemDomainName;
    public String[] systemDomainUpnSuffixes;
    public String localOSDomainName;

    public Domains() {
    }

    public Domains(ExternalDomain[] externalDomains, String systemDomainName, String[] systemDomainUpnSuffixes, String localOSDomainName) {
        this.externalDomains = externalDomains;
        this.systemDomainName = systemDomainName;
        this.systemDomainUpnSuffixes = systemDomainUpnSuffixes;
        this.localOSDomainName = localOSDomainName;
    }

    public ExternalDomain[] getExternalDomains() {
        return this.externalDomains;
    }

    public void setExternalDomains(ExternalDomain[] externalDomains) {
        this.externalDomains = externalDomains;
    }

    public String getSystemDomainName() {
        return this.systemDomainName;
    }

    public void setSystemDomainName(String systemDomainName) {
        this.systemDomainName = systemDomainName;
    }

    public String[] getSystemDomainUpnSuffixes() {
        return this.systemDomainUpnSuffixes;
    }

    public void setSystemDomainUpnSuffixes(String[] systemDomainUpnSuffixes) {
        this.systemDomainUpnSuffixes = systemDomainUpnSuffixes;
    }

    public String getLocalOSDomainName() {
        return this.localOSDomainName;
    }

    public void setLocalOSDomainName(String localOSDomainName) {
        this.localOSDomainName = localOSDomainName;
    }

    @Override
    public String toString() {
        return "com.vmware.vim.binding.sso.admin.Domains:\n" + "externalDomains = " + java.util.Arrays.toString(this.externalDomains) + ",\n" + "systemDomainName = " + this.systemDomainName + ",\n" + "systemDomainUpnSuffixes = " + java.util.Arrays.toString(this.systemDomainUpnSuffixes) + ",\n" + "localOSDomainName = " + this.localOSDomainName + "\ninherited from " + super.toString();
    }
}
