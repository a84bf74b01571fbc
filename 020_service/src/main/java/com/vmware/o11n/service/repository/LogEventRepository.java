/*
 * Repository for log events that combines inherited operations, the per-originator methods of
 * LogEventRepositoryCustom, and two JPQL queries that count events by originator and delete events
 * by timestamp.
 */
package com.vmware.o11n.service.repository;

import com.vmware.o11n.service.domain.VmoLogevent;
import com.vmware.o11n.service.repository.support.VcoCustomRepository;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface LogEventRepository extends VcoCustomRepository<VmoLogevent>, LogEventRepositoryCustom {

	// Pairs of originator id and event count for originators above the given count
	@Query("select l.originatorId,count(l) from VmoLogevent l group by l.originatorId having count(l)>?1")
	public abstract List<Object[]> countsByOriginatorId(long maxNumberOfEvents);

	@Query("delete from VmoLogevent where logTimeStamp < :expiredTimestamp")
	@Modifying
	public abstract int deleteExpireLogEvents(@Param("expiredTimestamp") Timestamp expiredTimestamp);
}
