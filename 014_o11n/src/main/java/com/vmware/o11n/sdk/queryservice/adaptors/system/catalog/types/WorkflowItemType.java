/*
 * Adapts workflows to catalog queries. The constructor registers property mappings and the single
 * relation "executions", which findRelatedObjects answers with the workflow's tokens. Both
 * converters start from the private toInventoryItem, which places the workflow at a one-segment
 * path made of its id under the "/workflows" service context. They then add descriptive fields,
 * edit and execute rights from AccessRightsHelper, the category href and name, and a custom-icon
 * flag.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.ar.AccessRightsHelper;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultElementDetails;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.web.workflow.WorkflowControllerUtils;

import java.net.URI;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class WorkflowItemType extends CatalogItemType<Workflow>
{

    public WorkflowItemType()
    {
	this.dunesName = "Workflow";
	this.name = TypeMapper.getSDKTypeName(dunesName);
	this.properties.put("id", "getId");
	this.properties.put("name", "getName");
	this.properties.put("description", "getDescription");
	this.properties.put("categoryName", "getWorkflowCategoryName");
 	this.properties.put("version", "getVersion");
 	
	this.relations.add("executions");
    }

    @Override
    public Collection<? extends DunesObject> findRelatedObjects(String relationName, Workflow dunesResult)
    {
	// relationName is not checked, so any name, including an unknown one, returns the workflow's
	// tokens. Any exception here is rethrown as RestApiException.
	try
	{
	    return dunesResult.getWorkflowTokens();
	}
	catch (Exception e)
	{
	    throw new RestApiException(e);
	}
    }

    @Override
    public String getNameProperty()
    {
	return "name";
    }

    @Override
    public QueryResultElement toQueryResultElement(Workflow dunesObject, boolean withDetails)
    {

	URI uri = null;
	try
	{
	    uri = URIGenerator.toUri(dunesObject).getURI();
	}
	catch (Exception e)
	{
	    throw new RestApiException(e);
	}

	QueryResultElement el = new QueryResultElement(uri, null);

	// With details, the plain element is swapped for a details element carrying the inventory item
	// built from the workflow id.
	if (withDetails)
	{
	    QueryResultElementDetails elDetails = new QueryResultElementDetails(uri, null);
	    elDetails.setDetailInventoryItem(toInventoryItem(dunesObject));
	    el = elDetails;
	}

	// Most entries pass their value twice; type is the only one that passes null as the second
	// value.
	el.addEntry(new QueryResultEntry("id", dunesObject.getId(), dunesObject.getId()));
	el.addEntry(new QueryResultEntry("name", dunesObject.getName(), dunesObject.getName()));
	el.addEntry(new QueryResultEntry("type", dunesObject.getDunesObjectName(), null));
	el.addEntry(new QueryResultEntry("version", dunesObject.getVersion(), dunesObject.getVersion()));
	el.addEntry(new QueryResultEntry("description", dunesObject.getDescription(), dunesObject.getDescription()));
	
	// Rights are stored as "true"/"false" strings here, whereas toInventoryItem stores the raw
	// boolean values as attributes.
	String canEditValue = Boolean.toString(AccessRightsHelper.canEdit(dunesObject));
	el.addEntry(new QueryResultEntry("canEdit", canEditValue, canEditValue));

	String canExecuteValue = Boolean.toString(AccessRightsHelper.canExecute(dunesObject));
	el.addEntry(new QueryResultEntry("canExecute",canExecuteValue, canExecuteValue));
	
	// The href is built from the category id directly, while the name below is guarded against a
	// missing category.
	String categoryHref = WorkflowControllerUtils.buildWorkflowCategoryHRef(dunesObject.getWorkflowCategoryId());
	el.addEntry(new QueryResultEntry("categoryHref", categoryHref, categoryHref));
	
	Boolean hasCustomIcon = WorkflowControllerUtils.hasCustomIcon(dunesObject);
	el.addEntry(new QueryResultEntry("customIcon",hasCustomIcon.toString(), hasCustomIcon.toString()));
	
	WorkflowCategory workflowCategory = dunesObject.getWorkflowCategory();
	// A workflow without a category gets an empty name instead of null, both here and in
	// toInventoryItem.
	String categoryName = workflowCategory != null ? workflowCategory.getName() : "";
	el.addEntry(new QueryResultEntry("categoryName", categoryName, categoryName));
	
	return el;

    }

    @Override
    public Workflow newInstance(String dunesId)
    {
	return new Workflow(dunesId);
    }

    @Override
    public SystemInventoryItem toInventoryItem(String[] pathSegments, Workflow dunesObject)
    {
	// The item is placed by workflow id under "/workflows", regardless of the path segments passed
	// in.
	SystemInventoryItem item = toInventoryItem(dunesObject);

	item.addAttribute("id", new Attribute("id", dunesObject.getId()));
	item.addAttribute("name", new Attribute("name", dunesObject.getName()));
	// Description is added only when it has text, whereas the query element always includes it.
	if(StringUtils.hasText(dunesObject.getDescription())){
	    item.addAttribute("description", new Attribute("description", dunesObject.getDescription()));
	}
	
	item.addAttribute("type", new Attribute("type", dunesObject.getDunesObjectName()));
	
	item.addAttribute("version", new Attribute("version", dunesObject.getVersion()));
	item.addAttribute("canEdit", new Attribute("canEdit", AccessRightsHelper.canEdit(dunesObject)));
	item.addAttribute("canExecute", new Attribute("canExecute", AccessRightsHelper.canExecute(dunesObject)));
	item.addAttribute("categoryHref", new Attribute("categoryHref", WorkflowControllerUtils.buildWorkflowCategoryHRef(dunesObject.getWorkflowCategoryId())));
	
	WorkflowCategory workflowCategory = dunesObject.getWorkflowCategory();

	
	item.addAttribute("categoryName", new Attribute("categoryName", workflowCategory != null ? workflowCategory.getName() : ""));
	item.addAttribute("customIcon", new Attribute("customIcon", WorkflowControllerUtils.hasCustomIcon(dunesObject)));
	return item;
    }
    
    /**
     * For example, a workflow id "abc" gives the path {"abc"}. Unlike run items, the service
     * context here is "/workflows" instead of an empty string.
     */
    private SystemInventoryItem toInventoryItem(Workflow dunesObject)
    {
	
	String[] workflowSegments = new String[1];
	
	workflowSegments[0] = dunesObject.getId();
	
	SystemInventoryItem item = new SystemInventoryItem(workflowSegments);
	item.setServiceContext("/workflows");

	return item;

    }
}
