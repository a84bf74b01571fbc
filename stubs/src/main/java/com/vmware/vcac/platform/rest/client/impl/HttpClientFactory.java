// Stand-in for the automation platform's Apache HttpClient factory: pooled clients with the given TLS setup and credentials.
package com.vmware.vcac.platform.rest.client.impl;

import java.io.IOException;
import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import com.vmware.vcac.platform.rest.client.ConnectionConfiguration;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;

/**
 * Builds one pooled HttpClient per REST client.
 */
public final class HttpClientFactory {

    private static final HttpClientFactory INSTANCE = new HttpClientFactory();

    private HttpClientFactory() {
    }

    public static HttpClientFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A client for the given root URI; the SSL context and hostname verifier are used for https
     * (the JVM defaults when null), and every request passes through the authentication.
     */
    public HttpClient makeClient(URI uri, final Authentication authentication, SSLContext sslContext,
            HostnameVerifier hostnameVerifier, ConnectionConfiguration connectionConfiguration) {
        ConnectionConfiguration config = connectionConfiguration != null ? connectionConfiguration
                : new ConnectionConfiguration();
        SSLConnectionSocketFactory sslSocketFactory;
        if (sslContext != null) {
            sslSocketFactory = hostnameVerifier != null ? new SSLConnectionSocketFactory(sslContext, hostnameVerifier)
                    : new SSLConnectionSocketFactory(sslContext);
        } else {
            sslSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
        }
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", sslSocketFactory)
                .build();
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
        connectionManager.setMaxTotal(config.getMaxConnections());
        connectionManager.setDefaultMaxPerRoute(config.getMaxConnections());
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(config.getConnectTimeoutMillis())
                .setSocketTimeout(config.getSocketTimeoutMillis())
                .build();
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig);
        if (authentication != null) {
            builder.addInterceptorLast(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                    authentication.authenticate(request);
                }
            });
        }
        return builder.build();
    }
}
