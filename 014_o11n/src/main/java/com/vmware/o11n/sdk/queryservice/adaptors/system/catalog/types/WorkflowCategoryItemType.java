/*
 * Adapts workflow categories to the system catalog query service. The constructor registers query
 * property-to-getter mappings and two relation names. findRelatedObjects resolves a relation to
 * the category's workflows or its child categories. The two converters turn a category into a flat
 * query result element, or into an inventory item placed one level below its parent's path.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.workflow.WorkflowCategory;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class WorkflowCategoryItemType extends CatalogItemType<WorkflowCategory>
{

    public WorkflowCategoryItemType()
    {
	// The model type name must be set first, because the SDK type name on the next line is derived
	// from it.
	this.dunesName = "WorkflowCategory";
	this.name = TypeMapper.getSDKTypeName(dunesName);
	// Each entry maps a query property name to a getter name on WorkflowCategory; "type" is the
	// only value written with a leading '#'.
	this.properties.put("id", "getId");
	this.properties.put("name", "getName");
	this.properties.put("type", "#getType");
	this.properties.put("description", "getDescription");
	this.relations.add("workflows");
	this.relations.add("sub-categories");
    }

    @Override
    public Collection<? extends DunesObject> findRelatedObjects(String relationName, WorkflowCategory dunesResult)
    {
	// Any relation name other than "workflows" falls through to the child categories, including
	// "sub-categories" and unknown names; a null name throws NullPointerException from equals.
	if (relationName.equals("workflows"))
	{
	    return dunesResult.getWorkflows();
	}

	return dunesResult.getWorkflowCategorys();
    }

    @Override
    public String getNameProperty()
    {
	return "name";
    }

    @Override
    public QueryResultElement toQueryResultElement(WorkflowCategory dunesObject, boolean withDetails)
    {
	QueryResultElement el = null;
	try
	{
	    // Any failure while building the URI is rethrown as RestApiException. withDetails is not
	    // consulted, so a plain element is returned either way.
	    el = new QueryResultElement(URIGenerator.toUri(dunesObject).getURI(), null);
	}
	catch (Exception e)
	{
	    throw new RestApiException(e);
	}
	el.addEntry(new QueryResultEntry("id", dunesObject.getId(), null));
	el.addEntry(new QueryResultEntry("name", dunesObject.getName(), null));
	el.addEntry(new QueryResultEntry("description", dunesObject.getDescription(), null));
	el.addEntry(new QueryResultEntry("type", dunesObject.getDunesObjectName(), null));

	return el;
    }

    @Override
    public WorkflowCategory newInstance(String dunesId)
    {
	return new WorkflowCategory(dunesId);
    }

    @Override
    public SystemInventoryItem toInventoryItem(String[] parentPathSegments, WorkflowCategory dunesObject)
    {

	// Copies the parent path with one extra slot for this category; for example, parent {"a","b"}
	// becomes {"a","b",null} and then {"a","b",name}. A null parent array throws
	// NullPointerException.
	String[] pathSegments = Arrays.copyOf(parentPathSegments, parentPathSegments.length + 1);

	pathSegments[pathSegments.length - 1] = dunesObject.getName();
	
	SystemInventoryItem item = new SystemInventoryItem(pathSegments);
	

	item.addAttribute("id", new Attribute("id", dunesObject.getId()));
	item.addAttribute("name", new Attribute("name", dunesObject.getName()));
	// Description is added only when it contains non-whitespace text, whereas toQueryResultElement
	// always adds it, even when null.
	if(StringUtils.hasText(dunesObject.getDescription())){
	    item.addAttribute("description", new Attribute("description", dunesObject.getDescription()));
	}
	item.addAttribute("type", new Attribute("type", dunesObject.getDunesObjectName()));

	return item;
    }

    /**
     * Returns the model type name set in the constructor, "WorkflowCategory".
     */
    public String getType()
    {
	return this.dunesName;
    }
}
