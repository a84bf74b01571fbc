// Stand-in for the SOAP client extension point called around each invocation.
package com.vmware.vim.vmomi.client.ext;

/**
 * Called before and after each call sent to the server.
 */
public interface InvocationInterceptor {

    void beginInvocation(InvocationContext context);

    void completeInvocation(InvocationContext context, boolean success);
}
