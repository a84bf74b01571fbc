/*
 * Pages through the ids of finished workflow tokens whose execution stack begins with a given
 * workflow id, newest start date first.
 */
package com.vmware.o11n.service.repository.support;

import com.vmware.o11n.service.repository.WorkflowTokenRepositoryCustom;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

public class WorkflowTokenRepositoryImpl implements WorkflowTokenRepositoryCustom {

  private static final String QRY_FIND_COMPLETED_WFT_IDS = "select wt.id from VmoWorkflowtoken wt \n" +
      "  where ( wt.wfExecutionStack like :wfId) \n" +
      "          and wt.globalState in ('completed','failed','canceled') \n" +
      "  order by wt.startDate desc";
  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public List<String> findCompletedWorkflowTokenIdsOrderedByStartDate(String workflowId, int from, int count) {
    TypedQuery<String> select = entityManager.createQuery(QRY_FIND_COMPLETED_WFT_IDS, String.class).setFirstResult(from);
    if(from > 0) {
      select.setFirstResult(from);
    }
    // A count of 0 or less leaves the result unbounded; from selects the first row to return, 0
    // meaning the start.
    if (count > 0) {
      select.setMaxResults(count);
    }
    // Appending % makes LIKE a prefix match, so "wf1" also matches stacks starting with "wf12".
    String startsWithWorkflowId = workflowId + "%";
    return select.setParameter("wfId", startsWithWorkflowId).getResultList();
  }

}
