// Stand-in for the sign-on token client: the token service (STS) client.
package com.vmware.vim.sso.client;

import com.vmware.vim.sso.client.exception.AuthenticationFailedException;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InternalError;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.RequestExpiredException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.ServerSecurityException;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

/**
 * Gets tokens from the token service: by user name and password, by the holder-of-key
 * certificate, in exchange for another token, and renews them.
 */
public interface SecurityTokenService {

    SamlToken acquireToken(String subject, String password, TokenSpec tokenSpec)
            throws AuthenticationFailedException, InternalError, ServerCommunicationException, ServerSecurityException,
            RequestExpiredException, TimeSynchronizationException, InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException;

    SamlToken acquireTokenByCertificate(TokenSpec tokenSpec)
            throws AuthenticationFailedException, InternalError, ServerCommunicationException, ServerSecurityException,
            RequestExpiredException, TimeSynchronizationException, InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException;

    SamlToken acquireTokenByToken(SamlToken token, TokenSpec tokenSpec)
            throws AuthenticationFailedException, InternalError, ServerCommunicationException, ServerSecurityException,
            RequestExpiredException, TimeSynchronizationException, InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException;

    /**
     * Renews a token for the given lifetime in seconds.
     */
    SamlToken renewToken(SamlToken token, long tokenLifetime)
            throws AuthenticationFailedException, InternalError, ServerCommunicationException, ServerSecurityException,
            RequestExpiredException, TimeSynchronizationException, InvalidTokenException, TokenRequestRejectedException,
            CertificateValidationException;
}
