// Stand-in for the sign-on server's admin client API: the group-check client.
package com.vmware.vim.sso.admin.client;

import com.vmware.vim.sso.admin.GroupChecker;

/**
 * A logged-in client of the group-check service.
 */
public interface GroupCheckClient {

    GroupChecker getGroupChecker();

    /**
     * Logs out and releases the client.
     */
    void dispose();
}
