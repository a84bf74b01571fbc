package com.vmware.o11n.service.purge;

import ch.dunes.model.util.PolicyConstants;

import com.vmware.o11n.service.logging.ILoggingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.stereotype.Component;

/**
 * Provides ability to purge log events based on their number or age. Provides
 * operation to manually trigger log event purging. Resource is registered as a managed
 * bean in the applicationContext, opening it up for remote management.
 */
@Component("logEventPurgeAdaptor")
@ManagedResource(objectName = "com.vmware.o11n:name=logEventPurge", description = "Purge log events")
public class PurgeLogEventAdaptor extends AbstractPurgeAdaptor {

    private static Logger log = LoggerFactory.getLogger(PurgeLogEventAdaptor.class);

    private static final String PURGE_LOG_EVENTS_TASK_NAME = "Purge Log Events";
    private static final String PREPARE_ORIGINATORS_TASK_NAME = "Prepare Originator IDs";
    private static final String DELETE_LOG_EVENTS_TASK_NAME = "Delete Log Events";

    @Autowired
    private ILoggingService logService;

    /**
     * Trigger log events purging logic. This will be exposed as a remote JMX operation,
     * resulting in purging log events based on the settings in {@link PolicyConstants}
     *
     * @return information about purge result, e.g purge time, etc.
     * @throws Exception
     */
    @ManagedOperation
    public Map<String, Object> purgeLogEvents() throws Exception {
        Map<String, Object> m = new HashMap<String, Object>();
        // purge returns null when the node is not running, and this line would then throw
        // NullPointerException.
        IStatistics ti = super.purge();
        m.put(getPropertyName(ti.getQualifiedName(), "timeInMilis"), ti.getTimeInMilis());
        m.put(getPropertyName(ti.getQualifiedName(), "processedItemsCount"), ti.getProcessedItemsCount());

        IStatistics prepare = ti.getChildTask(PREPARE_ORIGINATORS_TASK_NAME);
        // The prepare child is only added on count-based purging, so it is missing when purging by
        // timestamp.
        if (prepare != null) { // prepare originators is not executed if time purging is turned on
            m.put(getPropertyName(prepare.getQualifiedName(), "timeInMilis"), prepare.getTimeInMilis());
        }
        IStatistics delete = ti.getChildTask(DELETE_LOG_EVENTS_TASK_NAME);
        // The delete child is always added in doPurge, so no null check is needed here.
        m.put(getPropertyName(delete.getQualifiedName(), "timeInMilis"), delete.getTimeInMilis());

        return m;
    }

    /* (non-Javadoc)
     * @see com.vmware.o11n.service.purge.AbstractPurgeAdaptor#doPurge()
     */
    @Override
    public IStatistics doPurge() throws Exception {
        StopWatchTaskInfoDecorator totalPurgeStat = new StopWatchTaskInfoDecorator(
                new CompositeStatistics(PURGE_LOG_EVENTS_TASK_NAME));

        StopWatchTaskInfoDecorator prepareOriginatorIds = new StopWatchTaskInfoDecorator(
                new CompositeStatistics(PREPARE_ORIGINATORS_TASK_NAME));

        // if time purging is turned on, then there are no originators to be prepared and the info will not
        // be added to the result
        StopWatchTaskInfoDecorator deleteLogEvents = new StopWatchTaskInfoDecorator(
                new CompositeStatistics(DELETE_LOG_EVENTS_TASK_NAME));
        // Registered up front because both branches use it. The prepare task is added only in the
        // count-based branch.
        totalPurgeStat.addChildTask(deleteLogEvents);

        try {
            int purgeEntries = 0;
            log.info("Purging log events...");
            totalPurgeStat.start();

            // Purging works either by age in days or by a maximum event count per originator,
            // never both in one run.
            if (PolicyConstants.isLogEventPurgingByTimestampEnabled()) {
                int expireDays = PolicyConstants.getLogEventsExpirationDays();
                deleteLogEvents.start();
                purgeEntries = logService.deleteExpiredLogEvents(expireDays);
                deleteLogEvents.stop();
            } else {
                totalPurgeStat.addChildTask(prepareOriginatorIds);
                int maxEvents = PolicyConstants.getMaxLogEvents();
                prepareOriginatorIds.start();
                List<String> candidateOriginatorIds = logService.findLogEventOriginatorsForDeletion();
                prepareOriginatorIds.stop();
                deleteLogEvents.start();
                purgeEntries = logService.deleteLogEventsPerOriginator(candidateOriginatorIds, maxEvents);
                deleteLogEvents.stop();
            }

            totalPurgeStat.incProcessedItemsCount(purgeEntries);
            totalPurgeStat.stop();
            log.info("Purging log events done (in {}). {} logs purged ",
                    totalPurgeStat.getTimeInMilis(),
                    totalPurgeStat.getProcessedItemsCount());
            log.info(totalPurgeStat.prettyPrint());
        } catch (Exception ex) {
            log.error("Unable to purge log events: ", ex);
        }

        return totalPurgeStat;
    }

    /*
     * build property name based on a qualified name
     */
    private String getPropertyName(List<String> names, String property) {
        StringBuffer qn = new StringBuffer();
        for (String name : names) {
            // For example, names [A, B] with property "timeInMilis" give "[A][B].timeInMilis".
            qn.append('[').append(name).append("]");
        }
        qn.append(".").append(property);
        return qn.toString();
    }
}
