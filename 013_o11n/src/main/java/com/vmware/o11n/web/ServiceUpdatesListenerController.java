/*
 * Receives component registry notifications that a service has changed and clears the local caches
 * that depend on it. One POST drops the service id from the owner cache, removes the service from
 * the shared endpoint cache and discards the rest clients built for that service and type, so the
 * next use looks them up again.
 */
package com.vmware.o11n.web;

import com.vmware.o11n.integration.cafe.OwnerCacheManager;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.core.componentregistry.rest.client.service.ServiceEndpointCacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Only registered when the "cafe" Spring profile is active; the handler replies 204 with no body.
 */
@Controller
@RequestMapping("/updates")
@Profile("cafe")
public class ServiceUpdatesListenerController {
   private static final Logger logger = LoggerFactory.getLogger(ServiceUpdatesListenerController.class);

   @Autowired
   private OwnerCacheManager ownerCacheManager;
   @Autowired
   private SolutionRestClientManager solutionRestClientManager;

   /**
    * Hook point to notify about service updates in Component registry.
    */
   @RequestMapping(value="/services/{serviceInfoId}/type/{serviceTypeId:.+$}", method = {RequestMethod.POST})
   @ResponseStatus(HttpStatus.NO_CONTENT)
   @ResponseBody
   public void onServiceInfoChangeEvent(@PathVariable String serviceInfoId, @PathVariable String serviceTypeId) {
      // The type id pattern ".+$" keeps any dotted suffix in the path variable instead of letting
      // Spring strip it as a file extension.
      logger.debug("Notification ServiceInfo change event recieved: {[serviceInfoId: {}], [serviceTypeId: {}]}",
            serviceInfoId, serviceTypeId);
      // Clean the OwnerId cache to force re-validation of the OwnerId against the component registry
      ownerCacheManager.remove(serviceInfoId);
      // Evicts the endpoint entry for this service and type so later lookups read current data.
      ServiceEndpointCacheManager.getInstance().removeServiceInfoFromCache(serviceInfoId, serviceTypeId);
      // Dropping cached rest clients forces the next getter call on the factory to build a client
      // against the refreshed endpoint.
      solutionRestClientManager.clearRestClientsCacheForServiceInfo(serviceInfoId, serviceTypeId);
   }
}
