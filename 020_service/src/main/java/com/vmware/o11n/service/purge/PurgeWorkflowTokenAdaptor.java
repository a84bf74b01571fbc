package com.vmware.o11n.service.purge;

import ch.dunes.model.util.PolicyConstants;

import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Provides ability to purge workflow executions (workflow tokens). Each workflow
 * will have at most a certain number of executions stored in the database. If this
 * number is exceeded the oldest entries will be removed. Resource is registered as a managed
 * bean in the applicationContext, opening it up for remote management.
 */
@Component("workflowTokenPurgeAdaptor")
@ManagedResource(objectName = "com.vmware.o11n:name=workflowTokenPurge", description = "Purge Workflow executions")
public class PurgeWorkflowTokenAdaptor extends AbstractPurgeAdaptor {

    private static final String PURGE_WORKFLOW_TOKENS_TASK_NAME = "Purge Workflow Tokens";
    private static final String PREPARE_WORKFLOW_LIST = "Prepare Workflow list";
    private static final String DELETE_WORKFLOW_TOKENS_TASK_NAME = "Delete Workflow executions";

    private static Logger log = LoggerFactory.getLogger(PurgeWorkflowTokenAdaptor.class);

    @Autowired
    private IWorkflowRuntimeService workflowRuntimeService;

    /**
     * Trigger execution rotation logic. This will be exposed as a remote JMX operation,
     * resulting in purging the oldest workflow executions (workflow tokens) for all workflows.
     *
     * @throws Exception
     */
    @ManagedOperation
    public Map<String, Object> purgeExecutions() throws Exception {
        Map<String, Object> m = new HashMap<String, Object>();
        // purge returns null when the node is not running, and this line would then throw
        // NullPointerException.
        IStatistics ti = super.purge();
        m.put(getPropertyName(ti.getQualifiedName(), "timeInMilis"), ti.getTimeInMilis());
        m.put(getPropertyName(ti.getQualifiedName(), "processedItemsCount"), ti.getProcessedItemsCount());
        return m;
    }

    /*
     * build property name based on a qualified name
     */
    private String getPropertyName(List<String> names, String property) {
        StringBuffer qn = new StringBuffer();
        for (String name : names) {
            // For example, [Purge Workflow Tokens] with property "processedItemsCount" gives
            // "[Purge Workflow Tokens].processedItemsCount".
            qn.append('[').append(name).append("]");
        }
        qn.append(".").append(property);
        return qn.toString();
    }

    /* (non-Javadoc)
     * @see com.vmware.o11n.service.purge.AbstractPurgeAdaptor#doPurge()
     */
    @Override
    public IStatistics doPurge() throws Exception {
        StopWatchTaskInfoDecorator purgeInfo = new StopWatchTaskInfoDecorator(
                new CompositeStatistics(PURGE_WORKFLOW_TOKENS_TASK_NAME));
        StopWatchTaskInfoDecorator prepWflList = new StopWatchTaskInfoDecorator(
                new CompositeStatistics(PREPARE_WORKFLOW_LIST));
        purgeInfo.addChildTask(prepWflList);

        purgeInfo.start();

        prepWflList.start();
        // create a map content: key = distinct workflow id and count for items to be deleted
        Map<String, Long> toDelete = workflowRuntimeService.findWorkflowIdByDistinctWorkflowIdForDelete();
        prepWflList.stop();

        try {
            for (Map.Entry<String, Long> entry : toDelete.entrySet()) {
                // get oldest items that are beyond threshold
                long tokenToRemoveCount = entry.getValue();
                String workfowId = entry.getKey();
                // Workflows with a zero or negative count are skipped.
                if (tokenToRemoveCount > 0) {
                    log.info("Removing oldest workflow tokens for execution id '" + workfowId + "'");
                    // Each query returns at most one batch of the oldest completed token ids above
                    // the per-workflow limit.
                    List<String> tokensIdsTodelete = workflowRuntimeService.findCompletedWorkflowTokenIdsOrderedByStartDate(
                            workfowId,
                            PolicyConstants.getMaxTaskWorkflowTokens(),
                            PolicyConstants.getPurgeExecutionsBatchSize());
                    log.debug(String.format("Found %s token ids for deletion for workflow id '%s'.",
                            tokensIdsTodelete.size(), workfowId));

                    // read in tokensIdsTodelete only BATCH_SIZE ids and iterate this operation
                    boolean hasMore = !CollectionUtils.isEmpty(tokensIdsTodelete);
                    boolean completed = false;
                    // The loop ends on an empty read or when a read returns fewer ids than a full
                    // batch. For example, with a batch of 100, reads of 100, 100 and then 37 ids
                    // give three deletes. A read of exactly 100 followed by an empty read ends on
                    // hasMore.
                    while (hasMore && !completed) {
                        // batch size larger than current read - put flag to terminate the loop
                        completed = tokensIdsTodelete.size()
                                < PolicyConstants.getPurgeExecutionsBatchSize();
                        // delete - a batch only
                        StopWatchTaskInfoDecorator delWflTokens = new StopWatchTaskInfoDecorator(
                                new CompositeStatistics(DELETE_WORKFLOW_TOKENS_TASK_NAME));
                        delWflTokens.start();
                        int delCount = workflowRuntimeService.purgeWorkflowTokens(tokensIdsTodelete);
                        delWflTokens.stop();
                        log.info(String.format("Removed %s workflow tokens for workflow id '%s'. (%s ms)", delCount, workfowId,
                                delWflTokens.getTimeInMilis()));
                        // The total counts ids actually deleted, which can be fewer than the ids
                        // read.
                        purgeInfo.incProcessedItemsCount(delCount);

                        if (!completed) {
                            // Deleted rows have left the result, so running the same query again
                            // yields the next batch.
                            tokensIdsTodelete = workflowRuntimeService.findCompletedWorkflowTokenIdsOrderedByStartDate(
                                    workfowId,
                                    PolicyConstants.getMaxTaskWorkflowTokens(),
                                    PolicyConstants.getPurgeExecutionsBatchSize());
                            hasMore = !CollectionUtils.isEmpty(tokensIdsTodelete);
                            log.debug(String.format("Found %s token ids for deletion for workflow id '%s'.",
                                    tokensIdsTodelete.size(), workfowId));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error("Unable to purge workflow tokens by distinct workflow id", ex);
        } finally {
            // In finally, so the total time and the log are produced even after an error.
            purgeInfo.stop();
            log.info(String.format("Purging workflow tokens done (in %s). %s tokens purged ",
                    purgeInfo.getTimeInMilis(),
                    purgeInfo.getProcessedItemsCount()));
            log.info(purgeInfo.prettyPrint());
        }
        return purgeInfo;
    }
}
