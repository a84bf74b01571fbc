/*
 * Stores, queries and purges log events through the JPA repository of VmoLogevent entities, and
 * converts the entities to model LogEvent objects for callers. Queries are assembled as
 * Specifications by LoggingSpecs. fetchLogEvents counts the matches, then reads one page sorted
 * newest first, capped by a policy hard limit. The purge methods either load the matching entities
 * and delete them in a batch, or call the repository's bulk deletes by originator or by expiry
 * date.
 */
package com.vmware.o11n.service.logging;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.LogQueryResult;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.util.PolicyConstants;

import com.vmware.o11n.service.domain.VmoLogevent;
import com.vmware.o11n.service.repository.LogEventRepository;
import com.vmware.o11n.service.support.DunesObjectConvertor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.transaction.annotation.Transactional;

/**
 * Logging service implementation
 */
@Transactional
public class LoggingServiceImpl implements ILoggingService {
	private static final Logger log = LoggerFactory.getLogger(LoggingServiceImpl.class);
	
	@Autowired
	private LogEventRepository repository;

	@Override
	@Transactional(readOnly = true)
	public LogQueryResult fetchLogEvents(LogQuery query) {
		// buildQuery returns null when the query sets no criteria, and that null is passed on to
		// count and findAll as is.
		Specifications<VmoLogevent> jpaQuery = LoggingSpecs.buildQuery(query);
		
		// First check total count
		long count = repository.count(jpaQuery);

		LogQueryResult queryResult = new LogQueryResult();
		queryResult.setTotalCount(count);

		if (count > 0) {
			// then fetch
			int fetchLimit = query.getFetchLimit();
			int hardFetchLimit = PolicyConstants.getLogEventsHardFetchLimit();

			// Example: with a hard limit of 1000, a fetch limit of 0 or 5000 becomes 1000, while
			// 50 stays 50.
			if (fetchLimit <= 0 || fetchLimit > hardFetchLimit) {
				fetchLimit = hardFetchLimit;
			}

			// Only the first page is read, so the total count can be larger than the number of
			// elements returned.
			List<VmoLogevent> list = repository.findAll(jpaQuery, new PageRequest(0, fetchLimit, Sort.Direction.DESC, "logTimeStamp")).getContent();

			queryResult.setElements(DunesObjectConvertor
					.convertEntityToModelObjects(list));
		}
		return queryResult;
	}

	public void purgeLogs(Date from, Date to, int severity) {
		log.trace("--Purging Logs from '" + from + "' to '" + to + "' with severity '"
				+ severity + "'");

		// retrieveLogEvents returns an empty list when the lookup fails, so a failed lookup
		// deletes nothing and does not throw.
		List<VmoLogevent> logsToDelete = retrieveLogEvents(from, to, severity);

		repository.deleteInBatch(logsToDelete);
	}

	@SuppressWarnings("deprecation")
	public LogEvent insertLogEvent(int severity, String shortDescription,
			String longDescription, String originatorUri,
			String originatorUserName, String originatorId) {
		log.trace("--Inserting LogEvent ( '" + severity + "', '"
				+ longDescription + "' - originatorUri:'" + originatorUri + "' )");

		VmoLogevent newLogEvent = new VmoLogevent();
		newLogEvent.setSeverity(new BigDecimal(severity));
		newLogEvent.setShortDescription(newLogEvent.abbreviateShortDescription(
				shortDescription, log));
		newLogEvent.setLongDescription(newLogEvent.abbreviateLongDescription(
				longDescription, log));
		newLogEvent.setOriginatorUri(originatorUri);
		newLogEvent.setOriginatorUserName(originatorUserName);
		newLogEvent.setOriginatorId(originatorId);
		

		// The timestamp is the server's clock at insert time; callers cannot supply it.
		newLogEvent.setLogTimeStamp(new Date());

		// A failed save is logged and turned into a null return instead of an exception, so
		// callers must handle null.
		try {
			newLogEvent = repository.save(newLogEvent);
		} catch (Exception ex) {
			log.error("Unable to insert a LogEvent", ex);
			newLogEvent = null;
		}

		if (null == newLogEvent) {
			return null;
		} else {
			return newLogEvent.toModel();
		}
	}

	@Override
	@Transactional(readOnly = true)
	public List<String> findLogEventOriginatorsForDeletion() {
		log.trace("Searching log event originators for deletion...");

		// Passes the policy maximum to the repository query, which picks the originators.
		int maxEvents = PolicyConstants.getMaxLogEvents();
		return repository.findLogEvenCandidatesToDelete(maxEvents);
	}

	@Override
	public int deleteLogEventsPerOriginator(List<String> originators, int maxEvents) {
		log.trace("Performing log event purging by originator id...");

		int res = 0;
		// Adds up the per-originator delete counts; an empty list returns 0.
		for (String originator : originators) {
			res += repository.deleteLogEventsPerOriginator(originator, maxEvents);
		}

		return res;
	}

	@Override
	public int deleteExpiredLogEvents(int expireDays) {
		log.trace("Performing log event purging for expired events...");

		// Example: expireDays 30 deletes the events older than the current time minus 30 calendar
		// days.
		Timestamp expiredTimestamp = calculateExpiredDate(expireDays);
		log.info("Deleting log events before: {}", expiredTimestamp);
		return repository.deleteExpireLogEvents(expiredTimestamp);
	}

	/**
	 * Purge the logs of passed originator id up to the number of logs
	 * 
	 * @param originatorId
	 * @param logToRemoveCount
	 */
	protected void doPurge(String originatorId, long logToRemoveCount) {
		// Reads the logToRemoveCount oldest events of the originator. The count is cast to int,
		// and PageRequest rejects a page size below 1.
		Page<VmoLogevent> eventsToDelete = repository.findAll(
				LoggingSpecs.withOriginatorId(originatorId), new PageRequest(0, (int) logToRemoveCount, Sort.Direction.ASC, "logTimeStamp"));

		if (eventsToDelete != null && eventsToDelete.getNumberOfElements() > 0) {
			repository.deleteInBatch(eventsToDelete);
			repository.flushAndClear();
		}

	}

	@Transactional(readOnly = true)
	public LogEvent getLogEventForId(String id) {
		try {
			// A lookup error is logged as a warning and returns null, the same result as an id
			// that is not found.
			VmoLogevent logEvent = repository.findOne(id);
			
			if(logEvent == null) {
				return null;
			}
			
			return logEvent.toModel();
		} catch (Exception ex) {
			log.warn("Unable to find a log event for id '" + id + "' (Reason : "
					+ ex.getMessage() + ")");
			return null;
		}
	}

	public void removeLogForOriginatorId(String originatorId) {
		int max = PolicyConstants.getMaxLogEvents();
		
		// All events of the originator are deleted, but only when the policy maximum is positive;
		// errors are logged, not thrown.
		if (max > 0 && originatorId != null) {
			try {
				List<VmoLogevent> list = repository.findAll(
						LoggingSpecs.withOriginatorId(originatorId), new Sort(
								"logTimeStamp"));

				if (null != list) { // Should not happened.
					repository.deleteInBatch(list);
				}

			} catch (Exception ex) {
				log.error("Unable to get event logs for originator id ('"
						+ originatorId + "')", ex);
			}
		}
	}
	@Deprecated
	@Override
	public void purgeLogEventsByDistinctOriginatorId() {
		// Always throws, whatever the state.
		throw new UnsupportedOperationException("purgeLogEventsByDistinctOriginatorId method unavailable!");
	}

	private Timestamp calculateExpiredDate(int expireDays) {
		Calendar cal = Calendar.getInstance();
		// Counts back in the default calendar and time zone; a negative expireDays gives a time in
		// the future.
		cal.add(Calendar.DATE, -expireDays);
		return new Timestamp(cal.getTimeInMillis());
	}

	private List<VmoLogevent> retrieveLogEvents(Date from, Date to, int severity) {
		log.trace("--Retrieve Logs from '" + from + "' to '" + to + "' with severity '" + severity + "'");
		
		List<VmoLogevent> retLogs = null;

		try {
			Sort sort = new Sort("logTimeStamp");
			// The severity filter always applies, and each date that is set adds an inclusive
			// bound. Example: a null from with a set to selects the events at or before to.
			if (from == null) {
				if (to == null) {
					retLogs = repository.findAll(LoggingSpecs.withSeverityGreaterThanOrEqualTo(severity), sort);
				} else {
					retLogs = repository.findAll(
							Specifications.where(LoggingSpecs.withLogTimeBefore(to)).and(LoggingSpecs.withSeverityGreaterThanOrEqualTo(severity)), 
							sort);
				}
			} else if (to == null) {
				retLogs = repository.findAll(
						Specifications.where(LoggingSpecs.withLogTimeAfter(from)).and(LoggingSpecs.withSeverityGreaterThanOrEqualTo(severity)), 
						sort);
			} else {
				retLogs = repository.findAll(
						Specifications.where(LoggingSpecs.withLogTimeAfter(from))
						.and(LoggingSpecs.withLogTimeBefore(to))
						.and(LoggingSpecs.withSeverityGreaterThanOrEqualTo(severity)), 
						sort);
			}
		} catch (Exception ex) {
			retLogs = null;
			log.error("Unable to retrieve 'LogEventData' objects", ex);
		}

		if (retLogs == null) {
			retLogs = new ArrayList<VmoLogevent>();
		}

		return retLogs;
	}
}
