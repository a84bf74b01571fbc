package com.vmware.o11n.service.logging;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.dunes.LogEvent;
import java.util.Date;
import java.util.List;

/**
 * Stores and purges the server log events.
 */
public interface ILoggingService {

    LogQueryResult fetchLogEvents(LogQuery query);

    void purgeLogs(Date from, Date to, int severity);

    /**
     * Takes the originator's URI, user name and id as separate strings, alongside the severity and
     * both descriptions.
     */
    LogEvent insertLogEvent(int severity, String shortDescription, String longDescription, String originatorUri, String originatorUserName, String originatorId);

    List<String> findLogEventOriginatorsForDeletion();

    /**
     * Returns the count of deleted events as an int.
     */
    int deleteLogEventsPerOriginator(List<String> originators, int maxEvents);

    int deleteExpiredLogEvents(int expireDays);

    LogEvent getLogEventForId(String id);

    void removeLogForOriginatorId(String originatorId);

    void purgeLogEventsByDistinctOriginatorId();
}
