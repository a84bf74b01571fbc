// Stand-in for the sign-on admin client base: login with a token, about info, logout and shutdown.
package com.vmware.vim.sso.admin.client.vmomi.impl;

import com.vmware.vim.binding.sso.AboutInfo;
import com.vmware.vim.binding.sso.SessionManager;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.vmomi.core.Stub;
import com.vmware.vim.vmomi.core.impl.RequestContextImpl;
import com.vmware.vim.vmomi.core.security.impl.SignInfoImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the clients: logs the session in with the token of the authentication data, keeps
 * the server's about info and logs out on dispose.
 */
public abstract class AbstractClient {

    private static final Logger log = LoggerFactory.getLogger(AbstractClient.class);

    private AboutInfo _aboutInfo;

    protected AbstractClient() {
    }

    protected abstract SessionManager getSessionManager();

    protected abstract void shutdownClient();

    /**
     * Logs in with the token, signed with the holder-of-key key when there is one.
     */
    protected void login(ClientConfiguration.AuthenticationData authData) {
        final SessionManager sessionManager = getSessionManager();
        final RequestContextImpl signedContext = new RequestContextImpl();
        signedContext.setSignInfo(new SignInfoImpl(authData.getHokKey(), authData.getAuthToken()));
        ((Stub) sessionManager)._setRequestContext(signedContext);
        new VmomiClientCommand<Void>() {
            @Override
            public Void actionCommand() {
                try {
                    sessionManager.login();
                } finally {
                    ((Stub) sessionManager)._setRequestContext(null);
                }
                return null;
            }
        }.executeEnsuringNoDomainError();
    }

    protected void populateAboutInfo(AboutInfo aboutInfo) {
        _aboutInfo = aboutInfo;
        log.debug("Connected to sign-on server {}", aboutInfo);
    }

    /**
     * Logs out and shuts the client down; the shutdown happens even when the logout fails.
     */
    public void dispose() {
        try {
            new VmomiClientCommand<Void>() {
                @Override
                public Void actionCommand() {
                    getSessionManager().logout();
                    return null;
                }
            }.executeEnsuringNoDomainError();
        } catch (RuntimeException e) {
            log.debug("Logout failed while disposing the client", e);
        } finally {
            shutdownClient();
        }
    }
}
