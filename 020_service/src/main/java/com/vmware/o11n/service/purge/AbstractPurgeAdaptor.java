package com.vmware.o11n.service.purge;

import ch.dunes.model.users.VSOInternalUser;
import ch.dunes.util.InternalUserToken;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.model.support.SecurityContext;
import com.vmware.o11n.security.ServerSecurityContext;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.support.SecurityContextHolder;

import java.util.ArrayList;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for purge adaptors. Runs the purge under an internal security
 * context, and only while the node is running.
 */
public abstract class AbstractPurgeAdaptor implements IPurgeAdaptor {

    @Autowired
    private NodeService nodeService;

    @Override
    public IStatistics purge() throws Exception {
        // When the node is not running nothing is purged and null is returned, so callers that
        // dereference the result must expect null.
        if (!nodeService.isNodeRunning()) {
            return null;
        }

        // create a functional security context target in the SecurityContextHolder
        ServerSecurityContext securityContext = createSecurityContext();
        // The internal context must be installed before doPurge so that services called during the
        // purge see an internal, authenticated caller.
        SecurityContextHolder.installSecurityContext(securityContext);
        try {
            return doPurge();
        } catch (Exception exc) {
            throw exc;
        } finally {
            // Always runs, even when doPurge throws, so the context never leaks to the next task
            // on this thread.
            SecurityContextHolder.cleanUp();
        }
    }

    /**
     * Execute the process of purging.
     * @return result of the purge operations
     * @throws Exception
     */
    protected abstract IStatistics doPurge() throws Exception;

    /*
     * build security context
     */
    protected ServerSecurityContext createSecurityContext() {
        SecurityContext client = new SecurityContext();
        client.setClientId(UUID.randomUUID().toString());
        client.setSessionId(UUID.randomUUID().toString());
        client.setInternal(true);
        // Each call builds a fresh context with random client and session ids, so two purges never
        // share a session identity.
        return new ServerSecurityContext(client, new InternalVcoUserAuthenticationToken(), null);
    }

    /*
     * authentication token carrying the internal user
     */
    private static class InternalVcoUserAuthenticationToken extends VcoUserAuthenticationToken {

        private static final long serialVersionUID = -3077814368719490992L;

        public InternalVcoUserAuthenticationToken() {
            // The authority list starts empty; the internal user is attached through setVSOUser
            // instead.
            super(new InternalUserToken(), new ArrayList());
            setVSOUser(new VSOInternalUser());
        }
    };
}
