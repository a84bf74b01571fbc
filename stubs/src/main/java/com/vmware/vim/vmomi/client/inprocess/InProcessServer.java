// Stand-in for the servers the SOAP client talks to (not rebuilt): contract of a server answered in this process.
package com.vmware.vim.vmomi.client.inprocess;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.vmomi.core.RequestContext;

import java.lang.reflect.Method;
import java.net.URI;

/**
 * A server answered in this process instead of over SOAP.
 */
public interface InProcessServer {

    /**
     * True when this server answers at the given endpoint.
     */
    boolean answers(URI endpoint);

    /**
     * Runs a call of a managed object. The session key names the client connection; the method is
     * the synchronous method of the binding interface. Faults are thrown as binding faults.
     */
    Object invoke(Object sessionKey, ManagedObjectReference moRef, Method method, Object[] args,
            RequestContext requestContext) throws Exception;
}
