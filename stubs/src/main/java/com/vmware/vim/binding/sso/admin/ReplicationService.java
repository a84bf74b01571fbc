// Stand-in for the sign-on server's SOAP binding service SsoAdminReplicationService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.vmodl.Binary;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Exports and imports the full server state.
 */
@managed
@wsdlName("SsoAdminReplicationService")
public interface ReplicationService extends ManagedObject {

    Binary exportFullState();

    void importFullState(Binary fullState);
}
