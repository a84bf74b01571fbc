/*
 * Records workflow execution events in the remote event log. Each call builds an Event from its
 * arguments plus this service's registration and type ids, maps the numeric severity to an
 * EventType, stamps the current time and posts it through an EventLogService obtained for the
 * event's tenant.
 */
package com.vmware.o11n.integration.cafe.services;

import ch.dunes.workflow.engine.mbean.logging.IWorkflowEventLogService;

import com.vmware.o11n.integration.cafe.initialization.VCOServiceSpec;
import com.vmware.vcac.eventlog.rest.stubs.Event;
import com.vmware.vcac.eventlog.rest.stubs.EventType;

import java.util.Date;

public class EventLogServiceImpl implements IWorkflowEventLogService {
   private final CafeServicesFactory cafeServicesFactory;
   private final VCOServiceSpec vcoServiceSpec;

   public EventLogServiceImpl(CafeServicesFactory cafeServicesFactory, VCOServiceSpec vcoServiceSpec) {
      this.cafeServicesFactory = cafeServicesFactory;
      this.vcoServiceSpec = vcoServiceSpec;
   }

   @Override
   public void insertWorkflowExecutionEvent(int severity, String description,
                                            String tokenId, String tenantId, String userName) {
      Event event = new Event();
      event.setDescription(description);
      event.setEventType(getEventType(severity));
      // Source identity and type come from the service spec, so all events name this service as
      // their origin.
      event.setSourceIdentity(vcoServiceSpec.getServiceRegistrationId());
      event.setSourceType(vcoServiceSpec.getDefaultServiceTypeId());
      event.setTargetId(tokenId);
      // The target is the workflow token, identified by tokenId.
      event.setTargetType("WorkflowToken");
      event.setTenantId(tenantId);
      event.setTimeStamp(new Date());
      event.setUserName(userName);
      // The service is fetched per call with the event's tenant, so events from different tenants
      // go through tenant-specific clients.
      cafeServicesFactory.getEventLogService(tenantId).postEvent(event);
   }

   /**
    * Maps 0 to INFO, 1 to ALERT and 2 to ERROR; any other value, such as 5 or -1, falls through
    * the switch and yields ANY.
    */
   private EventType getEventType(int severity) {
      switch (severity) {
         case 0: {
            return EventType.INFO;
         }
         case 1: {
            return EventType.ALERT;
         }
         case 2: {
            return EventType.ERROR;
         }
      }
      return EventType.ANY;
   }
}
