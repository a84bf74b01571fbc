// Stand-in for the event log service client: posted events are kept in an in-process record (the event log server is not rebuilt).
package com.vmware.vcac.core.eventlog.rest.client.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.eventlog.rest.stubs.Event;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/**
 * Posts events to the event log. The event log server is not rebuilt: each posted event is logged
 * and kept, with the address of the event log endpoint it was meant for, in an in-process record
 * bounded by the system property {@value #MAX_EVENTS_PROPERTY} (default 10000).
 */
public class EventLogService extends AbstractService {

    public static final String MAX_EVENTS_PROPERTY = "platform.eventlog.max-events";

    private static final Logger logger = LoggerFactory.getLogger(EventLogService.class);
    private static final List<Event> POSTED_EVENTS = new ArrayList<Event>();

    public EventLogService(RestClient restClient) {
        super(restClient);
    }

    public void postEvent(Event event) {
        if (event.getTimeStamp() == null) {
            event.setTimeStamp(new Date());
        }
        synchronized (POSTED_EVENTS) {
            POSTED_EVENTS.add(event);
            int max = Integer.getInteger(MAX_EVENTS_PROPERTY, 10000);
            while (POSTED_EVENTS.size() > max) {
                POSTED_EVENTS.remove(0);
            }
        }
        logger.info("Event for {}: {}", getRestClient().appendToRoot("events"), event);
    }

    /** The events posted so far in this process, oldest first. */
    public static List<Event> getPostedEvents() {
        synchronized (POSTED_EVENTS) {
            return Collections.unmodifiableList(new ArrayList<Event>(POSTED_EVENTS));
        }
    }
}
