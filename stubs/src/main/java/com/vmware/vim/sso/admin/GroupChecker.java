// Stand-in for the sign-on server's admin client API (GroupChecker).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;
import java.util.Set;

/**
 * Group membership checks.
 */
public interface GroupChecker {

    Set<PrincipalId> findAllParentGroups(PrincipalId userId) throws InvalidPrincipalException, SystemException, NotAuthenticatedException;

    Set<PrincipalId> findParentGroups(PrincipalId userId, Set<PrincipalId> groupList) throws InvalidPrincipalException, SystemException, NotAuthenticatedException;

    boolean isMemberOfGroup(PrincipalId userId, PrincipalId groupId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;
}
