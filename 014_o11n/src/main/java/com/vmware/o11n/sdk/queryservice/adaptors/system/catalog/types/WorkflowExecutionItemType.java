/*
 * Adapts workflow runs, represented as WorkflowToken objects, to catalog queries. The constructor
 * registers property-to-getter mappings but no relations. toQueryResultElement and the public
 * toInventoryItem emit the same fields, skipping business state, end date and workflow id when
 * those are absent. Both rely on the private toInventoryItem, which derives the item path from the
 * run's relative href and returns null when the token cannot resolve its workflow. getWorkflowId
 * logs a failure and returns null, so a token whose workflow cannot be read still produces output,
 * just without that field.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.WorkflowToken;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultElementDetails;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.sdk.util.DateUtils;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class WorkflowExecutionItemType extends CatalogItemType<WorkflowToken> {
	/** Logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowExecutionItemType.class);

	public WorkflowExecutionItemType() {
		this.dunesName = "WorkflowToken";
		this.name = TypeMapper.getSDKTypeName(dunesName);
		this.properties.put("id", "getId");
		this.properties.put("name", "getName");
		this.properties.put("state", "getGlobalState");
		this.properties.put("businessState", "getBusinessState");
		this.properties.put("startedBy", "getRunningUserName");
		this.properties.put("startDate", "getStartDate");
		this.properties.put("endDate", "getEndDate");
		this.properties.put("workflowId", "getWorkflowId");
	}

	/**
	 * No relations are registered, so every relation name yields a new empty list.
	 */
	@Override
	public Collection<? extends DunesObject> findRelatedObjects(String relationName, WorkflowToken dunesResult) {
		return new ArrayList<>();
	}

	@Override
	public String getNameProperty() {
		// Runs use id rather than name as their naming property.
		return "id";
	}

	@Override
	public QueryResultElement toQueryResultElement(WorkflowToken workflowToken, boolean withDetails) {
		URI uri = null;
		try {
			uri = URIGenerator.toUri(workflowToken).getURI();
		} catch (Exception e) {
			throw new RestApiException(e);
		}

		QueryResultElement el = new QueryResultElement(uri, null);

		// With details, the plain element is replaced by a details element whose inventory item
		// comes from the private toInventoryItem. That item is null for a token in a broken state,
		// yet the element is still returned with its entries.
		if (withDetails) {
			QueryResultElementDetails elDetails = new QueryResultElementDetails(uri, null);
			elDetails.setDetailInventoryItem(toInventoryItem(workflowToken));
			el = elDetails;
		}

		el.addEntry(new QueryResultEntry("id", workflowToken.getId(), null));
		// Only name passes its value a second time; the other entries pass null there.
		el.addEntry(new QueryResultEntry("name", workflowToken.getName(), workflowToken.getName()));
		el.addEntry(new QueryResultEntry("state", workflowToken.getGlobalState(), null));

		if (workflowToken.getBusinessState() != null) {
			el.addEntry(new QueryResultEntry("businessState", workflowToken.getBusinessState(), null));
		}

		el.addEntry(new QueryResultEntry("startedBy", workflowToken.getRunningUserName(), null));
		// Start date is always formatted, while end date and business state are added only when
		// non-null.
		el.addEntry(new QueryResultEntry("startDate", DateUtils.asISODate(workflowToken.getStartDate()), null));

		if (workflowToken.getEndDate() != null) {
			el.addEntry(new QueryResultEntry("endDate", DateUtils.asISODate(workflowToken.getEndDate()), null));
		}

		el.addEntry(new QueryResultEntry("type", workflowToken.getDunesObjectName(), null));

		// Goes through the logging wrapper, so a failure here only drops the workflowId entry
		// instead of aborting the element.
		String wfId = getWorkflowId(workflowToken);
		if (wfId != null) {
			el.addEntry(new QueryResultEntry("workflowId", wfId, null));
		}
		return el;
	}

	@Override
	public WorkflowToken newInstance(String dunesId) {
		return new WorkflowToken(dunesId);
	}

	/**
	 * The item's path comes from the token's own href rather than from parentPathSegments.
	 */
	@Override
	public SystemInventoryItem toInventoryItem(String[] parentPathSegments, WorkflowToken workflowToken) {
		// This can return null for a token in a broken state, in which case no item is built.
		SystemInventoryItem item = toInventoryItem(workflowToken);
		// Callers must expect null here, because the attributes below cannot be attached without
		// an item.
		if (item == null) {
			return null;
		}

		// These attributes mirror the entries written by toQueryResultElement, under the same
		// names and conditions.
		item.addAttribute("id", new Attribute("id", workflowToken.getId()));
		item.addAttribute("name", new Attribute("name", workflowToken.getName()));
		item.addAttribute("state", new Attribute("state", workflowToken.getGlobalState()));
		if (workflowToken.getBusinessState() != null) {
			item.addAttribute("businessState", new Attribute("businessState", workflowToken.getBusinessState()));
		}
		item.addAttribute("startedBy", new Attribute("startedBy", workflowToken.getRunningUserName()));
		item.addAttribute("startDate", new Attribute("startDate", DateUtils.asISODate(workflowToken.getStartDate())));
		if (workflowToken.getEndDate() != null) {
			item.addAttribute("endDate", new Attribute("endDate", DateUtils.asISODate(workflowToken.getEndDate())));
		}
		item.addAttribute("type", new Attribute("type", workflowToken.getDunesObjectName()));

		String wfId = getWorkflowId(workflowToken);
		if (wfId != null) {
			item.addAttribute("workflowId", new Attribute("workflowId", wfId));
		}

		return item;
	}

	private String getWorkflowId(WorkflowToken wfToken) {
		try {
			// Any exception is logged at error level with the token's name and id, and the caller
			// receives null.
			return wfToken.getWorkflowId();
		} catch (Exception e) {
			LOGGER.error("Unable to get workflow for workflotoken name: {}, id: {}", wfToken.getName(), wfToken.getId());
			return null;
		}
	}

	/**
	 * Builds an item carrying only a path and an empty service context. The path is the relative
	 * execution href split into segments; for example, "/a/b/c" becomes {"a","b","c"}. Any failure
	 * is logged at debug level and yields null.
	 */
	private SystemInventoryItem toInventoryItem(WorkflowToken workflowToken) {
		String[] workflowExecutionPath = null;
		// An error might occur here because workflow token is in a
		// intermediate state
		// for example if the system crashes or something else happens
		try {
			String workflowId = workflowToken.getWorkflowId();

			String relative = WorkflowControllerUtils.buildWorkflowExecutionRelativeHRef(workflowId,
					workflowToken.getId());
			// The leading '/' is trimmed first; otherwise "/a/b".split("/") would produce an empty
			// first segment, giving {"","a","b"}.
			relative = org.springframework.util.StringUtils.trimLeadingCharacter(relative, '/');
			workflowExecutionPath = relative.split("/");
		} catch (Exception e) {
			LOGGER.debug("WorflowExecution [" + workflowToken.getId() + "] is in wrong state, missing executionstack",
					e);
			return null;
		}

		SystemInventoryItem item = new SystemInventoryItem(workflowExecutionPath);
		item.setServiceContext("");

		return item;

	}
}
