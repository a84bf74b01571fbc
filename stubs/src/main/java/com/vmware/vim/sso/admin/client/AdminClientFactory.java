// Stand-in for the sign-on server's admin client API: factory of admin clients.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.exception.SystemException;

/**
 * Creates admin clients, anonymous or logged in with the given configuration.
 */
public interface AdminClientFactory {

    AdminClient createAdminClient() throws SystemException;

    AdminClient createAdminClient(ClientConfiguration config) throws SystemException;
}
