// Stand-in for the SOAP client's compiled HTTP configuration: the shared connection pool and parameters.
package com.vmware.vim.vmomi.client.http.impl;

import java.security.Principal;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;

/**
 * The connection manager and HTTP parameters compiled from one configuration, shared by the
 * clients that use it. The pool is shut down when the last client releases it.
 */
public class CompiledHttpConfiguration {

    private final ClientConnectionManager _connectionManager;
    private final HttpParams _params;
    private final Set<Object> _users = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private boolean _active = true;
    private boolean _used;
    private Principal _clientSSLToken;

    public CompiledHttpConfiguration(ClientConnectionManager connectionManager, HttpParams params) {
        _connectionManager = connectionManager;
        _params = params;
    }

    public ClientConnectionManager getConnectionManager() {
        return _connectionManager;
    }

    public HttpParams getParams() {
        return _params;
    }

    public synchronized boolean isActive() {
        return _active;
    }

    public synchronized void reserve(Object client) {
        if (!_active) {
            throw new IllegalStateException("The HTTP configuration is already shut down");
        }
        _users.add(client);
        _used = true;
    }

    public synchronized void release(Object client) {
        _users.remove(client);
        if (_used && _users.isEmpty() && _active) {
            _active = false;
            _connectionManager.shutdown();
        }
    }

    public synchronized Principal getClientSSLToken() {
        return _clientSSLToken;
    }

    public synchronized void setClientSSLToken(Principal clientSSLToken) {
        _clientSSLToken = clientSSLToken;
    }
}
