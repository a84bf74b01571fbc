// Stand-in for the sign-on server's admin client API (SystemManagement).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * System-level facts of the server.
 */
public interface SystemManagement {

    /**
     * Names of the server's system services that are running.
     */
    String[] getRunningServices() throws NotAuthenticatedException, SystemException;
}
