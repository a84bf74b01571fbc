// Stand-in for the SOAP client stub contract: what every managed-object proxy implements.
package com.vmware.vim.vmomi.client.common;

/**
 * Client-side stub of a managed object (the proxies made by the managed object factory).
 */
public interface Stub extends com.vmware.vim.vmomi.core.Stub {
}
