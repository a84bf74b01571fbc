// Stand-in for the sign-on server's admin client API (Replication).
package com.vmware.vim.sso.admin;

import com.vmware.vim.sso.admin.exception.InternalError;
import com.vmware.vim.sso.admin.exception.NoPermissionException;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Export and import of the full server state.
 */
public interface Replication {

    InputStream exportFullState() throws NotAuthenticatedException, NoPermissionException, UnsupportedOperationException, InternalError;

    void importFullState(InputStream fullState) throws NotAuthenticatedException, NoPermissionException, IOException, UnsupportedOperationException, IllegalArgumentException, InternalError;
}
