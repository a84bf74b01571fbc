// Stand-in for the sign-on server's admin client API (DeploymentInformation).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import java.io.InputStream;

/**
 * Facts about the deployment of the sign-on server.
 */
public interface DeploymentInformation {

    boolean isMultiSiteDeployment() throws SystemException, NotAuthenticatedException;

    InputStream retrieveHaBackupConfigurationPackage() throws SystemException, NotAuthenticatedException;

    InputStream retrieveReplicaConfigurationPackage() throws SystemException, UnsupportedOperationException, NotAuthenticatedException;
}
