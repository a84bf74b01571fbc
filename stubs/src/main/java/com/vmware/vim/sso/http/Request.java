// Stand-in for the sign-on HTTP request-signing API: the parts of an HTTP request that get signed.
package com.vmware.vim.sso.http;

import java.io.InputStream;

/**
 * An HTTP request as seen by the request signer.
 */
public interface Request {

    /**
     * HTTP methods.
     */
    enum Method {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH, TRACE
    }

    Method method();

    String requestURI();

    String hostName();

    int port();

    InputStream payload();
}
