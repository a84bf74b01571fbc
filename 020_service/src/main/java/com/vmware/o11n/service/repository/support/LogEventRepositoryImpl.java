/*
 * Trims stored log events per originator. A native SQL query finds originators over a limit, and
 * for one originator a JPQL query finds a cutoff timestamp that a JPQL bulk delete then uses.
 */
package com.vmware.o11n.service.repository.support;

import com.vmware.o11n.service.repository.LogEventRepositoryCustom;

import java.sql.Timestamp;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

public class LogEventRepositoryImpl implements LogEventRepositoryCustom {

  @PersistenceContext
  private EntityManager entityManager;
  
  @Override
  public List<String> findLogEvenCandidatesToDelete(int maxEvents) {
    
    String findCandidates = "select originatorid "
        + "from vmo_logevent group by originatorid "
        + "having count(*) > " + maxEvents; 
    
    return entityManager.createNativeQuery(findCandidates).getResultList();

  }

  @Override
  public int deleteLogEventsPerOriginator(String originator,int maxEvents) {
    
    
    // Sorts newest first and skips maxEvents rows, so the one row read is the (maxEvents+1)-th
    // newest timestamp: with 10, 9, 8, 7, 6 and maxEvents 3 it is 7.
    Query query = entityManager.createQuery(
        "select logTimeStamp from VmoLogevent" + 
            " where originatorId = :originatorid" + " order by logTimeStamp desc")
            .setFirstResult(maxEvents)
            .setMaxResults(1);
    
    Query delete = entityManager.createQuery(
        "delete from VmoLogevent" +
        " where originatorId = :originatorid and logTimeStamp < :logtimestamp");
    
    @SuppressWarnings("unchecked")
    List<Timestamp> list = query.setParameter("originatorid", originator).getResultList();
    int res = 0;    
    // An empty list means the originator has at most maxEvents events, so nothing is deleted and 0
    // is returned. Otherwise only rows strictly older than the cutoff are deleted, so 7 and any
    // ties with it stay.
    if (!list.isEmpty()) {
      Timestamp ts = list.get(0);
      res = delete.setParameter("originatorid", originator).setParameter("logtimestamp", ts).executeUpdate(); 
    }
    
    return res;
  }

}
