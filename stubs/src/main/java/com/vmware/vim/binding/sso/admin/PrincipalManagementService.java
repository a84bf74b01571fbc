// Stand-in for the sign-on server's SOAP binding service SsoAdminPrincipalManagementService.
package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.binding.vmodl.ManagedObject;
import com.vmware.vim.binding.vmodl.managed;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Manages the local principals of the server.
 */
@managed
@wsdlName("SsoAdminPrincipalManagementService")
public interface PrincipalManagementService extends ManagedObject {

    boolean addGroupToLocalGroup(PrincipalId groupId, String groupName);

    boolean[] addGroupsToLocalGroup(PrincipalId[] groupIds, String groupName);

    boolean addUserToLocalGroup(PrincipalId userId, String groupName);

    boolean[] addUsersToLocalGroup(PrincipalId[] userIds, String groupName);

    PrincipalId createLocalGroup(String groupName, GroupDetails groupDetails);

    PrincipalId createLocalPersonUser(String userName, PersonDetails userDetails, String password);

    PrincipalId createLocalSolutionUser(String userName, SolutionDetails userDetails, boolean external);

    void deleteLocalPrincipal(String principalName);

    boolean removeFromLocalGroup(PrincipalId principalId, String groupName);

    boolean[] removePrincipalsFromLocalGroup(PrincipalId[] principalIds, String groupName);

    void resetLocalPersonUserPassword(String userName, String newPassword);

    void resetLocalUserPassword(String userName, String currentPassword, String newPassword);

    boolean unlockUserAccount(PrincipalId userId);

    PrincipalId updateLocalPersonUserDetails(String userName, PersonDetails userDetails);

    PrincipalId updateLocalSolutionUserDetails(String userName, SolutionDetails userDetails);

    PrincipalId updateLocalGroupDetails(String groupName, GroupDetails groupDetails);

    boolean disableUserAccount(PrincipalId userId);

    boolean enableUserAccount(PrincipalId userId);

    int getDaysRemainingUntilPasswordExpiration(PrincipalId userId);

    boolean registerExternalUser(PrincipalId externalUserId);

    boolean removeExternalUser(PrincipalId externalUserId);

    void deleteSelfSolutionUser();

    void resetSelfLocalPersonUserPassword(String newPassword);

    PrincipalId updateSelfLocalPersonUserDetails(PersonDetails details);

    PrincipalId updateSelfLocalSolutionUserDetails(SolutionDetails details);

    int getDaysRemainingUntilSelfPasswordExpiration();
}
