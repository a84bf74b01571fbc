// Stand-in for the sign-on server's admin client API (PasswordPolicyConfigurator).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Local password policy.
 */
public interface PasswordPolicyConfigurator {

    PasswordPolicy getLocalPasswordPolicy() throws SystemException, NotAuthenticatedException;

    void updateLocalPasswordPolicy(PasswordPolicy policy) throws InvalidPasswordPolicyException, NotAuthenticatedException, SystemException;
}
