/*
 * Sends requests over an Apache HttpComponents DefaultHttpClient built from the compiled HTTP
 * configuration. Each request and response pair is wrapped in an HttpExchange, which runs either
 * on the executor or on the calling thread. Session state lives only as a named cookie in the
 * client's cookie store: setSession adds it, getSession reads the first match, and clearSession
 * overwrites matches with expired copies until none remain. Compression support is resolved once
 * in the constructor. When the configuration says ASK_SERVER, that step makes a network round
 * trip. The interceptor is read at each send, so setting it affects only later sends.
 */
package com.vmware.vim.vmomi.client.http.impl;

import com.vmware.vim.vmomi.client.common.Request;
import com.vmware.vim.vmomi.client.common.Response;
import com.vmware.vim.vmomi.client.common.Session;
import com.vmware.vim.vmomi.client.ext.InvocationInterceptor;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.HttpProtocolBinding;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;

/**
 * The <code>HttpProtocolBindingImpl</code> class implements the
 * {@link HttpProtocolBinding} interface by means of the Apache
 * HttpComponents library.
 *
 */
public class HttpProtocolBindingImpl implements HttpProtocolBinding {

    private static final Log LOG =
        LogFactory.getLog(HttpProtocolBindingImpl.class);

    /**
     * The epoch is used as an expiry date. Re-adding a cookie with this date makes the store
     * replace the matching cookie with one that is already expired, so it is not kept.
     */
    private static final Date EXPIRED = new Date(0);

    private final URI _endpointUri;

    private final Executor _executor;

    private final DefaultHttpClient _client;

    /**
     * Held as the implementation type because the compiled configuration is only reachable through
     * it.
     */
    private final HttpConfigurationImpl _config;

    /**
     * Fixed at construction. ASK_SERVER is turned into ENABLE or DISABLE by the probe, and any
     * other configured value passes through unchanged.
     */
    private final HttpConfiguration.CompressionSupport _serverCompressionSupport;

    /**
     * Not final and not synchronized; null until setInvocationInterceptor is called. Every
     * HttpExchange receives the value current at its send.
     */
    private InvocationInterceptor _invocationInterceptor;

    /**
     * Instantiates a <code>HttpProtocolBindingImpl</code> object.
     *
     * @param serverUri the server endpoint URI
     * @param executor an <code>Executor</code> object, that can be null
     * @param httpConfig an {@link HttpConfiguration} object
     */
    public HttpProtocolBindingImpl(final URI serverUri,
        final Executor executor, final HttpConfiguration httpConfig) {

        // Only the configuration is checked here. A null executor is allowed and makes every send
        // synchronous.
        if (null == httpConfig) {
            throw
                new IllegalArgumentException(
                        "Client HTTP configuration is required");
        }

        _endpointUri = serverUri;
        _executor = executor;
        // The cast throws ClassCastException for any HttpConfiguration that is not an
        // HttpConfigurationImpl.
        _config = (HttpConfigurationImpl)httpConfig;

        final CompiledHttpConfiguration compiledConfig =
            _config.getCompiledConfiguration();

        _client =
            new DefaultHttpClient(compiledConfig.getConnectionManager(),
                compiledConfig.getParams());

        // Set the connection keep alive strategy
        final long keepAlivePeriod = _config.getKeepAlivePeriod();
        // Every response gets the same keep-alive duration, whatever the server's headers say. The
        // period is copied into a local at construction, so later configuration changes do not
        // reach this strategy.
        _client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
            public long getKeepAliveDuration(final HttpResponse response,
                final HttpContext context) {
                return keepAlivePeriod;
            }
        });

        // Must run after _client and _endpointUri are assigned because the probe uses both. If the
        // OPTIONS request fails, construction fails with a translated RuntimeException.
        _serverCompressionSupport = resolveServerCompressionSupport();
    }

    /* see HttpProtocolBinding
     */
    public void send(final Request request, final Response response,
        final boolean sync) {

        // The exchange compresses only when the resolved value is ENABLE; DISABLE turns
        // compression off.
        final HttpExchange exchange =
            new HttpExchange(request, response, _client, _endpointUri,
                _serverCompressionSupport == HttpConfiguration.CompressionSupport.ENABLE,
                _invocationInterceptor, _config);
        // Runs asynchronously only when an executor exists and sync is false. For example,
        // sync=false with a null executor logs a warning and runs on the caller's thread, so the
        // call blocks until the exchange finishes.
        if (_executor != null && !sync) {
            _executor.execute(exchange);
        } else {
            if (!sync && LOG.isWarnEnabled()) {
                LOG.warn("Asynchronous execution requested but no "
                    + "Executor configured. The request will be executed as"
                    + " synchronous one.");
            }
            exchange.run();
        }
    }

    /* see ProtocolEndpoint
     */
    public URI getEndpointUri() {
        return _endpointUri;
    }

    /* see HttpProtocolBinding
     */
    public HttpConfiguration getConfiguration() {
        return _config;
    }

    /* see ProtocolEndpoint
     */
    public Executor getExecutor() {
        return _executor;
    }

    /* see HttpProtocolBinding
     */
    public HttpConfiguration.CompressionSupport getServerCompressionSupport() {
        return _serverCompressionSupport;
    }

    /* see ProtocolEndpoint
     */
    public Object getImpl() {
        return _client;
    }

    /* see ProtocolEndpoint
     */
    public void setSession(final Session session) {
        // The session must be an HttpSession, such as one from createSession or getSession; any
        // other Session type throws ClassCastException.
        final HttpSession httpSession = (HttpSession)session;
        setCookie("vmware_soap_session", httpSession.getId(),
            httpSession.getPath(), httpSession.getDomain());
    }

    /* see ProtocolEndpoint
     */
    public void clearSession() {
        Cookie cookie;
        // Loops because the store can hold several cookies with this name under different paths or
        // domains. Each pass expires the first remaining match.
        while ((cookie = getFirstCookie("vmware_soap_session")) != null) {
            removeCookie(cookie);
        }
    }

    /* see ProtocolEndpoint
     */
    public Session getSession() {
        // When several cookies share the name, only the first one found becomes the session.
        // Returns null when there is none.
        final Cookie cookie = getFirstCookie("vmware_soap_session");
        if (cookie == null) {
            return null;
        } else {
            return new HttpSession(cookie.getValue(), cookie.getPath(),
                cookie.getDomain());
        }
    }

    /* see ProtocolEndpoint
     */
    public Session createSession(final String id) {
        return new HttpSession(id, "/", _endpointUri.getHost());
    }

    private void setCookie(final String name, final String value,
        final String path, final String domain) {
        final BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setPath(path);
        cookie.setDomain(domain);
        _client.getCookieStore().addCookie(cookie);
    }

    private Cookie getFirstCookie(final String name) {
        final CookieStore cookieStore = _client.getCookieStore();
        // Locks the store object itself while scanning, so the scan is not interleaved with other
        // code that locks the same store.
        synchronized (cookieStore) {
            for (final Cookie cookie : cookieStore.getCookies()) {
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    private void removeCookie(final Cookie cookie) {
        // The copy keeps the original's name, path and domain, which is how the store identifies
        // the cookie to replace.
        final BasicClientCookie remove =
            new BasicClientCookie(cookie.getName(), cookie.getValue());
        remove.setPath(cookie.getPath());
        remove.setDomain(cookie.getDomain());
        remove.setExpiryDate(EXPIRED);
        _client.getCookieStore().addCookie(remove);
    }

    private HttpConfiguration.CompressionSupport resolveServerCompressionSupport() {
        HttpConfiguration.CompressionSupport res = _config.getCompressionSupport();
        // Only ASK_SERVER triggers the OPTIONS probe; other values are returned as configured.
        if (_config.getCompressionSupport() == HttpConfiguration.CompressionSupport.ASK_SERVER) {
            // For the compression support discovery we make an OPTIONS
            // request and compare the Accept-Encoding header value
            // with the "gzip" token. If this token is present on this
            // list we assume the server supports compression.
            final HttpOptions options =
                new HttpOptions(_endpointUri);

            final HttpResponse optionsResponse;
            try {
                optionsResponse = _client.execute(options);
            } catch (ClientProtocolException e) {
                throw (RuntimeException) ClientExceptionTranslator.translate(e);
            } catch (IOException e) {
                throw (RuntimeException) ClientExceptionTranslator.translate(e);
            }

            final Header acceptEncodingHeader =
                optionsResponse.getFirstHeader("Accept-Encoding");
            // The body is consumed so the connection can be released. If reading fails, the
            // request is aborted instead.
            final HttpEntity optionsEntity = optionsResponse.getEntity();
            if (optionsEntity != null) {
                try {
                    optionsEntity.consumeContent();
                } catch (IOException e) {
                    options.abort();
                }
            }
            // This is a substring test. A header of "gzip, deflate" gives ENABLE, while "deflate"
            // alone or a missing header gives DISABLE.
            if (acceptEncodingHeader != null
                && acceptEncodingHeader.getValue().contains("gzip")) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Server supports compression.");
                }
                res = HttpConfiguration.CompressionSupport.ENABLE;
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Server does not support compression.");
                }
                res = HttpConfiguration.CompressionSupport.DISABLE;
            }
        }
        return res;
    }

    /**
     * Sets the invocation interceptor
     *
     * @param invocationInterceptor the invocation interceptor to set
     */
    public void setInvocationInterceptor(
        final InvocationInterceptor invocationInterceptor) {
        _invocationInterceptor = invocationInterceptor;
    }
}
