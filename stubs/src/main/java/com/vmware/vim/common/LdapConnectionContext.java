// Stand-in for the infrastructure common helpers: the settings and open context of a directory connection.
package com.vmware.vim.common;

import javax.naming.directory.DirContext;

/**
 * Where and as whom to connect to the directory, and the context once connected.
 */
public class LdapConnectionContext {

    private String _providerUrl;
    private String _principal;
    private String _credentials;
    private DirContext _initialCtx;

    public LdapConnectionContext() {
    }

    public String getProviderUrl() {
        return _providerUrl;
    }

    public void setProviderUrl(String providerUrl) {
        _providerUrl = providerUrl;
    }

    public String getPrincipal() {
        return _principal;
    }

    public void setPrincipal(String principal) {
        _principal = principal;
    }

    public String getCredentials() {
        return _credentials;
    }

    public void setCredentials(String credentials) {
        _credentials = credentials;
    }

    public DirContext getInitialCtx() {
        return _initialCtx;
    }

    public void setInitialCtx(DirContext initialCtx) {
        _initialCtx = initialCtx;
    }
}
