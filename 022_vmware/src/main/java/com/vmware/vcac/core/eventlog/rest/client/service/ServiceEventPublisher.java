/*
 * Publishes event-log records for one service endpoint without blocking the caller. When
 * publishing is disabled, publish logs the dropped event at debug level and returns; otherwise it
 * hands a task to an executor shared by every instance. The task builds an Event, cuts its text
 * fields to fixed lengths, stamps it with the endpoint's registration id and type id, and posts it
 * through a client looked up for the event-log service. Any exception inside the task is logged
 * there and never reaches the caller.
 */
package com.vmware.vcac.core.eventlog.rest.client.service;

import com.vmware.vcac.core.componentregistry.rest.client.ServiceEndPointIdentity;
import com.vmware.vcac.core.componentregistry.rest.client.SolutionRestClientManager;
import com.vmware.vcac.eventlog.rest.stubs.Event;
import com.vmware.vcac.eventlog.rest.stubs.EventType;
import com.vmware.vcac.platform.data.services.RegistryCatalog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class ServiceEventPublisher {

    private static final Logger logger = LoggerFactory
            .getLogger(ServiceEventPublisher.class);

    /**
     * Static, so every publisher shares one executor; it is created lazily by initExecutor or
     * replaced through setExecutor.
     */
    private static Executor executor;

    private final ServiceEndPointIdentity serviceEndPointIdentity;
    private final SolutionRestClientManager solutionRestClientManager;
    /**
     * Volatile so that a change made through setDisableEventPublishing is seen by threads already
     * calling publish.
     */
    private volatile boolean disableEventPublishing;
    /**
     * Starts false, so the first client lookup of each instance uses the when-available variant;
     * after that it stays true.
     */
    private volatile boolean eventLogServiceAvailable;

    /**
     * Leaves the identity and client manager null and turns publishing off, so publish returns
     * early and never reaches the executor or those null fields.
     */
    protected ServiceEventPublisher() {
        this.serviceEndPointIdentity = null;
        this.solutionRestClientManager = null;
        this.disableEventPublishing = true;
    }

    public ServiceEventPublisher(String serviceRegistrationId,
            String endpointTypeId,
            SolutionRestClientManager solutionRestClientManager) {
        // The asserts can only run after this(...), because Java requires the delegating call to
        // come first, so the identity is already built when they check the raw ids.
        this(new ServiceEndPointIdentity(serviceRegistrationId, endpointTypeId),
                solutionRestClientManager);
        Assert.notNull(serviceRegistrationId,
                "'serviceRegistrationId' must not be null");
        Assert.notNull(endpointTypeId, "'endpointTypeId' must not be null");
    }

    public ServiceEventPublisher(ServiceEndPointIdentity serviceEndPointIdentity,
            SolutionRestClientManager solutionRestClientManager) {
        Assert.notNull(serviceEndPointIdentity,
                "'serviceEndPointIdentity' must not be null");
        Assert.notNull(solutionRestClientManager,
                "'solutionRestClientManager' must not be null");
        this.serviceEndPointIdentity = serviceEndPointIdentity;
        this.solutionRestClientManager = solutionRestClientManager;
        // Creates the shared executor only on first construction; an executor set earlier through
        // setExecutor is kept.
        initExecutor();
    }

    public void publish(final EventType eventType, final String userName,
            final String tenantId, final String targetType,
            final String targetId, final String description) {
        if (this.disableEventPublishing) {
            // Null only for an instance made with the protected constructor, so that case skips
            // the endpoint message.
            if (this.serviceEndPointIdentity != null) {
                logger.debug(
                        "Publishing event for endPointType {} with serviceRegistrationId {} disabled.",
                        this.serviceEndPointIdentity.getEndPointTypeId(),
                        this.serviceEndPointIdentity.getServiceRegistrationId());
            }
            logger.debug(
                    "Event not published: [eventType: {}, userName: {}, tenantId: {}, targetType: {}, targetId: {},  description: {}]",
                    eventType, userName, tenantId, targetType, targetId,
                    description);
            return;
        }
        // The task captures the arguments, so it sees the values passed at call time even if it
        // runs later on another thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Event event = new Event();
                    event.setEventType(eventType);
                    event.setUserName(truncateIfLarger(userName));
                    event.setTenantId(truncateIfLarger(tenantId));
                    event.setTargetType(truncateIfLarger(targetType));
                    // Target ids keep up to 1024 characters and descriptions up to 4000; the other
                    // text fields use the 255 default.
                    event.setTargetId(truncateIfLarger(targetId, 1024));
                    event.setDescription(truncateIfLarger(description, 4000));
                    event.setSourceIdentity(serviceEndPointIdentity
                            .getServiceRegistrationId());
                    event.setSourceType(serviceEndPointIdentity
                            .getEndPointTypeId());

                    // A fresh EventLogService wrapper is built for each event; nothing is cached
                    // between posts.
                    getEventLogRestClient().postEvent(event);
                } catch (Exception e) {
                    logger.error(
                            "Publishing event for endPointType {} with serviceRegistrationId {} disabled.",
                            serviceEndPointIdentity.getEndPointTypeId(),
                            serviceEndPointIdentity
                                    .getServiceRegistrationId());
                    logger.error(
                            "Event not published: [eventType: {}, userName: {}, tenantId: {}, targetType: {}, targetId: {},  description: {}]",
                            eventType, userName, tenantId, targetType,
                            targetId, description);
                    logger.error(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * The first call takes the when-available lookup, which the warning describes as waiting for
     * the service, and then sets the flag. Every later call on this instance uses the plain
     * lookup.
     */
    private EventLogService getEventLogRestClient() {
        if (!this.eventLogServiceAvailable) {
            logger.warn("Publishing event when the EventLog service is still not up and running. Waiting for EventLog service ");
            EventLogService eventLogService = new EventLogService(
                    solutionRestClientManager
                            .restClientForSolutionUserByTypeWhenAvailable(RegistryCatalog.EVENTLOG_SERVICE
                                    .getDefaultEndPointTypeId()));
            this.eventLogServiceAvailable = true;
            return eventLogService;
        }

        return new EventLogService(solutionRestClientManager
                .restClientForSolutionUserByType(RegistryCatalog.EVENTLOG_SERVICE
                        .getDefaultEndPointTypeId()));
    }

    private String truncateIfLarger(String value) {
        return truncateIfLarger(value, 255);
    }

    /**
     * Null and strings no longer than the limit come back unchanged; for example, a 300-character
     * user name with the 255 limit keeps its first 255 characters.
     */
    private String truncateIfLarger(String value, int length) {
        if ((value != null) && (value.length() > length)) {
            String newValue = value.substring(0, length);
            logger.debug("Event value to be published truncated from {} to {}",
                    value, newValue);
            return newValue;
        }
        return value;
    }

    /**
     * Synchronized so that concurrent constructors create at most one cached thread pool.
     */
    private static synchronized void initExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    public boolean isDisableEventPublishing() {
        return disableEventPublishing;
    }

    public void setDisableEventPublishing(boolean disableEventPublishing) {
        this.disableEventPublishing = disableEventPublishing;
    }

    /**
     * Replaces the executor for every instance at once, including instances that already exist.
     */
    public static void setExecutor(Executor newExecutor) {
        executor = newExecutor;
    }
}
