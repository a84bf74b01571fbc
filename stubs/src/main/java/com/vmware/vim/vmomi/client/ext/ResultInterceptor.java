// Stand-in for the SOAP client extension point that sees each call result.
package com.vmware.vim.vmomi.client.ext;

/**
 * Sees the result (or fault) of each call and may replace it.
 */
public interface ResultInterceptor {

    Object intercept(InvocationContext context, Object result, Exception fault) throws Exception;
}
