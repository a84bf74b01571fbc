/*
 * Builds authenticated SSO admin clients for the one SSO server fixed at construction. Each
 * createSSOAdminClient call reads the server's TLS certificate chain and pins an unauthenticated
 * admin client to it by SHA-1 thumbprints. It then asks that client for the server's certificates
 * and hands them to a security token service as trusted signers, to get a SAML token by user name
 * and password or by holder-of-key with a certificate and private key. The token configures the
 * client that is returned, made by the same factory. Host and port are the only shared state and
 * never change after construction, and close disposes a client.
 */
package com.vmware.vcac.authentication.admin;

import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vcac.platform.security.SslCertificateResolver;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vim.sso.admin.client.AdminClient;
import com.vmware.vim.sso.admin.client.AdminClientFactory;
import com.vmware.vim.sso.admin.client.ClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientConfiguration;
import com.vmware.vim.sso.admin.client.vmomi.VmomiClientFactory;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.SsoException;
import com.vmware.vim.sso.client.exception.SsoRuntimeException;
import com.vmware.vim.vmomi.client.http.ThumbprintVerifier;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SsoAdminClientFactoryImpl implements SsoAdminClientFactory {

    /**
     * The log category is named after the SsoAdminClientFactory interface, not this implementation
     * class.
     */
    private static final Logger log = LoggerFactory
            .getLogger(SsoAdminClientFactory.class);

    private final String hostAddress;
    private final int stsPort;

    /**
     * Constructs an instance
     *
     * @param hostAddress Host name or IPv4 address of the SSO server. Must not
     *            be null.
     * @param stsPort Port number of the SSO server
     */
    public SsoAdminClientFactoryImpl(String hostAddress, final int stsPort) {
        // Only the host is checked; the port is stored as given, with no range check.
        Assert.notNull(hostAddress, "SSO host address is mandatory.");
        this.hostAddress = hostAddress;
        this.stsPort = stsPort;
    }

    /**
     * Constructs an instance. Assumes the use of a standard SSO port (443)
     *
     * @param hostAddress Host name or IPv4 address of the SSO server. Must not
     *            be null.
     */
    public SsoAdminClientFactoryImpl(String hostAddress) {
        this(hostAddress, 443);
    }

    @Override
    public AdminClient createSSOAdminClient(final String adminSsoTenantName, final String ssoAdmin, final String ssoPassword) {
        // Built once as host:port and used both to build the admin and STS URLs and in error
        // messages.
        String host = hostWithPort();
        try {

            // 1. Resolve certificate chain
            final SslCertificateResolver sslCertificateResolver =
                    new SslCertificateResolver(this.hostAddress, stsPort);
            // The chain is read before any SSO call so that the thumbprint verifier below has
            // certificates to match against; I/O failures in this method are reported as the SSL
            // certificate chain error.
            sslCertificateResolver.connect(true);
            final List<X509Certificate> sslChainList =
                    sslCertificateResolver.getCertificateChain();

            // 2. Discover trusted certificates
            // 2.1 Construct urls and client configurations
            final URI adminUri =
                    WebssoUrlConstants.buildAdminSsoURL(host, adminSsoTenantName)
                            .toURI();
            final URL stsUrl =
                    WebssoUrlConstants.buildStsURL(host, adminSsoTenantName);

            // Admin-endpoint TLS is accepted only when the presented thumbprint matches one
            // computed from the chain just read.
            final VmomiClientConfiguration.SslConfiguration sslConfiguration =
                    new VmomiClientConfiguration.SslConfiguration(
                            new SslThumbprintVerifier(sslChainList));

            final VmomiClientConfiguration clientConfiguration =
                    new VmomiClientConfiguration.Builder(adminUri,
                            VmomiClientConfiguration.Version.Version2)
                            .setSslConfiguration(sslConfiguration)
                            .createConfig();

            // 2.2 Discover trusted certificates from the Admin endpoint
            final AdminClientFactory adminClientFactory =
                    VmomiClientFactory.createAdminClientFactory(
                            clientConfiguration);

            // This client carries no authentication data and only reads the server's certificates;
            // the authenticated client is created later from the same factory and configuration.
            final AdminClient tempClient =
                    adminClientFactory.createAdminClient();
            // The issuers' certificates become the trusted set the token service is configured
            // with below.
            final Set<X509Certificate> immutableTrustedCerts =
                    tempClient.getServerConfigurator().getIssuersCertificates();

            // 3. Create SAML token
            // 3.1 Request token
            final X509Certificate[] chain =
                    sslChainList.toArray(new X509Certificate[sslChainList
                            .size()]);
            SecurityTokenServiceConfig.ConnectionConfig connConfig =
                    new SecurityTokenServiceConfig.ConnectionConfig(stsUrl,
                            chain, null);

            // A new single-thread executor is created on every call and passed to the token
            // service config.
            final SecurityTokenServiceConfig stsConfig =
                    new SecurityTokenServiceConfig(
                            connConfig,
                            immutableTrustedCerts
                                    .toArray(new X509Certificate[immutableTrustedCerts.size()]),
                            Executors.newSingleThreadExecutor());

            // Get SAML token from SSO endpoint.
            final SecurityTokenService securityTokenService =
                    DefaultSecurityTokenServiceFactory
                            .getSecurityTokenService(stsConfig);
            // Password flow: the token is requested with the caller's SSO credentials and a token
            // spec built from 300, the seconds in five minutes.
            final SamlToken samlToken =
                    securityTokenService.acquireToken(ssoAdmin, ssoPassword,
                            createTokenSpec());
            final ClientConfiguration.AuthenticationData authData =
                    new ClientConfiguration.AuthenticationData(samlToken);
            final ClientConfiguration configuration =
                    new ClientConfiguration(authData);

            // Create the admin client
            return adminClientFactory.createAdminClient(configuration);

        } catch (com.vmware.vim.sso.admin.exception.InternalError e) {

            // InternalError is caught before the general SSO exceptions and mapped to a fixed
            // message that points at host, port or tenant.
            throw new SsoAdminClientException(
                    "General SSO failure. Invalid host, port or tenant.", e);
        } catch (SsoException | SsoRuntimeException e) {
            // Other SSO failures keep their own message and are wrapped with the original as the
            // cause.
            throw new SsoAdminClientException(e.getMessage(), e);
        } catch (IOException e) {

            throw new SsoAdminClientException(
                    "Can not retrieve the SSO SSL certificate chain.", e);

        } catch (URISyntaxException e) {
            // A malformed admin URL is reported as an IllegalArgumentException naming the
            // host:port string that was used.
            throw new IllegalArgumentException(String.format(
                    "Invalid SSO host address '%s'", host));
        }
    }

    @Override
    public AdminClient createSSOAdminClient(final String adminSsoTenantName,
            CertificateHandle adminCertificateHandle) {
        // Checked before dereferencing; the handle's certificate and private key are then passed
        // to the key-based overload.
        if (adminCertificateHandle == null) {
            throw new IllegalArgumentException("Admin certificate handle is mandatory");
        }
        return createSSOAdminClient(adminSsoTenantName, adminCertificateHandle.getCertificate(),
                adminCertificateHandle.getPrivateKey());
    }

    @Override
    public AdminClient createSSOAdminClient(final String adminSsoTenantName, final X509Certificate adminCertificate,
            final PrivateKey privateKey) {

        // Same host:port string as in the password flow, also used in this method's error
        // messages.
        String host = hostWithPort();
        try {
            // 1. Discover trusted certificates
            // 1.1 Construct urls and client configurations
            final URI adminUri =
                    WebssoUrlConstants.buildAdminSsoURL(host, adminSsoTenantName)
                            .toURI();

            // 1.2 Resolve the certificate chain
            final SslCertificateResolver sslCertificateResolver =
                    new SslCertificateResolver(adminUri.getHost(),
                            adminUri.getPort());
            sslCertificateResolver.connect(true);
            final List<X509Certificate> sslChainList =
                    sslCertificateResolver.getCertificateChain();
            final URL stsUrl =
                    WebssoUrlConstants.buildStsURL(host, adminSsoTenantName);

            // Create admin client config and factory
            final VmomiClientConfiguration.SslConfiguration sslConfiguration =
                    new VmomiClientConfiguration.SslConfiguration(
                            new SslThumbprintVerifier(sslChainList));

            final VmomiClientConfiguration clientConfiguration =
                    new VmomiClientConfiguration.Builder(adminUri,
                            VmomiClientConfiguration.Version.Version2)
                            .setSslConfiguration(sslConfiguration)
                            .createConfig();

            final AdminClientFactory adminClientFactory =
                    VmomiClientFactory.createAdminClientFactory(
                            clientConfiguration);

            final AdminClient tempClient =
                    adminClientFactory.createAdminClient();
            // This overload takes the server's trusted certificates rather than the issuers'
            // certificates as the token service's trust set.
            final Set<X509Certificate> immutableTrustedCerts =
                    tempClient.getServerConfigurator()
                            .getTrustedCertificates();

            // 2. Create SAML token
            // 2.1 Request token
            final X509Certificate[] chain =
                    sslChainList.toArray(new X509Certificate[sslChainList
                            .size()]);

            SecurityTokenServiceConfig.ConnectionConfig connectionConfig =
                    new SecurityTokenServiceConfig.ConnectionConfig(stsUrl,
                            chain, null);

            // HOK config
            SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig =
                    new SecurityTokenServiceConfig.HolderOfKeyConfig(
                            privateKey, adminCertificate, null);

            final SecurityTokenServiceConfig stsConfig =
                    new SecurityTokenServiceConfig(
                            connectionConfig,
                            immutableTrustedCerts
                                    .toArray(new X509Certificate[immutableTrustedCerts.size()]),
                            Executors.newSingleThreadExecutor(), hokConfig);

            // Get SAML token from SSO endpoint.
            final SecurityTokenService securityTokenService =
                    DefaultSecurityTokenServiceFactory
                            .getSecurityTokenService(stsConfig);
            // The token spec is the same 300-second spec as in the password flow.
            final SamlToken samlToken =
                    securityTokenService
                            .acquireTokenByCertificate(createTokenSpec());

            // Unlike the password flow, the authentication data carries the private key alongside
            // the token.
            final ClientConfiguration.AuthenticationData authData =
                    new ClientConfiguration.AuthenticationData(samlToken,
                            privateKey);
            final ClientConfiguration configuration =
                    new ClientConfiguration(authData);

            // Create the admin client
            return adminClientFactory.createAdminClient(configuration);

        } catch (SsoException e) {
            // Only SsoException is mapped here, and the message names the host:port that was used.
            throw new SsoAdminClientException(String.format(
                    "Can not create SSO AdminClient.SSO host :'%s'", host), e);
        } catch (IOException e) {
            throw new SsoAdminClientException(
                    "Can not retrieve the SSO SSL certificate chain.", e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(String.format(
                    "Invalid SSO host address '%s'", host));
        }
    }

    /**
     * Formats the host address together with the configured STS port.
     *
     * @return the host address in the form host:port
     */
    private String hostWithPort() {
        // For example, host "sso-host" with the default port gives "sso-host:443".
        return this.hostAddress + ":" + this.stsPort;
    }

    /**
     * The spec is built from 300 seconds, five minutes converted by TimeUnit.
     */
    private static TokenSpec createTokenSpec() {
        return new TokenSpec.Builder(TimeUnit.MINUTES.toSeconds(5))
                .createTokenSpec();
    }

    /**
     * Accepts only server certificates whose SHA-1 thumbprint matches one of
     * the given certificates.
     */
    private static class SslThumbprintVerifier implements ThumbprintVerifier {
        /**
         * Filled once in the constructor and only read afterwards; lookups are a linear contains
         * over the list.
         */
        private final List<String> trustedThumbprints =
                new ArrayList<String>();

        public SslThumbprintVerifier(List<X509Certificate> trustedCerts) {
            // One SHA-1 thumbprint per certificate in the chain; an empty chain leaves the list
            // empty, so every later verify returns MISMATCH.
            for (X509Certificate certificate : trustedCerts) {
                trustedThumbprints.add(CertificateUtil
                        .computeCertificateThumbprint(certificate,
                                CertificateUtil.ThumbprintAlgorithm.SHA_1));
            }
        }

        @Override
        public Result verify(String thumbprint) {
            // A null thumbprint is a MISMATCH; otherwise the match is exact string equality, so
            // the caller's thumbprint must have the same text form that CertificateUtil produces.
            return (thumbprint != null && trustedThumbprints
                    .contains(thumbprint)) ? Result.MATCH
                    : Result.MISMATCH;
        }

        @Override
        public void onSuccess(X509Certificate[] chain,
                String thumbprint,
                Result verifyResult,
                boolean trustedCert,
                boolean processingCert) throws SSLException {
            if (!StringUtils.hasText(thumbprint)) {
                return;
            }
            // we don't need to track the certificates as we already keep the
            // thumbprints which is enough
        }
    }

    @Override
    public void close(AdminClient adminClient) {
        // A null client is ignored, and any exception from dispose is logged at warn level and
        // swallowed, so close never throws.
        if (null != adminClient) {
            try {
                adminClient.dispose();
            } catch (Exception e) {
                log.warn("Error closing adminClient.", e);
            }
        }
    }

}
