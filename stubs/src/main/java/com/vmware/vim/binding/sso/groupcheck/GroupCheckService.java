// Stand-in for the sign-on server's SOAP binding service GroupCheckGroupCheckService.
package com.vmware.vim.binding.sso.groupcheck;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Checks group membership.
 */
@managed
@wsdlName("GroupCheckGroupCheckService")
public interface GroupCheckService extends ManagedObject {

    boolean isMemberOfGroup(PrincipalId userId, PrincipalId groupId);

    PrincipalId[] findParentGroups(PrincipalId userId, PrincipalId[] groupList);

    PrincipalId[] findAllParentGroups(PrincipalId userId);
}
