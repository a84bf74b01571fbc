// Stand-in for the sign-on server's admin client API: factory of group-check clients.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Creates logged-in group-check clients.
 */
public interface GroupCheckClientFactory {

    GroupCheckClient createGroupCheckClient(ClientConfiguration config) throws SystemException;
}
