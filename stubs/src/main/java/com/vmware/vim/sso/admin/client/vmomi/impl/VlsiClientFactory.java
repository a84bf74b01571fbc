// Stand-in for the sign-on admin client's SOAP client factory; the clients it makes are answered by
// the in-process sign-on server stand-in (see com.vmware.vim.vmomi.client.inprocess).
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.vmomi.client.Client;
import com.vmware.vim.vmomi.client.http.HttpClientConfiguration;
import com.vmware.vim.vmomi.client.http.HttpConfiguration;
import com.vmware.vim.vmomi.client.http.impl.HttpClientConfigurationImpl;

import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Makes SOAP clients for the sign-on server endpoints.
 */
public final class VlsiClientFactory {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sso-admin-client");
            t.setDaemon(true);
            return t;
        }
    });

    public VlsiClientFactory() {
    }

    public Client createClient(URI serverUri, Class<?> version) {
        return createClient(serverUri, version, null);
    }

    public Client createClient(URI serverUri, Class<?> version, HttpConfiguration httpConfig) {
        HttpClientConfiguration config = new HttpClientConfigurationImpl();
        config.setExecutor(EXECUTOR);
        if (httpConfig != null) {
            config.setHttpConfiguration(httpConfig);
        }
        return Client.Factory.createClient(serverUri, version, config);
    }
}
