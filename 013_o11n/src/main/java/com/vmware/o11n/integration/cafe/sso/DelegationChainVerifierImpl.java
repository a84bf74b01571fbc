/*
 * Decides whether a SAML token can be trusted by checking who sits at the end of its delegation
 * chain. The subject's name is treated as an owner id and accepted if the owner cache already
 * knows it or if the component registry lists at least one service with that owner. Services found
 * in the registry are added to the cache, so later checks for the same owner skip the remote
 * query.
 */
package com.vmware.o11n.integration.cafe.sso;

import com.vmware.o11n.integration.cafe.OwnerCacheManager;
import com.vmware.o11n.integration.cafe.services.CafeServicesFactory;
import com.vmware.o11n.security.auth.sso.DelegationChainVerifier;
import com.vmware.vcac.componentregistry.rest.stubs.ServiceInfo;
import com.vmware.vcac.platform.rest.client.query.FilterParam;
import com.vmware.vcac.platform.rest.client.query.OdataQuery;
import com.vmware.vcac.platform.rest.client.query.PageOdataRequest;
import com.vmware.vcac.platform.rest.data.PagedResources;
import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.client.SamlToken;
import com.vmware.vim.sso.client.SamlToken.TokenDelegate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class DelegationChainVerifierImpl implements DelegationChainVerifier {
   @Autowired
   private CafeServicesFactory cafeServicesFactory;
   @Autowired
   private OwnerCacheManager ownerCacheManager;

   @Override
   public boolean isTrusted(SamlToken token) {
      // A null token, or a chain that is null or empty, is rejected without any lookup.
      if (token == null) {
         return false;
      }

      List<TokenDelegate> chain = token.getDelegationChain();
      if (chain == null || chain.size() == 0) {
         return false;
      }
      // the last delegate in the chain is the one that needs validation
      TokenDelegate last = chain.get(chain.size() - 1);
      PrincipalId subject = last.getSubject();
      return checkComponentRegistryOwners(subject);
   }

   /**
    * Returns true on a cache hit; otherwise queries the registry and answers from the result,
    * caching each match as it goes.
    */
   public boolean checkComponentRegistryOwners(PrincipalId subject) {
      if (subject == null) {
         return false;
      }

      final String ownerId = subject.getName();

      if (ownerCacheManager.exists(ownerId)) {
         return true;
      }

      // pull all services from component registry with this owner id
      OdataQuery q = OdataQuery.query().setSkip(0).addFilter(FilterParam.equal("ownerId", FilterParam.string(ownerId)));
      // The query filters on ownerId equal to the subject name and starts at offset 0; only this
      // one page of results is examined.
      PageOdataRequest page = PageOdataRequest.page(q);

      PagedResources<ServiceInfo> allServices = cafeServicesFactory.getRegistryService().getAllServices(page);
      // Each match is cached under its owner id with its service id; for example, two services
      // owned by "x" give two puts for key "x".
      for (ServiceInfo info : allServices.getContent()) {
         ownerCacheManager.put(info.getOwnerId(), info.getId());
      }
      // When nothing matches, nothing is cached, so the next check for that owner queries the
      // registry again.
      return !allServices.getContent().isEmpty();
   }

}
