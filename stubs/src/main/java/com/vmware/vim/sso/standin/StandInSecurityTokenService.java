// Stand-in for the sign-on server (not rebuilt): the token service client, answered by the in-process stand-in.
package com.vmware.vim.sso.standin;

import com.vmware.vim.binding.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.AuthenticationFailedException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Token service client bound to one configuration. It answers only for the address configured
 * for the stand-in; holder-of-key tokens are bound to the certificate of the holder-of-key
 * configuration.
 */
public final class StandInSecurityTokenService implements SecurityTokenService {

    private final SecurityTokenServiceConfig _config;
    private final SsoStandInServer _server = SsoStandInServer.getInstance();

    public StandInSecurityTokenService(SecurityTokenServiceConfig config) {
        _config = config;
    }

    private void checkReachable() throws ServerCommunicationException {
        if (!SsoStandInSettings.answers(_config.getConnectionConfig().getURL())) {
            throw new ServerCommunicationException("No token service answers at " + _config.getConnectionConfig().getURL());
        }
    }

    private X509Certificate confirmation() {
        SecurityTokenServiceConfig.HolderOfKeyConfig hok = _config.getHolderOfKeyConfig();
        return hok == null ? null : hok.getCertificate();
    }

    private static boolean delegable(TokenSpec spec) {
        return spec.getDelegationSpec() != null && spec.getDelegationSpec().isDelegable();
    }

    @Override
    public SamlToken acquireToken(String subject, String password, TokenSpec tokenSpec)
            throws AuthenticationFailedException, ServerCommunicationException {
        checkReachable();
        PrincipalId id = _server.authenticate(subject, password);
        if (id == null) {
            throw new AuthenticationFailedException("Invalid credentials for " + subject);
        }
        return _server.issue(id, tokenSpec.getTokenLifetime(), delegable(tokenSpec), tokenSpec.isRenewable(),
                new ArrayList<SamlToken.TokenDelegate>(), confirmation());
    }

    @Override
    public SamlToken acquireTokenByCertificate(TokenSpec tokenSpec)
            throws AuthenticationFailedException, ServerCommunicationException {
        checkReachable();
        X509Certificate cert = confirmation();
        if (cert == null) {
            throw new AuthenticationFailedException("A holder-of-key configuration is needed to sign in by certificate");
        }
        PrincipalId id = _server.findSolutionByCertificate(cert);
        if (id == null) {
            throw new AuthenticationFailedException("No solution user holds certificate " + cert.getSubjectX500Principal());
        }
        SamlToken actAs = tokenSpec.getDelegationSpec() == null ? null : tokenSpec.getDelegationSpec().getActAsToken();
        if (actAs != null) {
            return actAs(id, actAs, tokenSpec, cert);
        }
        return _server.issue(id, tokenSpec.getTokenLifetime(), delegable(tokenSpec), tokenSpec.isRenewable(),
                new ArrayList<SamlToken.TokenDelegate>(), cert);
    }

    /**
     * A token for the subject of the act-as token, held by the solution; the solution needs the
     * act-as role and the act-as token must be delegable.
     */
    private SamlToken actAs(PrincipalId solution, SamlToken actAsToken, TokenSpec tokenSpec, X509Certificate cert)
            throws AuthenticationFailedException {
        SamlTokenImpl valid;
        try {
            valid = _server.validate(actAsToken);
        } catch (InvalidTokenException e) {
            throw new AuthenticationFailedException("The act-as token is not valid: " + e.getMessage(), e);
        }
        if (!_server.isActAsUser(solution)) {
            throw new AuthenticationFailedException(solution.getName() + " may not act as other users");
        }
        if (!valid.isDelegable()) {
            throw new AuthenticationFailedException("The act-as token is not delegable");
        }
        List<SamlToken.TokenDelegate> chain = new ArrayList<SamlToken.TokenDelegate>(valid.getDelegationChain());
        chain.add(new SamlTokenImpl.Delegate(new com.vmware.vim.sso.PrincipalId(solution.getName(), solution.getDomain()),
                new Date()));
        PrincipalId subject = new PrincipalId(valid.getSubject().getName(), valid.getSubject().getDomain());
        return _server.issue(subject, tokenSpec.getTokenLifetime(), delegable(tokenSpec), tokenSpec.isRenewable(), chain,
                cert);
    }

    /**
     * Exchanges a delegable token for a new one on behalf of its subject; the delegate is the one
     * named in the spec, else the solution user of the holder-of-key certificate.
     */
    @Override
    public SamlToken acquireTokenByToken(SamlToken token, TokenSpec tokenSpec)
            throws InvalidTokenException, TokenRequestRejectedException, ServerCommunicationException {
        checkReachable();
        SamlTokenImpl valid = _server.validate(token);
        PrincipalId delegate = null;
        if (tokenSpec.getDelegationSpec() != null && tokenSpec.getDelegationSpec().getDelegateTo() != null) {
            delegate = _server.parseName(tokenSpec.getDelegationSpec().getDelegateTo());
        } else if (confirmation() != null) {
            delegate = _server.findSolutionByCertificate(confirmation());
        }
        List<SamlToken.TokenDelegate> chain = new ArrayList<SamlToken.TokenDelegate>(valid.getDelegationChain());
        if (delegate != null) {
            if (!valid.isDelegable()) {
                throw new TokenRequestRejectedException("The token is not delegable");
            }
            chain.add(new SamlTokenImpl.Delegate(new com.vmware.vim.sso.PrincipalId(delegate.getName(),
                    delegate.getDomain()), new Date()));
        }
        PrincipalId subject = new PrincipalId(valid.getSubject().getName(), valid.getSubject().getDomain());
        return _server.issue(subject, tokenSpec.getTokenLifetime(), delegable(tokenSpec), tokenSpec.isRenewable(), chain,
                confirmation() != null ? confirmation() : valid.getConfirmationCertificate());
    }

    @Override
    public SamlToken renewToken(SamlToken token, long tokenLifetime)
            throws InvalidTokenException, TokenRequestRejectedException, ServerCommunicationException {
        checkReachable();
        SamlTokenImpl valid = _server.validate(token);
        if (!valid.isRenewable()) {
            throw new TokenRequestRejectedException("The token is not renewable");
        }
        PrincipalId subject = new PrincipalId(valid.getSubject().getName(), valid.getSubject().getDomain());
        return _server.issue(subject, tokenLifetime, valid.isDelegable(), true, valid.getDelegationChain(),
                valid.getConfirmationCertificate());
    }
}
