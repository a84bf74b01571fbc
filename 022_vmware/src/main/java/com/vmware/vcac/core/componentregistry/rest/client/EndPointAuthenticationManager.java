package com.vmware.vcac.core.componentregistry.rest.client;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.RequestSecurityContextProvider;
import com.vmware.vcac.authentication.context.Tenant;
import com.vmware.vcac.authentication.http.tenancy.SystemDefaultTenantProvider;
import com.vmware.vcac.authentication.http.tenancy.TenancyContext;
import com.vmware.vcac.authentication.http.tenancy.TenancyContextHolder;
import com.vmware.vcac.authentication.sso.client.BaseSsoAuthentication;
import com.vmware.vcac.authentication.sso.client.SsoAuthentication;
import com.vmware.vcac.authentication.sts.SamlTokenService;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.authentication.Authentication;
import com.vmware.vcac.platform.security.CertificateHandle;
import com.vmware.vcac.platform.security.scope.SamlTokenHolder;
import com.vmware.vcac.platform.security.scope.ScopeAwareTokenManager;
import com.vmware.vcac.platform.security.scope.ThreadLocalScopeHolder;
import com.vmware.vcac.platform.service.config.ConfigurationData;
import com.vmware.vcac.platform.util.StringUtil;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.TokenSpec;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Provides SSO {@link Authentication} instances for calling registered endpoints.
 *
 */
public class EndPointAuthenticationManager implements ApplicationContextAware {
    
    private static final Logger logger = LoggerFactory
            .getLogger(EndPointAuthenticationManager.class);
    
    private static final String TOKEN_MGR_BEAN_NAME = "scopeAwareTokenManager";
    /**
     * Milliseconds, to compare against Date.getTime() and System.currentTimeMillis() in isExpired.
     */
    private static final long ONE_MINUTE = 60 * 1000; // 1 min
    /**
     * Seconds, as passed to TokenSpec.Builder: 90 * 86400 = 7,776,000.
     */
    private final long tokenLifeTime = TimeUnit.DAYS.toSeconds(90); //90 days ;
    private ApplicationContext applicationContext;

    private final RestClientEndPointFactory componentRegistryClientFactory;
    private final SystemDefaultTenantProvider systemTenantProvider;
    private CertificateHandle solutionUserCertificateHandle;
    private ConfigurationData configurationData;
    private RequestSecurityContextProvider<SamlToken> securityContextProvider;
    private final SamlTokenService samlTokenService;

    private ScopeAwareTokenManager tokenManager = null;
    /**
     * True after the first lookup even when no bean was found, so a missing bean is looked up only
     * once.
     */
    private boolean tokenManagerInit = false;

    /**
     * Constructor
     * @param componentRegistryClientFactory Instance used to discover the SSO endpoint.
     * @param systemTenantProvider
     * @param samlTokenService
     */
    public EndPointAuthenticationManager(RestClientEndPointFactory componentRegistryClientFactory,
            SystemDefaultTenantProvider systemTenantProvider,
            SamlTokenService samlTokenService) {
        this.componentRegistryClientFactory = componentRegistryClientFactory;
        this.systemTenantProvider = systemTenantProvider;
        this.samlTokenService = samlTokenService;
    }

    /**
     * @see #localSolutionAuthentication(String)
     */
    public Authentication localSolutionAuthentication() {
    	return localSolutionAuthentication(null);
    }
    
    /**
     * Get an {@link Authentication} with this service as the
     * authentication subject in the specified tenant (if null given active tenant
     * will be used).
     */
    public Authentication localSolutionAuthentication(String tenantId) {
        // Every public entry point checks this first; a missing or not yet existing certificate
        // handle fails here rather than at token acquisition.
        if (!isConfigured()) {
            throw new RuntimeException("SolutionUserCertificateHandle not initialized.");
        }
        
        Tenant tenant = activeTenant(tenantId);
        // A new solution token is acquired from the SSO endpoint on each call to this method.
        SsoAuthentication authentication = 
                new SsoAuthentication(getServiceSolutionToken(tenant), getSolutionUserCertificateHandle().getPrivateKey());
        return authentication;
    }
    
    /**
     * Get an {@link Authentication} with this service as the authentication subject in the default tenant.
     */
    public Authentication localSolutionAuthenticationInDefaultTenant() {
        if (!isConfigured()) {
            throw new RuntimeException("SolutionUserCertificateHandle not initialized.");
        }

        Tenant tenant = systemTenantProvider.getSystemTenant();
        SsoAuthentication authentication = 
                new SsoAuthentication(getServiceSolutionToken(tenant), getSolutionUserCertificateHandle().getPrivateKey());
        return authentication;
    }
    
    /**
     * Get an {@link Authentication} with this service as the
     * authentication subject in the specified tenant (if null given active tenant
     * will be used)and delegation token for the target service (see {@link ServiceInfo#getOwnerId()}).
     */
    public Authentication localSolutionAuthenticationWithDelegationFor (String tenantId, ServiceInfo serviceInfo) {
        if (!isConfigured()) {
            throw new RuntimeException("SolutionUserCertificateHandle not initialized.");
        }

        Tenant tenant = activeTenant(tenantId);
        // The solution token and the delegate token are acquired on demand, not here.
        return new SolutionSsoAuthentication(tenant, getSolutionUserCertificateHandle().getPrivateKey(),
                createDelegationTokenSpec(serviceInfo.getOwnerId()));
    }
    
    /**
     * Get an {@link Authentication} with this service as the
     * authentication subject in the default tenant and delegation token for the target service (see {@link ServiceInfo#getOwnerId()}).
     */
    public Authentication localSolutionAuthenticationInDefaultTenantWithDelegationFor(ServiceInfo serviceInfo) {
        if (!isConfigured()) {
            throw new RuntimeException("SolutionUserCertificateHandle not initialized.");
        }

        Tenant tenant = systemTenantProvider.getSystemTenant();
        return new SolutionSsoAuthentication(tenant, getSolutionUserCertificateHandle().getPrivateKey(),
                createDelegationTokenSpec(serviceInfo.getOwnerId()));
    }

    /**
     * Get an {@link Authentication} with the subject in the current tenant 
     * from the current scope or security context and the ability to
     * delegate to the specified service (if given). 
     */
    public Authentication propagatingAuthenticationWithDelegationFor(ServiceInfo serviceInfo)
            throws IllegalStateException {
        if (!isConfigured()) {
            throw new RuntimeException("SolutionUserCertificateHandle not initialized.");
        }

        SamlTokenHolder tokenHolder = getSamlTokenHolder();
        // Acquired once here; PropagatingSsoAuthentication renews it later if it expires.
        SamlToken actAsToken = acquireActAsToken(tokenHolder.getTenant(), tokenHolder.getSamlToken());
        return new PropagatingSsoAuthentication(tokenHolder.getTenant(), 
                                                actAsToken, 
                                                getSolutionUserCertificateHandle().getPrivateKey(), 
                                                serviceInfo == null ? null : createDelegationTokenSpec(serviceInfo.getOwnerId()));
    }

    protected SamlTokenHolder getSamlTokenHolder() {
        // Null when the application context has no usable token manager bean; then only the
        // security context is consulted.
        ScopeAwareTokenManager tokenManager = getTokenManager();
        SamlTokenHolder samlTokenHolder = null;
        
        if (tokenManager != null) {
            String scope = ThreadLocalScopeHolder.getScope();
            if (scope != null) {
                samlTokenHolder = tokenManager.loadTokenForScope(scope);
                if (samlTokenHolder != null) {
                    // Got a saved token for the scope - we're good.
                    return samlTokenHolder;
                }
            }
        }
    
        // Alright, resort to relying on a RequestSecurityContext and securityContextProvider
        // Ensure the context provider is not null.
        Assert.notNull(securityContextProvider, "SecurityContextProvider not set, can't propagate cridentials.");
        // Credentials from the request security context are used only when no scope token was
        // found above.
        SamlToken userToken = securityContextProvider.getCredentials();
        
        // Null or expired within the one-minute margin both count as no active context.
        if (!isValidToken(userToken)) {
            throw new IllegalStateException("No active securityContext"); 
        }
        
        // The tenant comes from the request or tenancy context, falling back to the system tenant.
        Tenant tenant = activeTenant(null);
        samlTokenHolder = new SamlTokenHolder(tenant, userToken);
        
        return samlTokenHolder;
    }

    public void setSolutionUserCertificateHandle(CertificateHandle solutionUserCertificateHandle) {
        this.solutionUserCertificateHandle = solutionUserCertificateHandle;
    }
    
    protected CertificateHandle getSolutionUserCertificateHandle() {
        // Retried on each call while the handle is unset, so a certificate created after startup
        // is picked up once it exists.
        if (null == this.solutionUserCertificateHandle && null != this.configurationData) {
            // not set but may be created, try loading it again
            CertificateHandle certificateHandle = this.configurationData.getSolutionUserCertificateHanlde();
            // Assumes configurationData returns a non-null handle; a handle that does not exist
            // yet is not kept, so the next call tries again.
            if (certificateHandle.exists()) {
                this.solutionUserCertificateHandle = certificateHandle;
            }
        }
        
        return this.solutionUserCertificateHandle;
    }
    
    public void setSecurityContextProvider(RequestSecurityContextProvider<SamlToken> securityContextProvider) {
        this.securityContextProvider = securityContextProvider;
    }

    public void setConfigurationData(ConfigurationData configurationData) {
        this.configurationData = configurationData;
    }

    public boolean isConfigured() {
        // Evaluates getSolutionUserCertificateHandle twice, which may trigger two reload attempts.
        return (getSolutionUserCertificateHandle() != null && getSolutionUserCertificateHandle().exists());
    }

    /**
     * Precedence: explicit non-blank id, request security context, tenancy context, then system
     * tenant. Never returns null unless the system tenant is null.
     */
    private Tenant activeTenant(String tenantId) {
        Tenant tenant = null;
        
        if (!StringUtil.isBlank(tenantId)) {
            return new Tenant(tenantId);
        }
        
        if (null != securityContextProvider) {
            RequestSecurityContext currentSecurityContext = securityContextProvider.currentSecurityContext();
            if (null != currentSecurityContext) {
                tenant = currentSecurityContext.getCurrentTenant();
            }
        }

        if (null == tenant) {
            TenancyContext tenancyContext = TenancyContextHolder.currentContext();
            if (null != tenancyContext) {
                tenant = tenancyContext.getTenant();
            }
        }

        if (null == tenant) {
            tenant = systemTenantProvider.getSystemTenant();
        }
        return tenant;
    }
    private TokenSpec createDelegationTokenSpec(String solutionPrincipal) {
        // Renewable token lasting tokenLifeTime seconds and delegable to the given principal.
        return new TokenSpec.Builder(tokenLifeTime)
                            .renewable(true)
                            .delegationSpec(new TokenSpec.DelegationSpec(true, solutionPrincipal))
                            .createTokenSpec();
    }


    private boolean isValidToken(SamlToken token) {
        if (null != token && !isExpired(token)) {
            return true;
        }
        
        return false;
    }


 
    private SamlTokenService.SsoEndpoint getSsoEndPoint() {
        return componentRegistryClientFactory.getSsoEndPointWhenAvailable();
    }

    private SamlToken getServiceSolutionToken(Tenant tenant) {
        return samlTokenService.acquireSolutionToken(tenant.getName(), getSsoEndPoint());
    }

    private SamlToken acquireDelegateToken(Tenant tenant, SamlToken samlToken, TokenSpec tokenSpec) {
        SamlToken delegateToken = samlTokenService.acquireDelegateToken(samlToken, tokenSpec,
                                                   tenant.getName(), 
                                                   getSsoEndPoint());
        
        return delegateToken;
    }
    
    private SamlToken acquireActAsToken(Tenant tenant, SamlToken samlToken) {
        // shortcut, if controller solution and token is holder-of-key for service user
        X509Certificate confirmationCertificate = samlToken.getConfirmationCertificate();
        // If the incoming token is already bound to this service's certificate, it is used as is
        // and no act-as exchange is made.
        if (getSolutionUserCertificateHandle().getCertificate().equals(confirmationCertificate)) {
            return samlToken;
        }
        
        SamlToken actAsToken = samlTokenService.acquireActAsToken(samlToken,
                                                                     tenant.getName(),
                                                                     getSsoEndPoint());
        
        return actAsToken;
    }
    
    private SamlToken renewToken(Tenant tenant, SamlToken samlToken) {
        SamlToken newToken = 
                samlTokenService.renewHoKToken(samlToken, tenant.getName(), getSsoEndPoint());
        
        return newToken;
    }
    /**
     * A token is treated as expired one minute early; for example, one expiring at 12:00:00 is
     * rejected from 11:59:00 on.
     */
    private boolean isExpired(SamlToken samlToken) {
        // (subtract a minute, to cover for possible clock de-synchronization)
        return (samlToken.getExpirationTime().getTime() - ONE_MINUTE) < System.currentTimeMillis();

    }

    /**
     * Base SSO authentication implementation which produces HoK SAML token
     * authentication in a desired manner (e.g. with or without delegation, 
     * with certain expiration time, with partial delegation, etc.).
     */
    private abstract class BaseSolutionSsoAuthentication extends BaseSsoAuthentication {
        private final TokenSpec tokenSpec;
        private SamlToken delegateToken;
        private final Tenant tenant;

        public BaseSolutionSsoAuthentication(Tenant tenant, PrivateKey tokenOwnerKey,
                                                    TokenSpec tokenSpec) {
            super(tokenOwnerKey);
            this.tenant = tenant;
            this.tokenSpec = tokenSpec;
        }
        
        @Override
        public SamlToken getDelegateToken() {
            // if no tokenSpec, return null delegate token
            if (null == tokenSpec) {
                return null;
            }

            SamlToken hokToken = getHoKToken();
            // Assumes any non-null tokenSpec has a delegation spec, which
            // createDelegationTokenSpec always sets.
            String targetDelegate = tokenSpec.getDelegationSpec().getDelegateTo();

            // Check whether the hok token delegate the token to ourselves
            List<SamlToken.TokenDelegate> delegationChain = hokToken.getDelegationChain();
            // If the last link in the HoK token's delegation chain is already the target, no new
            // delegate token is needed.
            if (!delegationChain.isEmpty()) {
                SamlToken.TokenDelegate lastDelegate = delegationChain.get(delegationChain.size() - 1);
                if (targetDelegate.equals(lastDelegate.getSubject().getName())) {
                    return hokToken;
                }
            }

            // if controller solution, i.e. token subject equals desired delegation
            // then return HOK token as delegate
            if (targetDelegate.equals(hokToken.getSubject().getName())) {
                return hokToken;
            }

            // The delegate token is cached per authentication instance and reacquired only once it
            // is null or within a minute of expiry.
            if (!isValidToken(delegateToken)) {
                delegateToken = acquireDelegateToken(getTenant(), getHoKToken(), tokenSpec);
            }

            return delegateToken;
        }

        protected Tenant getTenant() {
            return tenant;
        }
    }
    
    /**
     * SSO authentication with an active (non-expired) HoK token from the current service;
     * authentication is also done with an active HoK delegation token.
     */
    private class SolutionSsoAuthentication extends BaseSolutionSsoAuthentication {

        public SolutionSsoAuthentication(Tenant tenant, PrivateKey tokenOwnerKey,
                                                TokenSpec tokenSpec) {
            super(tenant, tokenOwnerKey, tokenSpec);
        }

        @Override
        public SamlToken getHoKToken() {
            // A fresh solution token is acquired on every call; only the delegate token is cached.
            return getServiceSolutionToken(getTenant());
        }
    }


    /**
     * SSO authentication with a HoK token build based on the provided credentials
     * (e.g. from incoming request); token is renewed when no longer valid.
     */
    private class PropagatingSsoAuthentication extends BaseSolutionSsoAuthentication {
        private SamlToken actAsHoKToken;
        
        public PropagatingSsoAuthentication(Tenant tenant, SamlToken actAsHoKToken,
                                                   PrivateKey tokenOwnerKey, TokenSpec tokenSpec) {
            super(tenant, tokenOwnerKey, tokenSpec);
            this.actAsHoKToken = actAsHoKToken;
        }

        @Override
        public SamlToken getHoKToken() {
            // The token is replaced in place, so later calls reuse the renewed token until it
            // nears expiry again.
            if (!isValidToken(actAsHoKToken)) {
                actAsHoKToken = renewToken(getTenant(), actAsHoKToken);
            }

            return actAsHoKToken;
        }

        @Override
        public SamlToken getDelegateToken() {
            return super.getDelegateToken();
        }
    }
    
    /**
     * The token manager bean can indicate SAML tokens for specific scopes 
     * The scope can be set on relation to a service instance, thread, etc. 
     * It's for use only in conjunction with {@link PropagatingSsoAuthentication} 
     */
    protected ScopeAwareTokenManager getTokenManager() {
        if (tokenManagerInit) {
            return tokenManager;
        }
        
        // Only one attempt is made to obtain the bean out of the application context
        if (applicationContext.containsBean(TOKEN_MGR_BEAN_NAME)) {
            try {
                tokenManager = 
                        applicationContext.getBean(TOKEN_MGR_BEAN_NAME, ScopeAwareTokenManager.class);
            } catch (BeansException beanFetchError) {
                // A bean that exists but cannot be fetched is logged and treated like a missing
                // bean, leaving tokenManager null.
                logger.warn("Unable to load token manager bean with name: " + TOKEN_MGR_BEAN_NAME, 
                        beanFetchError);
            }
        } else {
            logger.info("Token manager bean with name {} not defined in the application context", 
                    TOKEN_MGR_BEAN_NAME);
        }
        
        tokenManagerInit = true;
        return tokenManager;
    }


    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
