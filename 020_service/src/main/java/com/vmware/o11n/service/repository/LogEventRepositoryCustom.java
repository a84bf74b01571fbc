/*
 * Declares two custom log-event operations, each taking a maximum event count, which
 * LogEventRepository inherits.
 */
package com.vmware.o11n.service.repository;

import java.util.List;

public interface LogEventRepositoryCustom {

    List<String> findLogEvenCandidatesToDelete(int maxNumberOfEvents);

    int deleteLogEventsPerOriginator(String originatorId, int maxNumberOfEvents);
}
