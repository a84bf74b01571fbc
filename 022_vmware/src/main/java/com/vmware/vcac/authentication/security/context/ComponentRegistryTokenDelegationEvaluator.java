/*
 * Decides whether a caller acts on behalf of the owner of any registered service of a given type.
 * A SAML token is unwrapped to its request security context. The type's service infos come from a
 * shared cache, or on a miss from the service lookup, after which they are cached. Each service's
 * owner id is then checked against the context's delegation and, for a solution caller, against
 * its current user's local name.
 */
package com.vmware.vcac.authentication.security.context;

import com.vmware.vcac.authentication.context.RequestSecurityContext;
import com.vmware.vcac.authentication.http.context.TokenDelegationEvaluator;
import com.vmware.vcac.authentication.http.spring.SamlAuthorizedToken;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceEndpointCacheManager;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceLookup;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vcac.platform.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;

public class ComponentRegistryTokenDelegationEvaluator implements TokenDelegationEvaluator
{
   private static final Logger logger = LoggerFactory.getLogger(ComponentRegistryTokenDelegationEvaluator.class);

   private final SolutionRestClientManager solutionRestClientManager;

   public ComponentRegistryTokenDelegationEvaluator(SolutionRestClientManager solutionRestClientManager)
   {
      this.solutionRestClientManager = solutionRestClientManager;
   }

   @Override
   public boolean isAccessedFrom(String serviceTypeId, Authentication authentication)
   {
      // Other authentication types carry no request security context here, so they are never
      // treated as accessed from the service.
      if (authentication instanceof SamlAuthorizedToken)
      {
         final RequestSecurityContext requestSecurityContext = ((SamlAuthorizedToken)authentication)
            .getRequestSecurityContext();

         return isAccessedFrom(serviceTypeId, requestSecurityContext);
      }

      return false;
   }

   @Override
   public boolean isAccessedFrom(String serviceTypeId,
      RequestSecurityContext securityContext)
   {
      final ServiceLookup serviceLookup = this.solutionRestClientManager.getServiceLookup();

      PagedResources<ServiceInfo> serviceInfoPagedResources = ServiceEndpointCacheManager
         .getInstance().getServiceInfoPagedResources(serviceTypeId);

      // On a cache miss, up to RestClient.MAX_PAGE entries are fetched and stored, so later checks
      // for the same type skip the remote call.
      if (serviceInfoPagedResources == null)
      {
         try
         {
            serviceInfoPagedResources = serviceLookup.getAllServicesPerServiceType(
               RestClient.MAX_PAGE, serviceTypeId);

            ServiceEndpointCacheManager.getInstance().putServiceInfoPagedResources(
               serviceTypeId, serviceInfoPagedResources);
         }
         catch (final Exception e)
         {
            // The failure is logged rather than rethrown, so the result stays null and the method
            // returns false.
            logger.error("Unable to retrieve service info for [" + serviceTypeId + "]", e);
         }
      }

      if (serviceInfoPagedResources != null)
      {
         for (final ServiceInfo serviceInfo : serviceInfoPagedResources)
         {
            final String targetServiceOwnerId = serviceInfo.getOwnerId();

            if (securityContext.isDelegatedTo(targetServiceOwnerId))
            {
               return true;
            }

            // A solution caller also matches when its own local name equals the owner id, even
            // without delegation to that owner.
            if (securityContext.isSolution())
            {
               final String currentUserLocalName = securityContext.getCurrentUser()
                  .getLocalName();
               if (ObjectUtil.equalObjects(currentUserLocalName, targetServiceOwnerId))
               {
                  return true;
               }
            }
         }
      }

      return false;
   }
}
