// Stand-in for the sign-on server's SOAP binding service SsoAdminIdentitySourceManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;
import java.net.URI;

/**
 * Manages the identity sources of the server.
 */
@managed
@wsdlName("SsoAdminIdentitySourceManagementService")
public interface IdentitySourceManagementService extends ManagedObject {

    void registerLdap(String serverType, String domainName, String domainAlias, LdapIdentitySourceDetails details, String authenticationType, AuthenticationCredentials authnCredentials);

    void registerActiveDirectory(String domainName, AuthenticationCredentials authnCredentials, ExternalDomainSchemaDetails schemaMapping);

    void registerLocalOS(String name);

    IdentitySources get();

    AuthenticationAccountInfo getActiveDirectoryAuthnAccountInfo();

    String getSystemDomainName();

    void updateLdap(String name, LdapIdentitySourceDetails details);

    void updateActiveDirectory(String domainName, AuthenticationCredentials authnCredentials, ExternalDomainSchemaDetails schemaMapping);

    void updateLdapAuthnType(String name, String authnType, AuthenticationCredentials authnCredentials);

    void delete(String name);

    void setDefaultDomains(String[] domainNames);

    String[] getDefaultDomains();

    ManagedObjectReference getSslCertificateManager();

    void probeConnectivity(URI serviceUri, String authenticationType, AuthenticationCredentials authnCredentials);

    ConfigurationManagementService.CertificateChain getSslIdentity(String host, int ldapsPort);

    /**
     * Wire type of the credentials used to bind to a directory.
     */
    @wsdlName("SsoAdminIdentitySourceManagementServiceAuthenticationCredentials")
    class AuthenticationCredentials extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String username;
        public String password;
        public String spn;
        public boolean useMachineAccount;

        public AuthenticationCredentials() {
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

        public boolean isUseMachineAccount() {
            return useMachineAccount;
        }

        public void setUseMachineAccount(boolean useMachineAccount) {
            this.useMachineAccount = useMachineAccount;
        }
    }

    /**
     * Wire type of the account the server uses to reach the directory.
     */
    @wsdlName("SsoAdminAuthenticationAccountInfo")
    class AuthenticationAccountInfo extends DynamicDataImpl {

        private static final long serialVersionUID = 1L;

        public String userName;
        public String spn;
        public boolean useMachineAccount;

        public AuthenticationAccountInfo() {
        }

        public String getUserName() {
            return userName;
        }

        public String getSpn() {
            return spn;
        }

        public boolean isUseMachineAccount() {
            return useMachineAccount;
        }
    }
}
