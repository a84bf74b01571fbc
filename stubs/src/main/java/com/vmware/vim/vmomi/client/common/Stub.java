// Stand-in for the SOAP client stub contract: what every managed-object proxy implements.
package com.vmware.vim.vmomi.client.common;

import com.vmware.vim.vmomi.core.ResponseContext;

/**
 * Client-side stub of a managed object; adds the last response context to the core contract.
 */
public interface Stub extends com.vmware.vim.vmomi.core.Stub {

    ResponseContext _getResponseContext();
}
