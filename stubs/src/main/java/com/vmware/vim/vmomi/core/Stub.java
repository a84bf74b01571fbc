// Stand-in for the SOAP core stub contract: every client stub of a managed object implements it.
package com.vmware.vim.vmomi.core;

/**
 * Lets the caller set the request context used by the next calls of a stub.
 */
public interface Stub {

    void _setRequestContext(RequestContext context);
}
