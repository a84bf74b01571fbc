package com.vmware.vcac.authentication.sts;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.platform.rest.RestTemplateIpv6;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.SecureClientHttpRequestFactory;
import com.vmware.vcac.platform.security.support.IdpUtils;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.ConnectionConfig;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig.HolderOfKeyConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.TokenSpec.DelegationSpec;
import com.vmware.vim.sso.client.exception.CertificateValidationException;
import com.vmware.vim.sso.client.exception.InvalidTokenException;
import com.vmware.vim.sso.client.exception.RequestExpiredException;
import com.vmware.vim.sso.client.exception.ServerCommunicationException;
import com.vmware.vim.sso.client.exception.ServerSecurityException;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.sso.client.exception.TimeSynchronizationException;
import com.vmware.vim.sso.client.exception.TokenRequestRejectedException;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.springframework.web.client.RestTemplate;

public class STSAdapterImpl implements STSAdapter {

    /**
     * Measured in days; every caller converts it with TimeUnit.DAYS.
     */
    public static final long DEFAULT_TOKEN_LIFETIME = 90;

    /**
     * Five minutes, in seconds, for the delegable bearer token from acquireToken.
     */
    private static final long DEFAULT_BEARER_LIFETIME_SECONDS = 5 * 60;

    /**
     * Mutable through setTokenLifetime and read on every request, so a change applies to tokens
     * acquired afterwards.
     */
    private long tokenLifetime = DEFAULT_TOKEN_LIFETIME;

    private final URL stsServiceUrl;

    private final X509Certificate sslCertificate;

    private final RestTemplate webssoTemplate;

    private final String tenant;

    private STSAdapterImpl(URL stsServiceUrl, String tenant,
            RestTemplate webssoTemplate, X509Certificate sslCertificate) {
        super();

        this.stsServiceUrl = stsServiceUrl;
        this.tenant = tenant;
        this.webssoTemplate = webssoTemplate;
        this.sslCertificate = sslCertificate;
    }

    /**
     * The constructor for @code STSAdapterImpl
     *
     * @param stsServiceUrl
     * URL to the STS base service who is responsible for querying.
     * @param tenant
     * The user domain name for privileges checking.
     * @param sslCertificate
     * SSL Certificate of the WebSSO service.
     */
    public STSAdapterImpl(URL stsServiceUrl, String tenant,
            X509Certificate sslCertificate) {
        // The same certificate is used both to secure the WebSSO template and as the trusted SSL
        // certificate for the STS connection.
        this(stsServiceUrl,
                tenant,
                new RestTemplateIpv6(new SecureClientHttpRequestFactory(sslCertificate)),
                sslCertificate);
    }

    public STSAdapterImpl(URL stsServiceUrl, String tenant,
            CertificateHandle sslCertHandle) {
        this(stsServiceUrl,
                tenant,
                new RestTemplateIpv6(
                        new SecureClientHttpRequestFactory(sslCertHandle)),
                sslCertHandle.getCertificate());
    }

    public long getTokenLifetime() {
        return tokenLifetime;
    }

    /**
     * @param tokenLifetime
     *            token lifetime in days
     */
    public void setTokenLifetime(long tokenLifetime) {
        this.tokenLifetime = tokenLifetime;
    }

    @Override
    public SamlToken acquireSolutionToken(CertificateHandle solutionCertHandle) {
        SamlToken subjectToken;

        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(solutionCertHandle);
            // Lifetime in days is converted to seconds before SsoUtils.computeTokenLifetime
            // adjusts it.
            TokenSpec tokenSpec = new TokenSpec.Builder(SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime))).createTokenSpec();

            // Get the SAML token for the solution user.

            subjectToken = securityTokenService
                    .acquireTokenByCertificate(tokenSpec);
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            // The SSO library's authentication failure keeps a distinct type; every other listed
            // SSO failure becomes STSAdapterException.
            throw new AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError | ServerCommunicationException
                | ServerSecurityException | RequestExpiredException
                | TimeSynchronizationException | InvalidTokenException
                | TokenRequestRejectedException | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }

        return subjectToken;
    }

    /**
     * <p>
     * The method to construct security token.
     * </p>
     *
     * @param bearertoken
     *            The bearer token (obtained from requiring principal)
     * @param solutionCertHandle
     *            The holder-of-key solution user certificate handle for
     *            signature for the HoK token.
     *
     * @return Act-As HoK Token built from the inputs.
     */
    @Override
    public SamlToken acquireActAsToken(SamlToken bearertoken,
            CertificateHandle solutionCertHandle) {
        SamlToken token;
        try {
            SecurityTokenService securityTokenService = this.createSolutionTokenService(solutionCertHandle);
            // A short five-minute renewable act-as token is acquired first; it must be renewable
            // because the next step extends it.
            TokenSpec hokTokenSpec = new TokenSpec.Builder(SsoUtils.computeTokenLifetime(TimeUnit.MINUTES.toSeconds(5))).delegationSpec(new DelegationSpec(bearertoken, true)).renewable(true).createTokenSpec();
            SamlToken samlToken = securityTokenService.acquireTokenByCertificate(hokTokenSpec);
            // Renewal stretches the act-as token to the configured lifetime in days, signed with
            // the same solution certificate.
            token = securityTokenService.renewToken(samlToken, SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime)));
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError
                | ServerCommunicationException
                | ServerSecurityException
                | RequestExpiredException
                | TimeSynchronizationException
                | InvalidTokenException
                | TokenRequestRejectedException
                | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }

        return token;
    }

    @Override
    public SamlToken renewHoKToken(SamlToken hokToken,
            CertificateHandle certificateHandle) {

        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);

            // The renewed token gets the configured lifetime again, counted through
            // computeTokenLifetime.
            return securityTokenService.renewToken(hokToken, SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetime)));

        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError
                | ServerCommunicationException
                | ServerSecurityException
                | RequestExpiredException
                | TimeSynchronizationException
                | InvalidTokenException
                | TokenRequestRejectedException
                | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }

    /**
     * Creates a HOK token with configurable token spec
     *
     * @param subjectPastelId - the pastel Id of the subject
     * @param subjectPassword - the password of the subject
     * @param certificateHandle - the holder-of-key certificate handle
     * @param tokenSpec - holder of various configurable attributes of a token like its validity, renewable, delegatable etc.
     * @return the HOK token
     */
    @Override
    public SamlToken acquireHokToken(String subjectPastelId,
            String subjectPassword,
            CertificateHandle certificateHandle,
            TokenSpec tokenSpec
            ) {

        SamlToken subjectToken;
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(certificateHandle);

            subjectToken = securityTokenService.acquireToken(subjectPastelId,
                    subjectPassword,
                    tokenSpec);
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError
                | ServerCommunicationException
                | ServerSecurityException
                | RequestExpiredException
                | TimeSynchronizationException
                | InvalidTokenException
                | TokenRequestRejectedException
                | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }

        return subjectToken;
    }

    @Override
    public SamlToken acquireHokToken(String subjectPastelId,
            String subjectPassword,
            CertificateHandle certificateHandle) {
        // Uses the default spec: configured lifetime in days, renewable and delegable.
        return acquireHokToken(subjectPastelId,
                subjectPassword,
                certificateHandle,
                createHokTokenSpec());
    }

    /**
     * <p>
     * The method to construct security token. This security token is a
     * delegable bearer token which stays valid for 5mins. This token is used
     * for acting on behalf of the incoming subject's requests.
     * </p>
     *
     * @param principal
     *            - principal requesting access
     * @param password
     *            - password of the principal requesting access
     * @return bearer token
     */
    @Override
    public SamlToken acquireToken(String principal, String password) {
        SamlToken token = null;

        try {
            // Passing null builds a service without holder-of-key config, so the result is a
            // bearer token, not a HoK token.
            SecurityTokenService solutionTokenService = createSolutionTokenService(null);
            // Unlike the other lifetimes this one skips SsoUtils.computeTokenLifetime and is
            // passed in raw seconds.
            TokenSpec tokenSpec = new TokenSpec.Builder(DEFAULT_BEARER_LIFETIME_SECONDS).delegationSpec(new DelegationSpec(true)).createTokenSpec();
            token = solutionTokenService.acquireToken(principal, password, tokenSpec);
        } catch (SsoException e) {
            // Catches every SsoException, so authentication failures here arrive as
            // STSAdapterException rather than AuthenticationFailedException.
            throw new STSAdapterException(e);
        }

        return token;
    }

    private TokenSpec createHokTokenSpec() {
        // Unlike the request paths, this lifetime goes straight into the spec without
        // computeTokenLifetime.
        return new TokenSpec.Builder(TimeUnit.DAYS.toSeconds(tokenLifetime)).renewable(true).delegationSpec(new DelegationSpec(true, null)).createTokenSpec();
    }

    private TokenSpec createHokTokenSpec(long tokenLifeTimeInSeconds, boolean renewable) {
        return new TokenSpec.Builder(tokenLifeTimeInSeconds).renewable(renewable).delegationSpec(new DelegationSpec(true, null)).createTokenSpec();
    }

    private SecurityTokenService createSolutionTokenService(
            CertificateHandle solutionCertHandle) {
        // Holder-of-key config is built only when a certificate handle is given; null yields a
        // bearer-only service.
        final HolderOfKeyConfig hokConfig = solutionCertHandle != null ? new HolderOfKeyConfig(solutionCertHandle.getPrivateKey(),
                solutionCertHandle.getCertificate(),
                null)
                : null;

        // Only the single configured SSL certificate is accepted for the STS connection.
        final X509Certificate[] sslCertificates = new X509Certificate[] { sslCertificate };
        final ConnectionConfig connectionConfig = new ConnectionConfig(stsServiceUrl,
                sslCertificates,
                null);

        // getPort gives -1 when the URL has no explicit port, so the scheme's default port is used
        // then.
        IDPConfiguration idpConfig = IdpUtils.getIdPConfiguration(stsServiceUrl.getHost()
                + ":"
                + (stsServiceUrl.getPort() != -1 ? stsServiceUrl.getPort() : stsServiceUrl.getDefaultPort()),
                this.tenant,
                this.webssoTemplate);

        // TODO: We have a single signing certificate here. Where can we get the old one from ?!

        // Configure the allowed signing certificates.
        final X509Certificate[] allowedSigningCerts = new X509Certificate[] { idpConfig.getSigningCertificate() };

        // Tokens are accepted only if signed by the IdP's current signing certificate, which is
        // fetched anew on every call.
        final SecurityTokenServiceConfig config = new SecurityTokenServiceConfig(connectionConfig,
                allowedSigningCerts,
                null,
                hokConfig);

        // A new service and a fresh IdP lookup are created for every token operation; nothing is
        // cached.
        return DefaultSecurityTokenServiceFactory.getSecurityTokenService(config);
    }

    /** Retrieve a delegate of the provided subject token.
     *
     * @param subjectToken
     *            the token to delegate
     * @param solutionCertHandle
     *            the holder-of-key certificate handle
     * @param tokenSpec
     *            the spec of the delegate token
     * @return the delegate token
     * @throws STSAdapterException
     */
    @Override
    public SamlToken acquireDelegateToken( SamlToken subjectToken,
            CertificateHandle solutionCertHandle,
            TokenSpec tokenSpec ) {
        try {
            SecurityTokenService securityTokenService = createSolutionTokenService(solutionCertHandle);
            return securityTokenService.acquireTokenByToken( subjectToken, tokenSpec );
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (com.vmware.vim.sso.client.exception.InternalError
                | ServerCommunicationException
                | ServerSecurityException
                | RequestExpiredException
                | TimeSynchronizationException
                | InvalidTokenException
                | TokenRequestRejectedException
                | CertificateValidationException e) {
            throw new STSAdapterException(e);
        }
    }

}
