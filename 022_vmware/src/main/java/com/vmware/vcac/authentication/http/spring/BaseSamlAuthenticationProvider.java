/*
 * Shared base for Spring Security providers that turn SAML-derived security contexts into granted
 * authorities. Subclasses read the task executor, the security-context cache and the groups
 * provider through protected getters. They call mapAuthorities, which merges global and per-scope
 * authority names and hands them to the configured mapper. afterPropertiesSet must run before
 * mapAuthorities or getGroupsProvider are relied on, because it fills in a default mapper and an
 * empty-result groups provider when none were set.
 */
package com.vmware.vcac.authentication.http.spring;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.Subtenant;
import com.vmware.vcac.authentication.http.context.CafeGroupsProvider;
import com.vmware.vcac.authentication.http.spring.mapper.AuthoritiesToGrantedAuthoritiesMapper;
import com.vmware.vcac.authentication.http.spring.mapper.SimpleAuthoritiesToGrantedAuthoritiesMapper;
import com.vmware.vcac.platform.security.scope.SoftExpirableCache;
import com.vmware.vim.sso.PrincipalId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.SchedulingTaskExecutor;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.GrantedAuthority;

public abstract class BaseSamlAuthenticationProvider implements AuthenticationProvider, InitializingBean {

	protected final Logger logger = LoggerFactory.getLogger(getClass());
	
    private SchedulingTaskExecutor taskExecutor;
    private AuthoritiesToGrantedAuthoritiesMapper grantedAuthoritiesMapper;
    /**
     * Optional injection: when no bean exists and the setter is never called, the field stays null
     * until afterPropertiesSet swaps in NullGroupsProvider.
     */
    @Autowired(required=false)
    private CafeGroupsProvider groupsProvider;
    private SoftExpirableCache<RequestSecurityContext> requestSecurityContextCache;

	/**
	 * Covers only SamlAuthorizedToken and its subtypes; subclasses widen this with their own
	 * request-token types and delegate here for the rest.
	 */
	@Override
	public boolean supports(Class<?> authentication) {
		return SamlAuthorizedToken.class.isAssignableFrom(authentication);
	}

	protected Collection<? extends GrantedAuthority> mapAuthorities(RequestSecurityContext securityContext) {
		// Copying into a HashSet collapses duplicates, so a name granted both globally and in a
		// scope reaches the mapper once; for example, global {A} plus scope s1 {A, B} gives {A,
		// B}.
		Collection<String> authorities = new HashSet<>(securityContext.getAuthorities());
		for (String scope : securityContext.getScopes()) {
			authorities.addAll(securityContext.getAuthoritiesInScope(scope));
		}
		// The mapper is null, and this throws NullPointerException, if neither the setter nor
		// afterPropertiesSet has run.
		return grantedAuthoritiesMapper.getGrantedAuthorities(authorities);
	}

	public void setGrantedAuthoritiesMapper(AuthoritiesToGrantedAuthoritiesMapper grantedAuthoritiesMapper) {
		this.grantedAuthoritiesMapper = grantedAuthoritiesMapper;
	}

	public void setTaskExecutor(SchedulingTaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public void setRequestSecurityContextCache(SoftExpirableCache<RequestSecurityContext> requestSecurityContextCache) {
		this.requestSecurityContextCache = requestSecurityContextCache;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if(null == grantedAuthoritiesMapper) {
			grantedAuthoritiesMapper = new SimpleAuthoritiesToGrantedAuthoritiesMapper();
		}
		if( null == groupsProvider ) {
			groupsProvider = new NullGroupsProvider();
		}
	}
	
	protected SchedulingTaskExecutor getTaskExecutor() {
		return taskExecutor;
	}
	
	protected SoftExpirableCache<RequestSecurityContext> getRequestSecurityContextCache() {
		return requestSecurityContextCache;
	}	
	
	public void setGroupsProvider(CafeGroupsProvider groupsProvider) {
		this.groupsProvider = groupsProvider;
	}
	
	protected CafeGroupsProvider getGroupsProvider() {
		return groupsProvider;
	}

	/**
	 * Fallback used when no groups provider is available: both lookups return empty lists, so no
	 * custom groups or subtenants are added for any principal.
	 */
	private static class NullGroupsProvider implements CafeGroupsProvider {
		@Override
		public Collection<PrincipalId> findCustomGroups(String tenant, Collection<PrincipalId> principalIds) {
			return Collections.<PrincipalId> emptyList();
		}
		@Override
		public Collection<Subtenant> findSubtenants(String tenant, Collection<PrincipalId> principalIds) {
			return Collections.<Subtenant> emptyList();
		}
	}
}
