// Stand-in for the sign-on server's admin client API (LockoutPolicyConfigurator).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Account lockout policy.
 */
public interface LockoutPolicyConfigurator {

    LockoutPolicy getLockoutPolicy() throws SystemException, NotAuthenticatedException;

    void updateLockoutPolicy(LockoutPolicy policy) throws SystemException, NotAuthenticatedException;
}
