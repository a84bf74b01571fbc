// Stand-in for the sign-on server's admin client API (PrincipalSelfManagement).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.exception.InvalidPrincipalException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.PasswordPolicyViolationException;

/**
 * Operations of a logged-in principal on itself.
 */
public interface PrincipalSelfManagement {

    void deleteSolutionUser() throws InvalidPrincipalException, NotAuthenticatedException;

    void resetLocalPersonUserPassword(char[] newPassword) throws InvalidPrincipalException, PasswordPolicyViolationException, NotAuthenticatedException;

    PrincipalId updateLocalPersonUserDetails(PersonDetails details) throws InvalidPrincipalException, NotAuthenticatedException;

    PrincipalId updateSolutionUserDetails(SolutionDetails details) throws InvalidPrincipalException, NotAuthenticatedException;

    int getDaysRemainingUntilPasswordExpiration() throws InvalidPrincipalException, NotAuthenticatedException;

    PersonUser getPersonUser() throws InvalidPrincipalException, NotAuthenticatedException;
}
