/*
 * Manages the delegate token carried inside a DelegatableUserToken when calls cross to a solution
 * user. prepareDelegateToken turns a raw SAML XML delegate into a parsed SamlTokenWrapper for its
 * resolved tenant. requestDelegateUserTokenFor then exchanges a SAML delegate for an act-as token
 * only when it is not already delegated for the target solution. Non-SAML delegates pass through
 * both methods unchanged.
 */
package com.vmware.o11n.security.auth.sso;

import ch.dunes.login.DelegatableUserToken;
import ch.dunes.login.DelegateSamlToken;
import ch.dunes.login.SamlXmlToken;
import ch.dunes.login.VcoSolutionUser;
import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.security.ISsoTokenServiceAdaptor;
import com.vmware.o11n.security.auth.IDelegateUserTokenManager;
import com.vmware.o11n.security.services.TenantResolver;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vim.sso.client.SamlToken;

public class SamlDelegateUserTokenManager implements IDelegateUserTokenManager {

    private SSOCache ssoCache;
    private TenantResolver tenantResovler;
    private ISsoTokenServiceAdaptor tokenService;
    private SamlTokenExtractor samlTokenExtractor;

    public SamlDelegateUserTokenManager(SSOCache ssoCache, TenantResolver tenantResovler, ISsoTokenServiceAdaptor tokenService,
            SamlTokenExtractor samlTokenExtractor) {
        this.ssoCache = ssoCache;
        this.tenantResovler = tenantResovler;
        this.tokenService = tokenService;
        this.samlTokenExtractor = samlTokenExtractor;
    }

    @Override
    public DelegatableUserToken<? extends IUserToken> requestDelegateUserTokenFor(
            DelegatableUserToken<IUserToken> localDelegatableToken, VcoSolutionUser solutionUser) {
        IUserToken delegateToken = localDelegatableToken.getDelegateToken();
        if (!(delegateToken instanceof ISamlToken)) {
            // not saml token
            return localDelegatableToken;
        }

        // The delegation check is made against the given solution user's id, not the local SSO
        // solution principal.
        if (((ISamlToken) delegateToken).isDelegatedFor(solutionUser.getVcoSolutionId())) {
            // already local token
            return localDelegatableToken;
        }

        ISamlToken samlTokenForVco = tokenService.acquireActAsToken((ISamlToken) delegateToken);
        // The resulting DelegateSamlToken is built with a null id, so the input token's id is not
        // carried over, unlike in prepareDelegateToken.
        return (DelegatableUserToken) new DelegateSamlToken(null, samlTokenForVco);
    }

    @Override
    public VcoSolutionUser getLocalVcoSolutionUser() {
        // Builds a new VcoSolutionUser on each call from the principal currently held in the SSO
        // cache.
        return new VcoSolutionUser(ssoCache.getSSOSolutionPrincipal());
    }

    @Override
    public DelegatableUserToken<? extends IUserToken> prepareDelegateToken(
            DelegatableUserToken<IUserToken> delegatableUserToken) {
        DelegatableUserToken<? extends IUserToken> result = delegatableUserToken;
        IUserToken delegateToken = delegatableUserToken.getDelegateToken();
        // Only SamlXmlToken delegates are parsed. Any other delegate, including an already parsed
        // SAML token, is returned as the same object.
        if (delegateToken instanceof SamlXmlToken) {
            String samlXml = ((SamlXmlToken) delegateToken).getSamlToken();
            String tenant = tenantResovler.resolveTenantFromToken(samlXml);
            SamlToken samlToken = samlTokenExtractor.extractSamlToken(samlXml, tenant);
            // Keeps the original id, so the result can replace the input wherever the input was
            // referenced.
            result = new DelegateSamlToken(delegatableUserToken.getId(), new SamlTokenWrapper(samlToken, tenant));
        }

        return result;
    }

}
