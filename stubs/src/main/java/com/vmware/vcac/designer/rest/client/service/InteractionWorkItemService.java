// Stand-in for the designer service's work item client: created work items are kept in an in-process record (the designer server is not rebuilt).
package com.vmware.vcac.designer.rest.client.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.vmware.vcac.designer.rest.stubs.InteractionWorkItem;
import com.vmware.vcac.platform.rest.client.RestClient;
import com.vmware.vcac.platform.rest.client.services.AbstractService;

/**
 * Creates user-interaction work items. The designer server is not rebuilt: work items are kept
 * by id in an in-process record.
 */
public class InteractionWorkItemService extends AbstractService {

    private static final Logger logger = LoggerFactory.getLogger(InteractionWorkItemService.class);
    private static final Map<String, InteractionWorkItem> WORK_ITEMS = new LinkedHashMap<String, InteractionWorkItem>();

    public InteractionWorkItemService(RestClient restClient) {
        super(restClient);
    }

    /**
     * Records the work item (an id is assigned when it has none) and returns its id.
     */
    public String createWorkItem(InteractionWorkItem workItem) {
        if (workItem.getId() == null) {
            workItem.setId(UUID.randomUUID().toString());
        }
        synchronized (WORK_ITEMS) {
            WORK_ITEMS.put(workItem.getId(), workItem);
        }
        logger.info("Work item {} for workflow run {} assigned to {} (designer endpoint {})", workItem.getId(),
                workItem.getWorkflowExecutionId(), workItem.getAssignees(), getRestClient().appendToRoot(""));
        return workItem.getId();
    }

    /** The work items created so far in this process. */
    public static List<InteractionWorkItem> getWorkItems() {
        synchronized (WORK_ITEMS) {
            return Collections.unmodifiableList(new ArrayList<InteractionWorkItem>(WORK_ITEMS.values()));
        }
    }
}
