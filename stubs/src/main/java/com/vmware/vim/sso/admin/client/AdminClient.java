// Stand-in for the sign-on server's admin client API: the admin client and its management parts.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.DeploymentInformation;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.IdentitySourceManagement;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.PrincipalManagement;
import com.vmware.vim.sso.admin.PrincipalSelfManagement;
import com.vmware.vim.sso.admin.Replication;
import com.vmware.vim.sso.admin.RoleManagement;
import com.vmware.vim.sso.admin.ServerConfigurator;
import com.vmware.vim.sso.admin.SmtpConfigurator;
import com.vmware.vim.sso.admin.SystemManagement;

/**
 * A logged-in admin client; gives the management parts of the server.
 */
public interface AdminClient {

    PrincipalManagement getPrincipalManagement();

    PrincipalSelfManagement getPrincipalSelfManagement();

    PrincipalDiscovery getPrincipalDiscovery();

    ServerConfigurator getServerConfigurator();

    RoleManagement getRoleManagement();

    SmtpConfigurator getSmtpConfigurator();

    PasswordPolicyConfigurator getPasswordPolicyConfigurator();

    LockoutPolicyConfigurator getLockoutPolicyConfigurator();

    DomainManagement getDomainManagement();

    IdentitySourceManagement getIdentitySourceManagement();

    SystemManagement getSystemManagement();

    DeploymentInformation getDeploymentInformation();

    Replication getReplication();

    /**
     * Logs out and releases the client.
     */
    void dispose();
}
