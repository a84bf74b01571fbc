/*
 * Checks the SAML delegate inside a DelegatableUserToken against the SSO token service for that
 * token's tenant. Under Spring's REQUIRES_NEW propagation, each call runs in its own new
 * transaction and suspends any transaction the caller has open.
 */
package com.vmware.o11n.security.auth.sso;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.auth.ITokenValidationProvider;
import com.vmware.o11n.security.sso.SsoTokenServiceAdaptor;
import com.vmware.vim.sso.client.SamlToken;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRES_NEW)
public class SamlTokenValidationProvider implements ITokenValidationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamlTokenValidationProvider.class);
    private final SsoTokenServiceAdaptor tokenService;

    public SamlTokenValidationProvider(SsoTokenServiceAdaptor tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    public boolean validate(DelegatableUserToken<? extends IUserToken> token,
            Collection<? extends GrantedAuthority> authorities)
                    throws AuthenticationException {
        // Only SAML delegates are actually checked. The authorities argument is not consulted at
        // all.
        if (token.getDelegateToken() instanceof ISamlToken) {
            ISamlToken delegateToken = (ISamlToken) token.getDelegateToken();
            return tokenService.validateToken((SamlToken) delegateToken.getSamlToken(),
                    delegateToken.getTenant());
        }

        LOGGER.debug("Unexpected delegateToken " + token.getDelegateToken());
        // Any non-SAML delegate, or a missing one, is logged at debug level and reported as valid.
        return true;
    }

}
