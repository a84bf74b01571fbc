// Stand-in for the automation platform's security context builder: subject, groups, subtenants and authorities from a SAML token.
package com.vmware.vcac.authentication.http.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.SchedulingTaskExecutor;
import org.springframework.security.core.Authentication;

import com.vmware.vcac.authentication.context.AuthoritiesContext;
import com.vmware.vcac.authentication.context.Principal;
import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.context.Tenant;
import com.vmware.vcac.platform.security.scope.SoftExpirableCache;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;

/**
 * Builds a {@link RequestSecurityContext} from the token subject and groups, the custom groups and
 * subtenants of the groups provider and the authorities of the authorities provider. Contexts are
 * cached per token id when a cache is given; a stale entry is rebuilt in the background when an
 * executor is given.
 */
public class DefaultRequestSecurityContextCreator implements RequestSecurityContextCreator {

    private static final Logger logger = LoggerFactory.getLogger(DefaultRequestSecurityContextCreator.class);

    private final CafeAuthoritiesProvider authoritiesProvider;
    private final CafeGroupsProvider groupsProvider;
    private final SoftExpirableCache<RequestSecurityContext> cache;
    private final SchedulingTaskExecutor taskExecutor;

    public DefaultRequestSecurityContextCreator(CafeAuthoritiesProvider authoritiesProvider,
            CafeGroupsProvider groupsProvider, SoftExpirableCache<RequestSecurityContext> cache,
            SchedulingTaskExecutor taskExecutor) {
        this.authoritiesProvider = authoritiesProvider;
        this.groupsProvider = groupsProvider;
        this.cache = cache;
        this.taskExecutor = taskExecutor;
    }

    @Override
    public RequestSecurityContext buildSecurityContext(Authentication authentication, final SamlToken samlToken,
            final String tenant) {
        if (cache == null) {
            return createContext(samlToken, tenant);
        }
        final String key = tenant + "/" + samlToken.getId();
        SoftExpirableCache.ExpirableValueWrapper<RequestSecurityContext> cached = cache.get(key);
        RequestSecurityContext context = cached == null ? null : cached.get();
        if (context == null) {
            context = createContext(samlToken, tenant);
            cache.put(key, context);
        } else if (taskExecutor != null && cached.updateLastRefreshedTimeIfForRefresh()) {
            taskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cache.put(key, createContext(samlToken, tenant));
                }
            });
        }
        return context;
    }

    private RequestSecurityContext createContext(SamlToken samlToken, String tenant) {
        PrincipalId subject = samlToken.getSubject();
        Set<PrincipalId> principals = new LinkedHashSet<PrincipalId>();
        principals.add(subject);
        if (samlToken.getGroupList() != null) {
            principals.addAll(samlToken.getGroupList());
        }
        Set<PrincipalId> allGroups = new LinkedHashSet<PrincipalId>(principals);
        allGroups.remove(subject);
        Collection<PrincipalId> customGroups = groupsProvider.findCustomGroups(tenant, principals);
        if (customGroups != null) {
            allGroups.addAll(customGroups);
        }
        Set<PrincipalId> lookup = new LinkedHashSet<PrincipalId>(principals);
        lookup.addAll(allGroups);
        AuthoritiesContext authorities = authoritiesProvider.findUserAuthorites(tenant, lookup);

        RequestSecurityContext context = new RequestSecurityContext(new Tenant(tenant),
                toPrincipal(subject), authorities, samlToken.isSolution());
        List<Principal> groups = new ArrayList<Principal>();
        for (PrincipalId group : allGroups) {
            groups.add(toPrincipal(group));
        }
        context.setGroups(groups);
        context.setSubtenants(groupsProvider.findSubtenants(tenant, lookup));
        List<String> delegates = new ArrayList<String>();
        if (samlToken.getDelegationChain() != null) {
            for (SamlToken.TokenDelegate delegate : samlToken.getDelegationChain()) {
                PrincipalId delegateSubject = delegate.getSubject();
                delegates.add(delegateSubject.getName() + "@" + delegateSubject.getDomain());
            }
        }
        context.setDelegationChain(delegates);
        logger.debug("Built security context for {}@{} in tenant {}", subject.getName(), subject.getDomain(), tenant);
        return context;
    }

    private static Principal toPrincipal(PrincipalId principalId) {
        return new Principal(principalId.getName(), principalId.getDomain());
    }
}
