package com.vmware.vcac.authentication.sso.client;

import com.vmware.vim.sso.http.Request;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

public class SignableRequest implements Request {
    private final Method method;
    private final URI uri;
    private final InputStream body;

    /**
     * Creates a signable request with the specific URI (Authority, Path, Query),
     * payload and HTTP method (GET, PUT, POST, DELETE).
     * 
     * @param uri
     *            The URI that includes the Authority (Host, Port), Path, Query.
     * @param method
     *            The standard HTTP method (GET, PUT, POST, DELETE).
     * @param body
     *            The message body of the request.
     */
    public SignableRequest(URI uri, String method, byte[] body) {
        // Wraps the whole array as the payload stream; a null array fails here rather than at the
        // null checks of the other constructor.
        this(uri, method, new ByteArrayInputStream(body));
    }
    /**
     * Creates a signable request with the specific URI (Scheme, Authority, Path,
     * Query), payload and HTTP method (GET, PUT, POST, DELETE).
     * 
     * @param uri
     *            The URI that includes the Scheme (HTTP, HTTPS), Authority
     *            (Host, Port), Path, Query.
     * @param method
     *            The standard HTTP method (GET, PUT, POST, DELETE).
     * @param body
     *            the message body of the request.
     */
    public SignableRequest(URI uri, String method, InputStream body) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }

        if (method == null) {
            throw new IllegalArgumentException("method cannot be null");
        }

        this.uri = uri;
        // Method.valueOf is case-sensitive, so "get" or an unknown verb throws
        // IllegalArgumentException; the body may stay null.
        this.method = Method.valueOf(method);
        this.body = body;
    }

    @Override
    public Method method() {
        return this.method;
    }

    @Override
    public String requestURI() {

        /*
         * For HTTP url without explicit port the request URI includes the
         * default port 80. For HTTPS url without explicit port the request URI
         * includes the default port 443.
         */
        URI requestUri = this.uri;
        // getPort returns -1 when the URI has no explicit port.
        int port = requestUri.getPort();

        if (port == -1) {
            port = getDefaultPort(requestUri);
        }

        try {
            requestUri = new URIBuilder(requestUri).setPort(port).build();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Could not get Request URI: " + e.getMessage(), e);
        }
        return requestUri.toString();
    }

    @Override
    public String hostName() {
        return this.uri.getHost();
    }

    @Override
    public int port() {
        int port = this.uri.getPort();
        if (port == -1) {
            port = getDefaultPort(this.uri);
        }
        return port;
    }

    /**
     * Any scheme other than https, including a missing one, falls back to 80.
     */
    private int getDefaultPort(URI uri) {
        int port;
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme)) {
            port = 443;
        } else {
            port = 80;
        }
        return port;
    }

    @Override
    public InputStream payload() {
        // Returns the same stream each time, so once one reader has consumed it, later readers see
        // it empty.
        return this.body;
    }
}
