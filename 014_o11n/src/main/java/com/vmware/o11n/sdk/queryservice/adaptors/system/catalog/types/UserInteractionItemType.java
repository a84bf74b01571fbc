/*
 * Adapts workflow inputs, exposed as user interactions, to the catalog query service, naming them
 * by id. Query rows and inventory items report id, name, description, creation date as an ISO
 * string, state string and type. The inventory path is not taken from the caller. Instead it is
 * derived from the interaction href under its workflow execution, built from the input's workflow
 * token, and split into segments with an empty service context. Related-object lookups are not
 * supported.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.WorkflowInput;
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
import java.util.Collection;

import org.springframework.util.StringUtils;

public class UserInteractionItemType extends CatalogItemType<WorkflowInput> {

  public UserInteractionItemType() {
    this.dunesName = "WorkflowInput";
    this.name = TypeMapper.getSDKTypeName(dunesName);

    this.properties.put("id", "getId");
    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");
    this.properties.put("state", "getState");
    // The property key is createDate while the getter it maps to is getCreationDate.
    this.properties.put("createDate", "getCreationDate");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName,
          WorkflowInput dunesResult) {
      throw new UnsupportedOperationException();
  }

  @Override
  public String getNameProperty() {
    // User interactions are named by id, not by their name.
    return "id";
  } 

  @Override
  public QueryResultElement toQueryResultElement(WorkflowInput workflowInput, boolean withDetails) {
    URI uri = null;
    try {
      uri = URIGenerator.toUri(workflowInput).getURI();
    } catch (Exception e) {
      throw new RestApiException(e);
    }
      
    QueryResultElement el = new QueryResultElement(uri, null);
    // When details are requested, the row becomes a details element whose inventory item carries
    // only the href-derived path and empty service context, without attributes.
    if (withDetails) {
        QueryResultElementDetails elDetails = new QueryResultElementDetails(uri, null);
        elDetails.setDetailInventoryItem(toInventoryItem(workflowInput));
        el = elDetails;
    } 
      
    el.addEntry(new QueryResultEntry("id", workflowInput.getId(), null));
    el.addEntry(new QueryResultEntry("name", workflowInput.getName(), workflowInput.getName()));
    el.addEntry(new QueryResultEntry("description", workflowInput.getDescription(), workflowInput.getDescription()));
    // The creation date is formatted once and used as both values of the entry.
    String dateAsString = DateUtils.asISODate(workflowInput.getCreationDate());
    el.addEntry(new QueryResultEntry("createDate", dateAsString, dateAsString));
    el.addEntry(new QueryResultEntry("state", workflowInput.getStateAsString(), workflowInput.getStateAsString()));
    el.addEntry(new QueryResultEntry("type", workflowInput.getDunesObjectName(), null));
    
    return el;
  }
    
  @Override
  public WorkflowInput newInstance(String dunesId) {
    return new WorkflowInput(dunesId);
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] parentPathSegments, WorkflowInput workflowInput) {
    // parentPathSegments is unused; the location comes entirely from the workflow token.
    SystemInventoryItem item = toInventoryItem(workflowInput);
    item.addAttribute("id", new Attribute("id", workflowInput.getId()));
    item.addAttribute("name", new Attribute("name", workflowInput.getName()));
    // A null or blank description is omitted here but always appears in the query row.
    if (StringUtils.hasText(workflowInput.getDescription())) {
      item.addAttribute("description", new Attribute("description", workflowInput.getDescription()));
    }
    // The date is formatted the same way as in the query row, so both views show the same string.
    String dateAsString = DateUtils.asISODate(workflowInput.getCreationDate());
    item.addAttribute("createDate", new Attribute("createDate", dateAsString));
    item.addAttribute("state", new Attribute("state", workflowInput.getStateAsString()));
    item.addAttribute("type", new Attribute("type", workflowInput.getDunesObjectName()));
    return item;
  }

  private SystemInventoryItem toInventoryItem(WorkflowInput workflowInput) {
    // Assigned inside the try block; every failure path there throws, so it is always set when the
    // item is built.
    String[] pathSegments;
    try {
      WorkflowToken token = workflowInput.getWorkflowToken();
      // With no token, no execution href can be built; this RestApiException is itself caught
      // below and wrapped in another one.
      if (token == null) {
        throw new RestApiException("Unable to retrieve workflow token for user interaction: " + workflowInput.getId());
      }
      String workflowId = token.getWorkflowId();
      // The execution href comes from the token's workflow id and token id, and the interaction
      // href is derived from it.
      String wfExecutionHref = WorkflowControllerUtils.buildWorkflowExecutionRelativeHRef(workflowId, token.getId());
      String interactionPath = WorkflowControllerUtils.buildUserInteractionHref(wfExecutionHref);
      // strip the leading slash so the split yields no empty first segment
      interactionPath = StringUtils.trimLeadingCharacter(interactionPath, '/');
      // String.split also drops trailing empty strings, so "a/b/" splits to ["a", "b"] just as
      // "a/b" does.
      pathSegments = interactionPath.split("/");
    } catch (Exception e) {
      // Any failure here, including a missing token or an error while building the hrefs, surfaces
      // as a RestApiException.
      throw new RestApiException(e);
    }
    SystemInventoryItem item = new SystemInventoryItem(pathSegments);
    // The service context is empty, unlike "/packages" and "/tasks", so only the segments taken
    // from the href locate the item.
    item.setServiceContext("");
    return item;
  }
}
