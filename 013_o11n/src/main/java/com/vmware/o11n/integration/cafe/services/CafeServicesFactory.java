/*
 * Hands out clients for remote platform services, each bound to a tenant through the shared
 * SolutionRestClientManager. The event log and interaction work item getters look up a RestClient
 * for the tenant by a RegistryCatalog service type and its default endpoint type, then wrap it in
 * a new service object on every call. The registry getter goes straight to the manager. The
 * manager comes from Spring injection or the setter and must be present before any getter runs.
 */
package com.vmware.o11n.integration.cafe.services;

import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.core.componentregistry.rest.client.service.RegistryService;
import com.vmware.vcac.core.eventlog.rest.client.service.EventLogService;
import com.vmware.vcac.designer.rest.client.service.InteractionWorkItemService;
import com.vmware.vcac.platform.data.services.RegistryCatalog;
import com.vmware.vcac.platform.rest.client.RestClient;

import org.springframework.beans.factory.annotation.Autowired;

public class CafeServicesFactory {
   /**
    * Shared by every getter below; left null until injection or setSolutionRestClientManager runs.
    */
   @Autowired
   private SolutionRestClientManager solutionRestClientManager;

   /**
    * Builds a fresh EventLogService per call, so callers can hold it briefly or fetch it again per
    * event.
    */
   public EventLogService getEventLogService(String tenantId) {
      RestClient restClient = solutionRestClientManager.restClientForSolutionUserByServiceAndEndpointType(tenantId,
            RegistryCatalog.EVENTLOG_SERVICE.getServiceTypeId(),
            RegistryCatalog.EVENTLOG_SERVICE.getDefaultEndPointTypeId());
      return new EventLogService(restClient);
   }

   /**
    * Same lookup as the event log getter but against the advanced designer service type.
    */
   public InteractionWorkItemService getInteractionWorkItemService(String tenantId) {
      return new InteractionWorkItemService(
            solutionRestClientManager.restClientForSolutionUserByServiceAndEndpointType(
                  tenantId,
                  RegistryCatalog.ADVANCED_DESIGNER_SERVICE.getServiceTypeId(),
                  RegistryCatalog.ADVANCED_DESIGNER_SERVICE.getDefaultEndPointTypeId()));
   }

   public RegistryService getRegistryService() {
      return solutionRestClientManager.getRegistryService();
   }

   /**
    * Lets the manager be wired without field injection, for example in tests.
    */
   public void setSolutionRestClientManager(SolutionRestClientManager solutionRestClientManager) {
      this.solutionRestClientManager = solutionRestClientManager;
   }
}
