/*
 * Authenticates requests that carry a token string. It asks the membership provider for the
 * principal's security context and converts it into a RequestSecurityContext plus mapped
 * authorities. The result is a SamlAuthorizedToken holding the SAML token decoded from that
 * response. When a SamlAuthorizedToken cache is set, results are keyed by the token string and
 * reused while their SAML credentials stay valid, and the task executor refreshes them in the
 * background when the entry reports it is due. afterPropertiesSet requires a token extractor and a
 * groups provider that is a CafeMembershipProvider.
 */
package com.vmware.vcac.authentication.http.spring.token;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.context.PersonDetail;
import com.vmware.vcac.authentication.context.Principal;
import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.Subtenant;
import com.vmware.vcac.authentication.context.Tenant;
import com.vmware.vcac.authentication.http.SamlTokenExtractor;
import com.vmware.vcac.authentication.http.context.CafeGroupsProvider;
import com.vmware.vcac.authentication.http.context.CafeMembershipProvider;
import com.vmware.vcac.authentication.http.context.ContextConvertUtils;
import com.vmware.vcac.authentication.http.context.HasPersonDetails;
import com.vmware.vcac.authentication.http.context.PrincipalSecurityContext;
import com.vmware.vcac.authentication.http.spring.BaseSamlAuthenticationProvider;
import com.vmware.vcac.authentication.http.spring.SamlAuthorizedToken;
import com.vmware.vcac.authentication.saml.support.SsoUtils;
import com.vmware.vcac.platform.rest.data.PrincipalId;
import com.vmware.vcac.platform.rest.data.tenant.MembershipContext;
import com.vmware.vcac.platform.security.scope.SoftExpirableCache;
import com.vmware.vcac.platform.util.IOUtil;
import com.vmware.vim.sso.client.SamlToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.SchedulingTaskExecutor;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.util.Assert;
import org.springframework.web.client.HttpClientErrorException;

public class TokenAuthenticationProvider extends BaseSamlAuthenticationProvider implements AuthenticationProvider, InitializingBean {

	private SamlTokenExtractor samlTokenExtractor;
	private SoftExpirableCache<SamlAuthorizedToken> samlAuthorizedTokenCache;
    /**
     * This field is separate from the base class field: the overriding setter stores the executor
     * only here, so the inherited getTaskExecutor returns null while this copy drives background
     * refresh.
     */
    private SchedulingTaskExecutor taskExecutor;

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		if (!(authentication instanceof TokenPreAuthenticatedAuthentication)
				&& !(authentication instanceof SamlAuthorizedToken)) {
			throw new AuthenticationServiceException(
					"Wrong authentication type! It should be of type TokenPreAuthenticatedAuthentication.");
		}
		if (authentication instanceof SamlAuthorizedToken && authentication.isAuthenticated()) {
			return authentication;
		}
		// Without a cache, every call queries the membership provider.
		if( samlAuthorizedTokenCache == null ) {
			return buildAuthentication(authentication);
		} else { 
			// The raw token string is the cache key, so the same token always maps to the same
			// entry.
			String token = (String) authentication.getCredentials();
			
			SamlAuthorizedToken samlAuthorizedToken = null;
			SoftExpirableCache.ExpirableValueWrapper<SamlAuthorizedToken> expirableValueWrapper = samlAuthorizedTokenCache.get(token);
			// This is a hit only when the wrapper exists, still holds a value and that value's
			// SAML credentials pass SsoUtils.isValid; any other case rebuilds synchronously.
			if (expirableValueWrapper != null && (samlAuthorizedToken = expirableValueWrapper.get()) != null && SsoUtils.isValid(samlAuthorizedToken.getCredentials())) {
				// Cached value is still valid; refresh it in the background when due
				if (taskExecutor != null && expirableValueWrapper.updateLastRefreshedTimeIfForRefresh()) {
					logger.trace("Starting authorization context background renewal.");
					// The cached token is returned to this caller right away; the refresher
					// replaces the entry later, and only when the wrapper signals a refresh is
					// due.
					SamlAuthorizedTokenContextRefresher refresher = new SamlAuthorizedTokenContextRefresher(authentication, this);
					taskExecutor.submit(refresher);
				}					
			} else {
				// buildAuthentication may return null, which is stored and returned as is; the
				// next lookup then sees a null value and rebuilds.
				samlAuthorizedToken = buildAuthentication(authentication);
				samlAuthorizedTokenCache.put(token, samlAuthorizedToken);
			}
			return samlAuthorizedToken;
		}
	}

	private SamlAuthorizedToken buildAuthentication(Authentication authentication) {
		String token = (String) authentication.getCredentials();
		
		PrincipalSecurityContext principalSecurityContext;
		try {
			// getMembershipProvider casts the groups provider, relying on the instanceof check in
			// afterPropertiesSet.
			principalSecurityContext = getMembershipProvider().findPrincipalSecurityContext(token);
		} catch (HttpClientErrorException e){
			// A 404 is reported as CredentialsExpiredException and logged only at debug level; any
			// other client error is logged as an error and wrapped in
			// AuthenticationServiceException, and non-client exceptions propagate unchanged.
			if (HttpStatus.NOT_FOUND.equals(e.getStatusCode()))
			{
			    logger.debug("Authentication not valid: {}", e.getResponseBodyAsString());
			    throw new CredentialsExpiredException("Authentication not valid.", e);
			}
			logger.error("Authentication not valid.", e);
			throw new AuthenticationServiceException("Authentication not valid", e);
		}
		
		// Without a security context, a membership context or a current user principal, no token
		// is built and the method returns null.
		if (null != principalSecurityContext)
		{
			MembershipContext membershipContext = principalSecurityContext.getMembershipContext();
			PrincipalId currentUserPrincipal;
			if (null != membershipContext && (currentUserPrincipal = membershipContext.getCurrentUserPrincipal()) != null)
			{
				RequestSecurityContext securityContext = buildSecurityContext(authentication, principalSecurityContext, membershipContext, currentUserPrincipal);
				
				Collection<? extends GrantedAuthority> authorities = mapAuthorities(securityContext);
				
				SamlToken hokToken = extractHoKToken(principalSecurityContext);
				
				return new SamlAuthorizedToken(hokToken, securityContext, authorities);
			}
		}
		
		return null;
	}

	private SamlToken extractHoKToken(PrincipalSecurityContext principalSecurityContext)
	{
		String gzipSamlToken = principalSecurityContext.getSamlToken();
		// The SAML token arrives as an encoded, gzipped string; decodeAndUnGzip restores the XML,
		// which the extractor parses for the membership context's tenant.
		String tokenXml = IOUtil.decodeAndUnGzip(gzipSamlToken);
		
		return samlTokenExtractor.extractSamlToken(tokenXml, principalSecurityContext.getMembershipContext().getTenant());
	}

	private RequestSecurityContext buildSecurityContext(Authentication authentication,
			PrincipalSecurityContext principalSecurityContext, MembershipContext membershipContext, PrincipalId currentUserPrincipal)
	{
		// The membership data uses platform REST principal types; ContextConvertUtils converts
		// them to SSO types, and toPrincipal and toPrincipals then turn those into context
		// Principals.
		Collection<Subtenant> subtenants = ContextConvertUtils.toContextSubtenants(membershipContext.getSubtenants());
		com.vmware.vim.sso.PrincipalId user = ContextConvertUtils.toSsoPrincipalId(currentUserPrincipal);
		Collection<com.vmware.vim.sso.PrincipalId> principals = ContextConvertUtils.toSsoPrincipalIds(membershipContext.getPrincipals());
		
		AuthoritiesContext authorizationContext = principalSecurityContext.getAuthoritiesContext();
		RequestSecurityContext securityContext = new RequestSecurityContext(new Tenant(membershipContext.getTenant()), toPrincipal(user), authorizationContext, false);
		securityContext.setGroups( toPrincipals(principals));
		securityContext.setSubtenants(subtenants);
		// Person details are set only when the incoming authentication implements
		// HasPersonDetails; otherwise null is stored.
		securityContext.setPersonDetail(createPersonDetail(authentication));
		return securityContext;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return TokenPreAuthenticatedAuthentication.class.isAssignableFrom(authentication)
				|| super.supports(authentication);
	}

	private List<Principal> toPrincipals(Collection<com.vmware.vim.sso.PrincipalId> principalIds) {
		List<Principal> principals = new ArrayList<>(principalIds.size());
		for(com.vmware.vim.sso.PrincipalId principalId : principalIds) {
			principals.add(toPrincipal(principalId));
		}
		return principals;
	}

	private Principal toPrincipal(com.vmware.vim.sso.PrincipalId principalId) {
		return new Principal(principalId.getName(), principalId.getDomain());
	}

	private PersonDetail createPersonDetail(Authentication authentication) {
		if( authentication instanceof HasPersonDetails) {
			return ((HasPersonDetails)authentication).getPersonDetails();
		}
		return null;
	}

	private CafeMembershipProvider getMembershipProvider() {
		return (CafeMembershipProvider)getGroupsProvider();
	}
	
	public void setSamlTokenExtractor(SamlTokenExtractor samlTokenExtractor)
	{
	    this.samlTokenExtractor = samlTokenExtractor;
	}

	public void setSamlAuthorizedTokenCache(SoftExpirableCache<SamlAuthorizedToken> samlAuthorizedTokenCache) {
		this.samlAuthorizedTokenCache = samlAuthorizedTokenCache;
	}
	
	@Override
	public void setTaskExecutor(SchedulingTaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}	
	
	@Override
	public void afterPropertiesSet() throws Exception
	{
	    // A missing extractor is rejected before any defaults are applied.
	    Assert.notNull(samlTokenExtractor, "SamlTokenExtractor must not be null");
	    super.afterPropertiesSet();
	    
	    CafeGroupsProvider provider = getGroupsProvider();

	    // super.afterPropertiesSet has already replaced an unset provider with NullGroupsProvider,
	    // which fails this test, so omitting the membership provider is rejected here.
	    if (null != provider && provider instanceof CafeMembershipProvider)
		{
		    return;
		}
	    throw new IllegalArgumentException("CafeMembershipProvider is mandatory");
	}

	/**
	 * Background task that rebuilds one token's cache entry off the request thread, using the
	 * provider's private cache and buildAuthentication.
	 */
	private static class SamlAuthorizedTokenContextRefresher implements Runnable {
		protected static final Logger logger = LoggerFactory.getLogger(SamlAuthorizedTokenContextRefresher.class);
		
		private final String token;
		private final Authentication authentication;
		private final TokenAuthenticationProvider creator;

		private SamlAuthorizedTokenContextRefresher(Authentication authentication, TokenAuthenticationProvider creator) {
			// The token is read once at construction and is the key the rebuilt entry is stored
			// under.
			this.token = (String) authentication.getCredentials();
			this.authentication = authentication;
			this.creator = creator;
		}

		@Override
		public void run() {
			logger.trace("Authorization context check for expired entities and cleanup triggered.");
			// Each refresh first purges expired entries across the whole cache; if
			// buildAuthentication then throws, the put is skipped and the old entry stays.
			creator.samlAuthorizedTokenCache.cleanUpExpired();
			SamlAuthorizedToken samlAuthorizedToken = creator.buildAuthentication(authentication);
			creator.samlAuthorizedTokenCache.put(token, samlAuthorizedToken);
			logger.trace("Authorization context background renewal completed. The cache value is renewed.");
		}
	}	
}
