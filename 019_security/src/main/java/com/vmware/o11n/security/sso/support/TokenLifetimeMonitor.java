/*
 * Builds a time window around the current moment and asks TokenLifetimeService to renew tokens
 * whose expiry falls within it, skipping the call when the node is not running.
 */
package com.vmware.o11n.security.sso.support;

import com.vmware.o11n.integration.initialization.NodeService;

public class TokenLifetimeMonitor {
    /**
     * Minutes turned into milliseconds once, when the class loads. The default of 15 gives 900000
     * ms.
     */
    public static final long TIME_TO_EXPIRE = TokenLifetimeConfiguration.getSecutiryTokenTimeToExpire() * 60 * 1000;
    private final TokenLifetimeService tokenLifetimeService;
    private final NodeService nodeService;
    public TokenLifetimeMonitor(TokenLifetimeService tokenLifetimeService, NodeService nodeService) {
        this.tokenLifetimeService = tokenLifetimeService;
        this.nodeService = nodeService;
    }

    public void renewExpiringTokens() {
        if (!nodeService.isNodeRunning())
            return;

        long now = System.currentTimeMillis();
        // With the default of 900000, the window runs from now minus 900000 ms to now plus 900000
        // ms.
        long afterDate = now - TIME_TO_EXPIRE;
        long beforeDate = now + TIME_TO_EXPIRE;

        tokenLifetimeService.checkAndRenewTokens(beforeDate, afterDate);
    }
}
