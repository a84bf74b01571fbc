/*
 * Authenticates SAML request tokens by building a RequestSecurityContext for the token's subject
 * and tenant. It then maps that context's authorities through the base class and wraps everything
 * in a SamlAuthorizedToken. Tokens that are already authorized and authenticated are passed back
 * unchanged. When no RequestSecurityContextCreator is set, afterPropertiesSet assembles a
 * DefaultRequestSecurityContextCreator from the authorities provider and the inherited groups
 * provider, cache and task executor, so all setters must be called before it.
 */
package com.vmware.vcac.authentication.http.spring;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.http.context.CafeAuthoritiesProvider;
import com.vmware.vcac.authentication.http.context.DefaultRequestSecurityContextCreator;
import com.vmware.vcac.authentication.http.context.RequestSecurityContextCreator;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

import java.util.Collection;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * Authentication provider that authorizes SAML requests.
 */
public class SamlAuthenticationProvider extends BaseSamlAuthenticationProvider implements AuthenticationProvider,
		InitializingBean {

	private RequestSecurityContextCreator securityContextCreator;
	@Autowired(required=false)
	private CafeAuthoritiesProvider authoritiesProvider;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// Accepts exactly the token kinds that supports reports; any other type is treated as a
		// wiring error, not a bad credential, hence AuthenticationServiceException.
		if( !(authentication instanceof SamlRequestAuthenticationToken) && !(authentication instanceof SamlAuthorizedToken) ) {
			throw new AuthenticationServiceException("Wrong authentication type! It should be of type SamlRequestAuthenticationToken.");
		}
		// An authorized token that is not marked authenticated falls through and is rebuilt from
		// its credentials.
		if( authentication instanceof SamlAuthorizedToken && authentication.isAuthenticated() ) {
			return authentication;
		}
		// The casts assume the credentials hold a SamlToken and the authentication implements
		// SamlAuthentication; otherwise a ClassCastException escapes.
		SamlToken samlToken = (SamlToken) authentication.getCredentials();
		String tenant = ((SamlAuthentication) authentication).getTenant();
		
		logger.debug("Going to build security context for '{}'.", samlToken.getSubjectNameId().getValue());
		RequestSecurityContext securityContext = buildSecurityContext(authentication, samlToken, tenant);
		logger.debug("Security context successfully built for '{}'.", samlToken.getSubjectNameId().getValue());
		Collection<? extends GrantedAuthority> authorities = mapAuthorities(securityContext);
		// The default hook returns the token unchanged; subclasses can substitute another token to
		// be stored in the result.
		SamlToken hokToken = adaptTokenIfNeeded(authentication, samlToken, tenant);
		return new SamlAuthorizedToken(hokToken, securityContext, authorities);
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return (SamlRequestAuthenticationToken.class.isAssignableFrom(authentication) 
				|| super.supports(authentication));
	}

	protected SamlToken adaptTokenIfNeeded(Authentication authentication, SamlToken samlToken, String tenant) {
		return samlToken;
	}

	protected RequestSecurityContext buildSecurityContext(Authentication authentication, SamlToken samlToken, String tenant) {
		return securityContextCreator.buildSecurityContext(authentication, samlToken, tenant);
	}

	public void setSecurityContextCreator(RequestSecurityContextCreator securityContextCreator) {
		this.securityContextCreator = securityContextCreator;
	}
	
	public void setAuthoritiesProvider(CafeAuthoritiesProvider authoritiesProvider) {
		this.authoritiesProvider = authoritiesProvider;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		super.afterPropertiesSet();
		
		// An explicitly set creator wins, and the authorities provider is then left untouched,
		// even if null.
		if( null == securityContextCreator) {
			if( null == authoritiesProvider ) {
				authoritiesProvider = new NullAuthoritiesProvider();
			}
			// super.afterPropertiesSet has already run, so getGroupsProvider is non-null here; the
			// cache and executor are passed as they are, null if never set.
			securityContextCreator = new DefaultRequestSecurityContextCreator(authoritiesProvider, getGroupsProvider(), getRequestSecurityContextCache(), getTaskExecutor());
		}
	}

	/**
	 * Fallback that returns the empty authorities context for every tenant and principal set, so
	 * no authorities are found from this source.
	 */
	private static class NullAuthoritiesProvider implements CafeAuthoritiesProvider {
		@Override
		public AuthoritiesContext findUserAuthorites(String tenant, Collection<PrincipalId> principalIds) {
			return AuthoritiesContext.EMPTY_CONTEXT;
		}
	}
}
