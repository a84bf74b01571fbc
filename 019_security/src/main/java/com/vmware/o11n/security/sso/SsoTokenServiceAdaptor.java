/*
 * Obtains SAML act-as tokens for this server from a SamlTokenService at one fixed SSO endpoint,
 * either from a user name and password or from an existing delegable SAML token, and renews
 * holder-of-key tokens. The solution principal id and the renewal threshold are read once in the
 * constructor and kept for the object's life. In the password path and in renewal, failures from
 * the token service are translated by handleSsoException into Spring Security
 * AuthenticationException subclasses. The token-based paths let service exceptions pass through
 * unchanged.
 */
package com.vmware.o11n.security.sso;

import ch.dunes.vso.sdk.api.ISamlToken;
import ch.dunes.vso.sdk.api.IUserToken;
import ch.dunes.vso.sdk.api.IUsernamePasswordToken;

import com.vmware.o11n.security.ISsoTokenServiceAdaptor;
import com.vmware.o11n.security.NotDelegableTokenException;
import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.sso.support.TokenLifetimeConfiguration;
import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.SsoException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.AuthenticationException;

public class SsoTokenServiceAdaptor implements ISsoTokenServiceAdaptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoTokenServiceAdaptor.class);

    private final SamlTokenService samlTokenService;
    private final SamlTokenService.SsoEndpoint ssoEndPoint;
    private String solutionPrincipalId;
    /**
     * Lifetime threshold in milliseconds: a freshly acquired renewable token whose total lifetime
     * is shorter than this is renewed at once.
     */
    private long securityTokenRenewIntervalInMs;

    public SsoTokenServiceAdaptor(ISSOCache ssoCache, SamlTokenService samlTokenService, SamlTokenService.SsoEndpoint ssoEndPoint) {
        this.samlTokenService = samlTokenService;
        this.ssoEndPoint = ssoEndPoint;
        this.solutionPrincipalId = ssoCache.getSSOSolutionPrincipal();
        // Converts the configured minutes to milliseconds, so a setting of 5 gives 300000; the
        // configuration is read only at construction.
        securityTokenRenewIntervalInMs = TimeUnit.MINUTES.toMillis(TokenLifetimeConfiguration.getSecutiryTokensRenewIntervalInMin());
    }

    /**
     * Any exception from acquisition is translated by handleSsoException. The inner catch also
     * traps failures from renewToken, so a failed renewal is only logged and the unrenewed token
     * is still returned.
     */
    public SamlToken acquireActAsToken(String tenant, IUsernamePasswordToken token) {
        try {

            // acquire a new token
            SamlToken actAsToken = samlTokenService.acquireActAsToken(tenant, token.getUserName(), String.valueOf(token.getPassword()), ssoEndPoint);

            // if the token is going to expire soon, renew the token, if still buggy, return just valid one.
            try {
                // Lifetime is measured from start time to expiration time, not from now: with a
                // 10-minute threshold (600000 ms), a token with an 8-minute lifetime (480000 ms)
                // is renewed.
                if (actAsToken.isRenewable() && (actAsToken.getExpirationTime().getTime() - actAsToken.getStartTime().getTime() < securityTokenRenewIntervalInMs)) {
                    return renewToken(actAsToken, tenant);
                }
            } catch (Exception e) {
                LOGGER.error("Error while trying to renew actActAs token: " + e.getLocalizedMessage());
                LOGGER.trace(e.getLocalizedMessage(), e);
            }

            // Reached when the token is not renewable, lives long enough, or renewal failed.
            return actAsToken;
        } catch (Exception error) {
            throw handleSsoException(error);
        }
    }

    /**
     * Casts the wrapped object to SamlToken, so any other type causes a ClassCastException.
     */
    public boolean isDelegable(ISamlToken samlToken) {
        return ((SamlToken) samlToken.getSamlToken()).isDelegable();
    }

    @Override
    public ISamlToken acquireActAsToken(ISamlToken token) {
        // Rejects a non-delegable token before contacting the service and names its principal in
        // the exception message.
        if (!((SamlToken) token.getSamlToken()).isDelegable()) {
            throw new NotDelegableTokenException(
                    String.format(
                            "The authentication token of %s cannot be delegated to vCO (isDelegable() - false).",
                            token.getPrincipal()));
        }
        // Unlike the password overload, exceptions here skip handleSsoException; the new token is
        // wrapped with the caller's tenant.
        SamlToken actAs = samlTokenService.acquireActAsToken((SamlToken) token.getSamlToken(), token.getTenant(), ssoEndPoint);
        return new SamlTokenWrapper(actAs, token.getTenant());
    }

    /**
     * Renews through the same endpoint; any failure is converted by handleSsoException and
     * rethrown.
     */
    public SamlToken renewToken(SamlToken token, String tenant) {
        try {
            return samlTokenService.renewHoKToken(token, tenant, ssoEndPoint);
        } catch (Exception error) {
            throw handleSsoException(error);
        }
    }

    public boolean validateToken(SamlToken token, String tenant) {
        return true;
    }

    /**
     * Checks run in order: communication and certificate-validation errors become
     * SsoCommunicationException, any other SsoException becomes BadCredentialsException, and
     * anything else becomes SsoCommunicationException. If the first two types are SsoException
     * subclasses, moving the third test up would send them to BadCredentialsException.
     */
    AuthenticationException handleSsoException(Exception error) {
        if (error instanceof ServerCommunicationException) {
            return new SsoCommunicationException("Error communicating with SSO server", error);
        }
        if (error instanceof CertificateValidationException) {
            return new SsoCommunicationException("Error validating certificate", error);
        }
        if (error instanceof SsoException) {
            return new BadCredentialsException("Error...", error);
        }
        return new SsoCommunicationException("SSO server error", error);
    }

    /**
     * Casts the token to ISamlToken without checking, so another IUserToken type throws
     * ClassCastException; acquires as the token overload does but without the delegability check.
     */
    public IUserToken acquireNewToken(IUserToken token) {
        SamlToken samlToken = (SamlToken) ((ISamlToken) token).getSamlToken();
        SamlToken newToken = samlTokenService.acquireActAsToken(samlToken, ((ISamlToken) token).getTenant(), ssoEndPoint);
        return new SamlTokenWrapper(newToken, ((ISamlToken) token).getTenant());
    }

    public String getSolutionPrincipalId() {
        return solutionPrincipalId;
    }
}
