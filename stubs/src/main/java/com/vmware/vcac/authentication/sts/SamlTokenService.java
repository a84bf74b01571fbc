// Stand-in for the automation platform's STS client service (solution, act-as, delegate and renew); the STS answering is the in-process sign-on stand-in.
package com.vmware.vcac.authentication.sts;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.vcac.authentication.http.idp.IdPMetadataSettingManager;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.support.WebssoUrlConstants;
import com.vmware.vcac.platform.service.config.ConfigurationData;
import com.vmware.vim.sso.client.DefaultSecurityTokenServiceFactory;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SecurityTokenService;
import com.vmware.vim.sso.client.SecurityTokenServiceConfig;
import com.vmware.vim.sso.client.TokenSpec;
import com.vmware.vim.sso.client.exception.SsoException;

/**
 * Token operations against the STS of an SSO endpoint, as the solution user (holder of key). The
 * tenant's IdP signing certificate comes from the metadata manager. STS failures are raised as
 * {@link AuthenticationFailedException} (bad credentials) or {@link STSAdapterException}.
 */
public class SamlTokenService {

    private static final Logger logger = LoggerFactory.getLogger(SamlTokenService.class);
    private static final long BEARER_LIFETIME_SECONDS = TimeUnit.MINUTES.toSeconds(5);

    private final IdPMetadataSettingManager metadataSettingManager;
    private CertificateHandle solutionUserCertificateHandle;
    private ConfigurationData configurationData;
    private long tokenLifetimeDays = 90;

    public SamlTokenService(IdPMetadataSettingManager metadataSettingManager) {
        this.metadataSettingManager = metadataSettingManager;
    }

    public void setSolutionUserCertificateHandle(CertificateHandle solutionUserCertificateHandle) {
        this.solutionUserCertificateHandle = solutionUserCertificateHandle;
    }

    public void setConfigurationData(ConfigurationData configurationData) {
        this.configurationData = configurationData;
    }

    /** Lifetime of the holder-of-key tokens asked for, in days. */
    public void setTokenLifetime(long tokenLifetimeDays) {
        this.tokenLifetimeDays = tokenLifetimeDays;
    }

    public SamlToken acquireSolutionToken(String tenant, SsoEndpoint endpoint) {
        try {
            return hokService(tenant, endpoint).acquireTokenByCertificate(hokSpec());
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
    }

    /** A holder-of-key token for the user, acting as the solution. */
    public SamlToken acquireActAsToken(String tenant, String user, String password, SsoEndpoint endpoint) {
        SamlToken bearer;
        try {
            TokenSpec spec = new TokenSpec.Builder(BEARER_LIFETIME_SECONDS)
                    .delegationSpec(new TokenSpec.DelegationSpec(true)).createTokenSpec();
            bearer = service(tenant, endpoint, null).acquireToken(user, password, spec);
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
        return acquireActAsToken(bearer, tenant, endpoint);
    }

    /** A holder-of-key token for the subject of the given token, acting as the solution. */
    public SamlToken acquireActAsToken(SamlToken token, String tenant, SsoEndpoint endpoint) {
        try {
            TokenSpec actAsSpec = new TokenSpec.Builder(lifetimeSeconds()).renewable(true)
                    .delegationSpec(new TokenSpec.DelegationSpec(token, true)).createTokenSpec();
            return hokService(tenant, endpoint).acquireTokenByCertificate(actAsSpec);
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
    }

    public SamlToken acquireDelegateToken(SamlToken token, TokenSpec tokenSpec, String tenant, SsoEndpoint endpoint) {
        try {
            return hokService(tenant, endpoint).acquireTokenByToken(token, tokenSpec);
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
    }

    public SamlToken renewHoKToken(SamlToken token, String tenant, SsoEndpoint endpoint) {
        try {
            return hokService(tenant, endpoint).renewToken(token, lifetimeSeconds());
        } catch (com.vmware.vim.sso.client.exception.AuthenticationFailedException e) {
            throw new AuthenticationFailedException(e);
        } catch (SsoException e) {
            throw new STSAdapterException(e);
        }
    }

    private long lifetimeSeconds() {
        return SsoUtils.computeTokenLifetime(TimeUnit.DAYS.toSeconds(tokenLifetimeDays));
    }

    private TokenSpec hokSpec() {
        return new TokenSpec.Builder(lifetimeSeconds()).renewable(true)
                .delegationSpec(new TokenSpec.DelegationSpec(true)).createTokenSpec();
    }

    private CertificateHandle solutionHandle() {
        if (solutionUserCertificateHandle != null) {
            return solutionUserCertificateHandle;
        }
        CertificateHandle handle = configurationData == null ? null : configurationData.getSolutionUserCertificateHanlde();
        if (handle == null) {
            throw new IllegalStateException("No solution user certificate configured");
        }
        return handle;
    }

    private SecurityTokenService hokService(String tenant, SsoEndpoint endpoint) {
        CertificateHandle handle = solutionHandle();
        return service(tenant, endpoint, new SecurityTokenServiceConfig.HolderOfKeyConfig(handle.getPrivateKey(),
                handle.getCertificate(), null));
    }

    private SecurityTokenService service(String tenant, SsoEndpoint endpoint,
            SecurityTokenServiceConfig.HolderOfKeyConfig hokConfig) {
        URL stsUrl = WebssoUrlConstants.buildStsURL(endpoint.getHost() + ":" + endpoint.getPort(), tenant);
        X509Certificate[] trusted = endpoint.getSslCertificate() == null ? new X509Certificate[0]
                : new X509Certificate[] { endpoint.getSslCertificate() };
        SecurityTokenServiceConfig.ConnectionConfig connection =
                new SecurityTokenServiceConfig.ConnectionConfig(stsUrl, trusted, null);
        IDPConfiguration idp = metadataSettingManager.getIdPConfiguration(tenant);
        X509Certificate[] signing = idp == null || idp.getSigningCertificate() == null ? new X509Certificate[0]
                : new X509Certificate[] { idp.getSigningCertificate() };
        logger.debug("STS client for tenant {} at {}", tenant, stsUrl);
        return DefaultSecurityTokenServiceFactory.getSecurityTokenService(
                new SecurityTokenServiceConfig(connection, signing, null, hokConfig));
    }

    /**
     * Host, port and SSL certificate of an SSO server.
     */
    public static class SsoEndpoint {
        private final String host;
        private final int port;
        private final X509Certificate sslCertificate;

        public SsoEndpoint(String host, int port, X509Certificate sslCertificate) {
            this.host = host;
            this.port = port;
            this.sslCertificate = sslCertificate;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public X509Certificate getSslCertificate() {
            return sslCertificate;
        }
    }
}
