// Stand-in for the sign-on server's admin client API (PrincipalManagement).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.DuplicateSolutionCertificateException;
import com.vmware.vim.sso.admin.exception.GroupCyclicDependencyException;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Local principals of the sign-on server.
 */
public interface PrincipalManagement {

    boolean addGroupToLocalGroup(PrincipalId groupId, String groupName) throws InvalidPrincipalException, GroupCyclicDependencyException, NotAuthenticatedException, NoPermissionException;

    boolean[] addGroupsToLocalGroup(PrincipalId[] groupIds, String groupName) throws InvalidPrincipalException, GroupCyclicDependencyException, NotAuthenticatedException, SystemException;

    boolean addUserToLocalGroup(PrincipalId userId, String groupName) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean[] addUsersToLocalGroup(PrincipalId[] userIds, String groupName) throws InvalidPrincipalException, NoPermissionException, NotAuthenticatedException, SystemException;

    PrincipalId createLocalGroup(String groupName, GroupDetails groupDetails) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    PrincipalId createLocalPersonUser(String userName, PersonDetails userDetails, char[] password) throws InvalidPrincipalException, PasswordPolicyViolationException, NotAuthenticatedException, SystemException;

    PrincipalId createLocalSolutionUser(String userName, SolutionDetails solutionDetails) throws InvalidPrincipalException, SystemException, DuplicateSolutionCertificateException, NotAuthenticatedException;

    PrincipalId createLocalSolutionUser(String userName, SolutionDetails solutionDetails, boolean external) throws InvalidPrincipalException, DuplicateSolutionCertificateException, NotAuthenticatedException, NoPermissionException;

    void deleteLocalPrincipal(String principalName) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean removeFromLocalGroup(PrincipalId principalId, String groupName) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean[] removeFromLocalGroup(PrincipalId[] principalIds, String groupName) throws InvalidPrincipalException, SystemException, NoPermissionException, NotAuthenticatedException;

    void resetLocalPersonUserPassword(String userName, char[] newPassword) throws InvalidPrincipalException, PasswordPolicyViolationException, NotAuthenticatedException, SystemException;

    void resetLocalPersonUserPassword(String userName, char[] oldPassword, char[] newPassword) throws InvalidPrincipalException, PasswordPolicyViolationException, SystemException;

    boolean unlockUserAccount(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    PrincipalId updateLocalPersonUserDetails(String userName, PersonDetails userDetails) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    PrincipalId updateLocalSolutionUserDetails(String userName, SolutionDetails userDetails) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    PrincipalId updateLocalGroupDetails(String groupName, GroupDetails groupDetails) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException, SystemException;

    boolean disableUserAccount(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    boolean enableUserAccount(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, SystemException;

    int getDaysRemainingUntilPasswordExpiration(PrincipalId userId) throws InvalidPrincipalException, NotAuthenticatedException, NoPermissionException;

    boolean registerExternalUser(PrincipalId externalUserId) throws NotAuthenticatedException, NoPermissionException;

    boolean removeExternalUser(PrincipalId externalUserId) throws NotAuthenticatedException, NoPermissionException, InvalidPrincipalException;
}
