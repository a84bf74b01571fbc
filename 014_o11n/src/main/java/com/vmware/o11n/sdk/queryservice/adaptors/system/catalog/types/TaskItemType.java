/*
 * Adapts tasks to the catalog query service, naming them by id rather than by name. Query rows and
 * inventory items both report id, name, description, a state string from TaskControllerUtils, the
 * linked workflow's name and href when a workflow is set, edit and execute rights from
 * AccessRightsHelper, and the type. Inventory items sit at a single-segment path of the task id
 * under "/tasks", whatever parent path is passed. The only registered relation, "executions", maps
 * to the task's workflow tokens.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.task.Task;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultElementDetails;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.web.task.TaskControllerUtils;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.net.URI;
import java.util.Collection;

public class TaskItemType extends CatalogItemType<Task> {

  public TaskItemType() {
    this.dunesName = "Task";
    this.name = TypeMapper.getSDKTypeName(dunesName);

    this.properties.put("id", "getId");
    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");
    this.properties.put("state", "getState");

    // findRelatedObjects does not check the relation name, so any name yields the workflow tokens.
    this.relations.add("executions");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName, Task task) {
    return task.getWorkflowTokens();
  }

  @Override
  public String getNameProperty() {
    // Tasks are named by their id, which is also the only segment of their inventory path.
    return "id";
  }

  @Override
  public QueryResultElement toQueryResultElement(Task task, boolean withDetails) {
    URI uri = null;
    try {
      uri = URIGenerator.toUri(task).getURI();
    } catch (Exception e) {
      throw new RestApiException(e);
    }

    QueryResultElement el = new QueryResultElement(uri, null);
    // When details are requested, the row becomes a details element for the same URI whose
    // inventory item carries only path and service context, not the attributes added by the public
    // overload.
    if (withDetails) {
      QueryResultElementDetails elDetails = new QueryResultElementDetails(uri, null);
      elDetails.setDetailInventoryItem(toInventoryItem(task));
      el = elDetails;
    }

    el.addEntry(new QueryResultEntry("id", task.getId(), null));
    el.addEntry(new QueryResultEntry("name", task.getName(), task.getName()));
    el.addEntry(new QueryResultEntry("description", task.getDescription(), task.getDescription()));
    // The raw state is converted to its string form before being stored.
    el.addEntry(new QueryResultEntry("state", TaskControllerUtils.toStateString(task.getState()),
        null));
    // Workflow name and href
    if (task.getWorkflow() != null) {
      // Both workflow fields are skipped when the task has no workflow; the href is built from the
      // workflow's id.
      el.addEntry(new QueryResultEntry("workflowName", task.getWorkflow().getName(), null));

      el.addEntry(new QueryResultEntry("workflowHref", WorkflowControllerUtils
          .buildWorkflowHref(task.getWorkflow().getId()), null));
    }
    // Rights are evaluated for this task at conversion time and stored as the strings "true" or
    // "false".
    String canEditValue = Boolean.toString(AccessRightsHelper.canEdit(task));
    el.addEntry(new QueryResultEntry("canEdit", canEditValue, null));
    String canExecuteValue = Boolean.toString(AccessRightsHelper.canExecute(task));
    el.addEntry(new QueryResultEntry("canExecute", canExecuteValue, null));
    el.addEntry(new QueryResultEntry("type", task.getDunesObjectName(), null));

    return el;
  }

  @Override
  public Task newInstance(String dunesId) {
    return new Task(dunesId);
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] pathSegments, Task task) {
    // The pathSegments argument is ignored; the path always comes from the task id.
    SystemInventoryItem item = toInventoryItem(task);
    item.addAttribute("id", new Attribute("id", task.getId()));
    item.addAttribute("name", new Attribute("name", task.getName()));
    // Unlike the other types, description is added here even when it is null or blank.
    item.addAttribute("description", new Attribute("description", task.getDescription()));
    item.addAttribute("state", new Attribute("state", TaskControllerUtils.toStateString(task.getState())));
    // Workflow name and href
    if (task.getWorkflow() != null) {
      item.addAttribute("workflowName", new Attribute("workflowName", task.getWorkflow().getName()));
      item.addAttribute("workflowHref",
              new Attribute("workflowHref", WorkflowControllerUtils.buildWorkflowHref(task.getWorkflow().getId())));
    }

    item.addAttribute("type", new Attribute("type", task.getDunesObjectName()));
    // In the inventory item the rights are Boolean objects, whereas the query row holds their
    // string form.
    item.addAttribute("canEdit", new Attribute("canEdit",  Boolean.valueOf(AccessRightsHelper.canEdit(task))));
    item.addAttribute("canExecute", new Attribute("canExecute", Boolean.valueOf(AccessRightsHelper.canExecute(task))));

    return item;
  }

  private SystemInventoryItem toInventoryItem(Task task) {
    // A task with id "t1" gets the path ["t1"] under the "/tasks" context.
    SystemInventoryItem item = new SystemInventoryItem(new String[] { task.getId() });
    item.setServiceContext("/tasks");
    return item;
  }
}
