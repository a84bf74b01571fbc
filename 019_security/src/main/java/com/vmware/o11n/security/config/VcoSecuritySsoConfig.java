/*
 * Spring configuration, active only under the sso profile, that wires SAML authentication against
 * an SSO security token service. The STS settings and two qualified certificate handles feed an
 * IdP metadata retriever and manager, which back both the SAML token service and the token
 * extractor. The token service, plus an endpoint built from the STS URI, forms the token service
 * adaptor used by the authentication and validation providers. The configuration also registers
 * XML converters per user token class and a delegate user token manager. Calls between bean
 * methods return Spring's managed singletons, so shared pieces such as the metadata manager are
 * built only once.
 */
package com.vmware.o11n.security.config;

import ch.dunes.util.UserToken;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.identity.websso.client.IDPConfiguration;
import com.vmware.identity.websso.client.MetadataSettings;
import com.vmware.identity.websso.client.MetadataSettingsImpl;
import com.vmware.o11n.security.ISsoTokenServiceAdaptor;
import com.vmware.o11n.security.auth.AuthenticationProviderConfiguration;
import com.vmware.o11n.security.auth.IDelegateUserTokenManager;
import com.vmware.o11n.security.auth.ldap.VcoUserAuthenticationToken;
import com.vmware.o11n.security.auth.sso.DelegationChainVerifier;
import com.vmware.o11n.security.auth.sso.SamlAuthenticationProvider;
import com.vmware.o11n.security.auth.sso.SamlDelegateUserTokenManager;
import com.vmware.o11n.security.auth.sso.SamlTokenValidationProvider;
import com.vmware.o11n.security.auth.sso.SamlTokenWrapper;
import com.vmware.o11n.security.services.ISsoRuntimeService;
import com.vmware.o11n.security.services.SsoRuntimeService;
import com.vmware.o11n.security.services.TenantResolver;
import com.vmware.o11n.security.sso.SSOCache;
import com.vmware.o11n.security.sso.SSOSettings;
import com.vmware.o11n.security.sso.SsoTokenServiceAdaptor;
import com.vmware.o11n.security.support.SamlTokenXmlConverter;
import com.vmware.o11n.security.support.TokenXmlConvertionManager;
import com.vmware.o11n.security.support.UsernamePasswordTokenXmlConverter;
import com.vmware.o11n.security.support.XmlTokenConverter;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vcac.authentication.http.idp.AbstractIdpMetadataSettingRetriever;
import com.vmware.vcac.authentication.http.idp.IdPMetadataSettingManager;
import com.vmware.vcac.authentication.http.idp.IdpMetadataSettingRetriever;
import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.service.config.ConfigurationData;
import com.vmware.vim.sso.PrincipalId;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.AuthenticationProvider;

@Configuration
@Profile("sso")
public class VcoSecuritySsoConfig {

    /**
     * Optional: when no verifier bean exists, the field stays null and that null is passed to the
     * authentication provider.
     */
    @Autowired(required = false)
    private DelegationChainVerifier delegationChainVerifier;

    @Bean
    public ISsoRuntimeService ssoRuntimeService(SSOCache ssoCache, SSOSettings ssoSettings) {
        return new SsoRuntimeService(ssoCache, ssoSettings);
    }

    @Bean
    public AuthenticationProvider authenticationProvider(SSOCache ssoCache,
                                                         SSOSettings ssoSettings,
                                                         @Qualifier("solutionUserCertificateHandle") CertificateHandle solutionUserCertificateHandle,
                                                         @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle,
                                                         SamlTokenExtractor tokenExtractor,
                                                         TenantResolver tenantResolver) throws URISyntaxException {
        // Administrators are identified by the group and domain configured in the SSO settings,
        // packed into a PrincipalId; the adaptor call returns the same singleton that the
        // validation provider receives.
        SamlAuthenticationProvider provider = new SamlAuthenticationProvider(
                tokenServiceAdaptor(ssoSettings, ssoCache, solutionUserCertificateHandle, ssoCertificateHandle),
                new PrincipalId(ssoSettings.getVCOAdministratorGroup(), ssoSettings.getVCOAdministratorDomain()),
                delegationChainVerifier, tenantResolver, tokenExtractor);
        return provider;
    }

    /**
     * The adaptor and extractor arrive here as injected beans rather than through direct bean
     * method calls, alongside the cache and tenant resolver the manager needs.
     */
    @Bean
    public IDelegateUserTokenManager delegateUserTokenManager(SSOCache ssoCache,
                                                              TenantResolver tenantResolver,
                                                              ISsoTokenServiceAdaptor tokenService,
                                                              SamlTokenExtractor samlTokenExtractor) {
        return new SamlDelegateUserTokenManager(ssoCache, tenantResolver, tokenService, samlTokenExtractor);
    }

    @Bean
    public SsoTokenServiceAdaptor tokenServiceAdaptor(SSOSettings ssoSettings,
                                                      SSOCache ssoCache,
                                                      @Qualifier("solutionUserCertificateHandle") CertificateHandle solutionUserCertificateHandle,
                                                      @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws URISyntaxException {
        URI ssoURI = null;
        // A malformed STS URI is rethrown unchecked, so bean creation fails here instead of
        // building an adaptor without an endpoint.
        try {
            ssoURI = ssoSettings.getSTSURI();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        // get the port or default to 7444
        int port = ssoURI.getPort();
        if (port <= 0) {
            port = 7444;
        }

        // map this to SSO endpoint
        SamlTokenService.SsoEndpoint ssoEndPoint = new SamlTokenService.SsoEndpoint(ssoURI.getHost(), port, ssoCertificateHandle.getCertificate());

        return new SsoTokenServiceAdaptor(ssoCache, samlTokenService(ssoSettings, solutionUserCertificateHandle, ssoCertificateHandle), ssoEndPoint);
    }

    @Bean
    public SamlTokenService samlTokenService(SSOSettings ssoSettings,
                                             @Qualifier("solutionUserCertificateHandle") CertificateHandle solutionUserCertificateHandle,
                                             @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws URISyntaxException {
        // Shares the metadata manager with the token extractor; the token lifetime is given in
        // days from the settings, and the configuration data carries the solution user certificate
        // handle.
        SamlTokenService service = new SamlTokenService(metadataSettingManager(ssoSettings, ssoCertificateHandle));
        service.setSolutionUserCertificateHandle(solutionUserCertificateHandle);
        service.setTokenLifetime(ssoSettings.getTokenLifeTimeInDays());
        service.setConfigurationData(configurationData(solutionUserCertificateHandle));
        return service;
    }

    @Bean
    public TokenXmlConvertionManager tokenXmlConvertionManager(SSOCache ssoCache, TenantResolver tenantResolver, SSOSettings ssoSettings,
                                                               @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws Exception {
        TokenXmlConvertionManager tokenXmlConvertionManager = new TokenXmlConvertionManager();
        // Converters are keyed by user token class. Both username/password token classes share the
        // username/password converter, while SAML wrappers get the SAML converter, which needs the
        // tenant resolver and the token extractor.
        Map<Class<? extends IUserToken>, XmlTokenConverter> converters = new HashMap<Class<? extends IUserToken>, XmlTokenConverter>();
        converters.put(VcoUserAuthenticationToken.class, new UsernamePasswordTokenXmlConverter());
        converters.put(UserToken.class, new UsernamePasswordTokenXmlConverter());
        converters.put(SamlTokenWrapper.class, new SamlTokenXmlConverter(tenantResolver, samlTokenExtractor(ssoSettings, ssoCertificateHandle)));

        tokenXmlConvertionManager.setConverters(converters);
        return tokenXmlConvertionManager;
    }

    @Bean
    public SamlTokenValidationProvider validationProvider(SSOCache ssoCache, SSOSettings ssoSettings,
                                                          @Qualifier("solutionUserCertificateHandle") CertificateHandle solutionUserCertificateHandle,
                                                          @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws URISyntaxException {
        // Receives the same adaptor singleton as the authentication provider.
        return new SamlTokenValidationProvider(tokenServiceAdaptor(ssoSettings, ssoCache, solutionUserCertificateHandle, ssoCertificateHandle));
    }

    @Bean
    public AuthenticationProviderConfiguration authenticationProviderConfiguration(SSOSettings ssoSettings) {
        // Registers the provider under the name sso, with the STS URL taken from the settings.
        return new AuthenticationProviderConfiguration("sso", ssoSettings.getSTSURL());
    }

    @Bean
    public SamlTokenExtractor samlTokenExtractor(SSOSettings ssoSettings,
                                                           @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws Exception {
        return new SamlTokenExtractor(metadataSettingManager(ssoSettings, ssoCertificateHandle));
    }

    @Bean
    public IdPMetadataSettingManager metadataSettingManager(SSOSettings ssoSettings,
                                                            @Qualifier("ssoSslCertificateHandle") CertificateHandle ssoCertificateHandle) throws URISyntaxException {
        // Pairs the in-memory metadata settings with the per-tenant retriever; both
        // samlTokenService and samlTokenExtractor call this method and get the same managed
        // instance.
        return new IdPMetadataSettingManager(metadataSettings(), metadataSettingRetriever(ssoSettings, ssoCertificateHandle));
    }

    @Bean
    public ConfigurationData configurationData(@Qualifier("solutionUserCertificateHandle") final CertificateHandle solutionUserCertificateHandle) {
        // An anonymous subclass over empty Properties whose getSolutionUserCertificateHanlde
        // returns the handle captured from the bean parameter.
        ConfigurationData configurationData = new ConfigurationData(new Properties()) {
            public CertificateHandle getSolutionUserCertificateHanlde() {
                return solutionUserCertificateHandle;
            }
        };
        return configurationData;
    }

    @Bean
    public IdpMetadataSettingRetriever metadataSettingRetriever(final SSOSettings ssoSettings,
                                                                @Qualifier("ssoSslCertificateHandle") final CertificateHandle ssoCertificateHandle) throws URISyntaxException {
        // The STS URI is resolved once, when the bean is created, and captured for all lookups; a
        // malformed URI fails bean creation with URISyntaxException.
        final URI uri = ssoSettings.getSTSURI();
        return new AbstractIdpMetadataSettingRetriever() {
            @Override
            public IDPConfiguration getIdPConfiguration(String tenant) {
                // Each lookup builds the IdP configuration for the requested tenant from the fixed
                // STS URI and a certificate fetched from the handle at call time, so the
                // certificate is read on every call rather than cached here.
                return doGetIdPConfiguration(tenant, uri, ssoCertificateHandle.getCertificate());
            }
        };
    }

    @Bean
    public MetadataSettings metadataSettings() {
        return new MetadataSettingsImpl();
    }
}
