// Stand-in for the sign-on server's SOAP binding service SsoAdminDomainManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.net.URI;

/**
 * Manages the domains of the server.
 */
@managed
@wsdlName("SsoAdminDomainManagementService")
public interface DomainManagementService extends ManagedObject {

    void addExternalDomain(String serverType, String domainName, String domainAlias, ExternalDomainDetails details, String authenticationType, AuthenticationCredentails authnCredentials);

    void registerLocalOSDomain(String domainName);

    void deleteDomain(String name);

    ExternalDomain findExternalDomain(String filter);

    void setBrandName(String brandName);

    String getBrandName();

    Domains getDomains();

    ManagedObjectReference getSslCertificateManager();

    String getSystemDomainName();

    String getSystemTenantName();

    String getLocalOSDomainName();

    void probeConnectivity(URI serviceUri, String authenticationType, AuthenticationCredentails authnCredentials);

    void updateExternalDomainAuthnType(String name, String authnType, AuthenticationCredentails authnCredentials);

    void updateExternalDomainDetails(String name, ExternalDomainDetails details);

    String[] getDefaultDomains();

    void setDefaultDomains(String[] domainNames);

    ConfigurationManagementService.CertificateChain getSslIdentity(String host, int port);

    boolean registerUpnSuffix(String domainName, String upnSuffix);

    boolean unRegisterUpnSuffix(String domainName, String upnSuffix);

    String[] getUpnSuffixes(String domainName);

    /**
     * Wire type of the credentials used to bind to a directory.
     */
    @wsdlName("SsoAdminDomainManagementServiceAuthenticationCredentails")
    class AuthenticationCredentails extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String username;
        public String password;
        public String spn;

        public AuthenticationCredentails() {
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getSpn() {
            return spn;
        }

        public void setSpn(String spn) {
            this.spn = spn;
        }
    }
}
