package com.vmware.o11n.web.workflow;

import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.GenericPluginInventoryItem;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.util.DateUtils;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.sdk.util.WebContainerUtils;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecution;
import com.vmware.o11n.sdk.workflow.model.WorkflowExecutionStackItem;
import com.vmware.o11n.web.common.model.Link;
import com.vmware.o11n.web.common.model.WsAttribute;
import com.vmware.o11n.web.workflow.model.WsLog;
import com.vmware.o11n.web.workflow.model.WsWorkflow;
import com.vmware.o11n.web.workflow.model.WsWorkflowExecution;
import com.vmware.o11n.web.workflow.model.WsWorkflowExecution.WorkflowExecutionState;
import com.vmware.o11n.web.workflow.model.WsWorkflowExecutionStackItem;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Helpers of the workflow and execution controllers: hrefs, execution links and state/severity mapping.
 */
public final class WorkflowControllerUtils {

    /**
     * These segments are joined into every href built here; changing one changes all workflow,
     * execution and category links.
     */
    public static final String WORKFLOWS_ROOT_PATH = "workflows";
    public static final String EXECUTIONS_ROOT_PATH = "executions";
    public static final String CATEGORIES_ROOT_PATH = "categories";
    public static final String INTERACTION_PATH = "interaction";

    private WorkflowControllerUtils() {
    }

    /**
     * Href of a workflow: {context}/workflows/{id}/.
     */
    public static String buildWorflowHref(HttpServletRequest request, String workflowId) {
        return WebContainerUtils.appendToPath(WebContainerUtils.getAbsoluteContextPath(request), WORKFLOWS_ROOT_PATH,
                workflowId);
    }

    /**
     * Href of a workflow, built from the request of the current thread; relative when there is none.
     */
    public static String buildWorkflowHref(String workflowId) {
        // The request is null outside a request-bound thread. The href is then relative, e.g.
        // "/workflows/w1/" for id "w1".
        HttpServletRequest request = currentRequest();
        if (request != null) {
            return buildWorflowHref(request, workflowId);
        }
        return "/" + WORKFLOWS_ROOT_PATH + "/" + workflowId + "/";
    }

    /**
     * Href of a workflow category, built from the request of the current thread; relative when there is none.
     */
    public static String buildWorkflowCategoryHRef(String categoryId) {
        // The category href falls back to a relative form the same way, e.g. "/categories/c1/".
        HttpServletRequest request = currentRequest();
        if (request != null) {
            return WebContainerUtils.appendToPath(WebContainerUtils.getAbsoluteContextPath(request),
                    CATEGORIES_ROOT_PATH, categoryId);
        }
        return "/" + CATEGORIES_ROOT_PATH + "/" + categoryId + "/";
    }

    /**
     * Href of an execution: {context}/workflows/{workflowId}/executions/{executionId}/.
     */
    public static String buildWorkflowExecutionHref(HttpServletRequest request, String workflowId,
            String executionId) {
        return WebContainerUtils.appendToPath(WebContainerUtils.getAbsoluteContextPath(request), WORKFLOWS_ROOT_PATH,
                workflowId, EXECUTIONS_ROOT_PATH, executionId);
    }

    /**
     * Href of an execution relative to the API root: /workflows/{workflowId}/executions/{executionId}/.
     */
    public static String buildWorkflowExecutionRelativeHRef(String workflowId, String executionId) {
        // No request is needed here. For example, workflow "w1" with execution "e1" gives
        // "/workflows/w1/executions/e1/".
        return "/" + WORKFLOWS_ROOT_PATH + "/" + workflowId + "/" + EXECUTIONS_ROOT_PATH + "/" + executionId + "/";
    }

    /**
     * Href of the user interaction of an execution, given the execution href.
     */
    public static String buildUserInteractionHref(String workflowExecutionHref) {
        return WebContainerUtils.appendToPath(workflowExecutionHref, INTERACTION_PATH);
    }

    /**
     * True when the workflow has its own icon.
     */
    public static Boolean hasCustomIcon(ch.dunes.model.workflow.Workflow workflow) {
        // A null workflow, or an icon id that is null, empty or only whitespace, gives FALSE.
        return Boolean.valueOf(workflow != null && StringUtils.hasText(workflow.getIconId()));
    }

    /**
     * A "down" link to an execution with its attributes; with keys given, only those attributes are kept.
     */
    public static Link buildExecutionLink(HttpServletRequest request, String workflowId, WorkflowExecution execution,
            List<String> keys) {
        Link link = new Link(Link.Relation.DOWN, buildWorkflowExecutionHref(request, workflowId, execution.getId()));
        addAttribute(link, keys, "id", execution.getId());
        addAttribute(link, keys, "name", execution.getName());
        WorkflowExecutionState state = computeWorkflowExecutionState(execution.getState());
        // A null server state gives a null "state" attribute rather than an error.
        addAttribute(link, keys, "state", state != null ? state.toString() : null);
        addAttribute(link, keys, "startDate", DateUtils.asISODate(execution.getStartDate()));
        // The end date, business state and content exception are added only when present. Every
        // other attribute is added even when its value is null.
        if (execution.getEndDate() != null) {
            addAttribute(link, keys, "endDate", DateUtils.asISODate(execution.getEndDate()));
        }
        if (StringUtils.hasText(execution.getBusinessState())) {
            addAttribute(link, keys, "businessState", execution.getBusinessState());
        }
        addAttribute(link, keys, "startedBy", execution.getStartedBy());
        if (StringUtils.hasText(execution.getContentException())) {
            addAttribute(link, keys, "contentException", execution.getContentException());
        }
        return link;
    }

    private static void addAttribute(Link link, List<String> keys, String name, String value) {
        // Null or empty keys keep every attribute. Otherwise names must match exactly, with case
        // significant.
        if (keys == null || keys.isEmpty() || keys.contains(name)) {
            link.addAttribute(new WsAttribute(name, value));
        }
    }

    /**
     * The full view of an execution with its links (state, logs, interaction, presentation) and, when asked,
     * its execution stack.
     */
    public static WsWorkflowExecution buildDetailedWorkflowExecution(WorkflowExecution execution, String workflowId,
            boolean hasPresentationExecution, boolean showDetails, HttpServletRequest request) {
        WsWorkflowExecution result = new WsWorkflowExecution(execution);
        String href = buildWorkflowExecutionHref(request, workflowId, execution.getId());
        result.setHRef(href);

        // The up link points to the list of executions of the workflow.
        result.addLink(new Link(Link.Relation.UP, WebContainerUtils.appendToPath(
                WebContainerUtils.getAbsoluteContextPath(request), WORKFLOWS_ROOT_PATH, workflowId,
                EXECUTIONS_ROOT_PATH)));
        result.addLink(new Link(Link.Relation.WORKFLOW, buildWorflowHref(request, workflowId)));
        result.addLink(new Link(Link.Relation.STATE, WebContainerUtils.appendToPath(href, Link.Relation.STATE)));
        result.addLink(new Link(Link.Relation.LOGS, WebContainerUtils.appendToPath(href, Link.Relation.LOGS)));
        result.addLink(new Link(Link.Relation.REMOVE, href));

        WorkflowExecutionState state = result.getState();
        // Only executions that are still active get a cancel link. It targets the same state href
        // as the state link.
        if (WorkflowExecutionState.RUNNING.equals(state) || WorkflowExecutionState.WAITING.equals(state)
                || WorkflowExecutionState.STATE_WAITING_ON_SIGNAL.equals(state)) {
            result.addLink(new Link(Link.Relation.CANCEL, WebContainerUtils.appendToPath(href, Link.Relation.STATE)));
        }
        // The interaction link appears only in the WAITING state, not while the execution waits on
        // a signal.
        if (WorkflowExecutionState.WAITING.equals(state)) {
            result.addLink(new Link(Link.Relation.INTERACTION, buildUserInteractionHref(href)));
        }
        if (hasPresentationExecution) {
            // The presentation instance shares the execution id.
            result.addLink(new Link(Link.Relation.PRESENTATION, WebContainerUtils.appendToPath(
                    buildWorflowHref(request, workflowId), Link.Relation.PRESENTATION, Link.Relation.INSTANCES,
                    execution.getId())));
        }

        // The stack is built only when details are requested and the execution has one. addLast
        // keeps the server order.
        if (showDetails && execution.getExecutionStack() != null) {
            Deque<WsWorkflowExecutionStackItem> stack = new ArrayDeque<WsWorkflowExecutionStackItem>();
            for (WorkflowExecutionStackItem item : execution.getExecutionStack()) {
                // Each stack item links to an inventory query for a System WorkflowExecution by
                // the item's execution id.
                String itemHref = InventoryServiceUtils.getQueryHref(request, "System", "WorkflowExecution",
                        item.getWorkflowExecutionId());
                stack.addLast(new WsWorkflowExecutionStackItem(item.getItemName(), item.getItemDisplayName(),
                        itemHref));
            }
            result.setExecutionStack(stack);
        }
        return result;
    }

    /**
     * Maps a server execution state ("running", "waiting-signal", ...) to the REST state; null stays null.
     */
    public static WorkflowExecutionState computeWorkflowExecutionState(String state) {
        // A null state returns null here, so fromValue never receives it.
        if (state == null) {
            return null;
        }
        return WorkflowExecutionState.fromValue(state);
    }

    /**
     * Maps a log event severity (0 info, 1 warning, 2 error) to the REST severity.
     */
    public static WsLog.Severity computeSeverity(int severity) {
        // Any value other than 0 or 1, including negative numbers, maps to ERROR.
        switch (severity) {
        case 0:
            return WsLog.Severity.INFO;
        case 1:
            return WsLog.Severity.WARNING;
        default:
            return WsLog.Severity.ERROR;
        }
    }

    /**
     * The workflow id of a workflow reference: its id, or else the last segment of its href.
     */
    public static String getWorkflowIdFromHref(WsWorkflow workflow) {
        if (workflow == null) {
            return null;
        }
        // An id with text wins over the href.
        if (StringUtils.hasText(workflow.getId())) {
            return workflow.getId();
        }
        String href = workflow.getHRef();
        if (!StringUtils.hasText(href)) {
            return null;
        }
        String trimmed = StringUtils.trimTrailingCharacter(href, '/');
        int index = trimmed.lastIndexOf('/');
        return index >= 0 ? trimmed.substring(index + 1) : trimmed;
    }

    /**
     * An inventory item for an execution, with the attributes named in keys (all when keys is empty).
     */
    public static InventoryItem toInventoryItem(WorkflowExecution execution, List<String> keys) {
        GenericPluginInventoryItem item = new GenericPluginInventoryItem();
        // Unlike buildExecutionLink, this always adds the business state and who started the
        // execution, even when blank, and never adds the content exception.
        addItemAttribute(item, keys, "id", execution.getId());
        addItemAttribute(item, keys, "name", execution.getName());
        WorkflowExecutionState state = computeWorkflowExecutionState(execution.getState());
        addItemAttribute(item, keys, "state", state != null ? state.toString() : null);
        addItemAttribute(item, keys, "startDate", DateUtils.asISODate(execution.getStartDate()));
        if (execution.getEndDate() != null) {
            addItemAttribute(item, keys, "endDate", DateUtils.asISODate(execution.getEndDate()));
        }
        addItemAttribute(item, keys, "businessState", execution.getBusinessState());
        addItemAttribute(item, keys, "startedBy", execution.getStartedBy());
        return item;
    }

    private static void addItemAttribute(GenericPluginInventoryItem item, List<String> keys, String name,
            String value) {
        // Same filter as the link attributes: null or empty keys keep every attribute.
        if (keys == null || keys.isEmpty() || keys.contains(name)) {
            item.addAttribute(new Attribute(name, value));
        }
    }

    private static HttpServletRequest currentRequest() {
        // There are no attributes when no request is bound to the thread. Attributes that are not
        // servlet attributes also give null.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            return ((ServletRequestAttributes) attributes).getRequest();
        }
        return null;
    }
}
