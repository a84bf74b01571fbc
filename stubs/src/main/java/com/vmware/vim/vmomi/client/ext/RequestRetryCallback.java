// Stand-in for the SOAP client extension point that decides whether a failed call is retried.
package com.vmware.vim.vmomi.client.ext;

/**
 * Decides whether a call that failed is sent again.
 */
public interface RequestRetryCallback {

    boolean retry(InvocationContext context, Exception fault, int attempt);
}
