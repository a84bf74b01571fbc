// Stand-in for the sign-on server's SOAP binding service SsoAdminDeploymentInformationService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Facts about the deployment.
 */
@managed
@wsdlName("SsoAdminDeploymentInformationService")
public interface DeploymentInformationService extends ManagedObject {

    boolean isMultiSiteDeployment();

    Binary retrieveHaBackupConfigurationPackage();

    Binary retrieveReplicaConfigurationPackage();
}
