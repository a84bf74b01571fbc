/*
 * Renews delegatable SAML tokens kept in ManagedTokenRegistry whose expiry falls inside a given
 * window. For each token it asks SsoTokenServiceAdaptor for a renewed token under that token's
 * tenant, then stores the result back. Nothing runs while the node is not running. A failure on
 * one token is logged and that token is skipped, so the rest are still processed.
 */
package com.vmware.o11n.security.sso.support;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.ISamlToken;

import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.session.ManagedTokenRegistry;
import com.vmware.o11n.security.sso.SsoTokenServiceAdaptor;
import com.vmware.vim.sso.client.SamlToken;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * At class level, REQUIRES_NEW makes each call run in its own transaction, kept apart from any
 * transaction of the caller.
 */
@Transactional(propagation=Propagation.REQUIRES_NEW)
public class SamlTokenLifetimeService implements TokenLifetimeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(SamlTokenLifetimeService.class);
    private final ManagedTokenRegistry tokenRegistry;
    private final SsoTokenServiceAdaptor tokenService;
    private final NodeService nodeService;
    public SamlTokenLifetimeService(ManagedTokenRegistry tokenRegistry, SsoTokenServiceAdaptor tokenService,
			NodeService nodeService) {
        this.tokenRegistry = tokenRegistry;
        this.tokenService = tokenService;
        this.nodeService = nodeService;
	}

    @Override
    public void checkAndRenewTokens(long beforeDate, long afterDate) {
    	// The node state is checked here as well as in the caller, so direct calls also do nothing
    	// on a stopped node.
    	if (!nodeService.isNodeRunning()) return;

        // Only tokens of type "saml" are fetched, with the window bounds passed on in the order
        // before, then after.
        List<DelegatableUserToken<ISamlToken>> tokens = tokenRegistry
                                                                .findTokensExpiringBefore(beforeDate,
                                                                		afterDate, "saml");

        int tokensSize = tokens.size();
        if (tokensSize > 0) {
            LOGGER.info("Renewing of security tokens activated for {} tokens.", tokensSize);
        }

        for (DelegatableUserToken<ISamlToken> dut : tokens) {
            SamlToken samlToken = null;
            String tenant = null;
            try {
                // The cast needs the wrapped token to be a SamlToken. A ClassCastException lands
                // in the catch below like any other failure.
                samlToken = (SamlToken) dut.getDelegateToken().getSamlToken();
                tenant = dut.getDelegateToken().getTenant();

                LOGGER.info("Calling token renew for: delegatable id: {}, saml id: {}, expiration date: {}, tenant {}",
                        dut.getId(), samlToken.getId(), samlToken.getExpirationTime(), tenant);

                SamlToken delegateToken = tokenService.renewToken(samlToken, tenant);
                LOGGER.info("Token renewed successfully: id {}, new expiration date: {}",
                        delegateToken.getId(), delegateToken.getExpirationTime());
                // The renewed token keeps the original tenant. The registry is updated only after
                // a successful renewal, so a failed token keeps its old value.
                dut.setDelegateToken(new SamlTokenWrapper(delegateToken, tenant));
                tokenRegistry.update(dut);
            }
            catch (Exception e) {
            	// samlToken stays null when the failure comes while reading it, and then no
            	// warning is written. The full stack trace goes to debug only.
            	if (samlToken != null) {
            		LOGGER.warn("Unable to renew token: delegatable id: {}, saml id: {}, expiration date: {}, reason: {}",
                            dut.getId(), samlToken.getId(), samlToken.getExpirationTime(), e.getMessage());
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Unable to renew token:" + dut, e);
                }
            }
        }

        if (tokensSize > 0) {
            LOGGER.info("Renewing of security tokens completed!");
        }
    }

}
