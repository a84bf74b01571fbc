/*
 * Adapts server script-module categories (action categories) to the catalog query service.
 * newInstance builds a category from an id string, and toQueryResultElement or toInventoryItem
 * turn a category into a query row or an inventory node. findRelatedObjects answers the single
 * "actions" relation with the category's script modules. CatalogItemType creates the one shared
 * instance and registers it by SDK name and by server type name.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModuleCategory;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class ActionCategoryItemType extends CatalogItemType<ScriptModuleCategory> {

	/**
	 * Splits a compound id into the category id and the category name.
	 */
	private static final String ATTRIBUTE_ID_SEPARATOR = "_";

	public ActionCategoryItemType() {
		dunesName = "ScriptModuleCategory";
		name = TypeMapper.getSDKTypeName(dunesName);

		// Keys are API property names and values are the getter names used on
		// ScriptModuleCategory, read through getDunesPropertyGetter.
		properties.put(PROPERTY_ID, "getId");
		properties.put(PROPERTY_NAME, "getName");
		properties.put(PROPERTY_DESCRIPTION, "getDescription");

		// Only "actions" is registered, so hasRelation is false for every other name.
		relations.add(RELATION_ACTIONS);
	}

	@Override
	public ScriptModuleCategory newInstance(String dunesId) {

		// dunesId may be id + separator + name
		String id = dunesId;
		String name = null;

		ScriptModuleCategory category = null;

		// Split with limit 2 cuts at the first separator only. For example, "abc_My_Cat" gives id
		// "abc" and name "My_Cat". An id with no separator keeps name null.
		if (dunesId != null && dunesId.indexOf(ATTRIBUTE_ID_SEPARATOR) > -1) {
			String[] parts = dunesId.split(ATTRIBUTE_ID_SEPARATOR, 2);
			id = parts[0];
			name = parts[1];
		}

		category = new ScriptModuleCategory(id);
		category.setName(name);

		return category;

	}

	@Override
	public QueryResultElement toQueryResultElement(
			ScriptModuleCategory category, boolean withDetails) {
		QueryResultElement el;
		try {
			// Any failure while building the URI is rethrown as the unchecked RestApiException.
			el = new QueryResultElement(URIGenerator.toUri(category).getURI(),
					null);
		} catch (Exception e) {
			throw new RestApiException(e);
		}
		el.addEntry(new QueryResultEntry(PROPERTY_ID, category.getId(), null));
		el.addEntry(new QueryResultEntry(PROPERTY_NAME, category.getName(),
				null));
		el.addEntry(new QueryResultEntry(PROPERTY_DESCRIPTION, category
				.getDescription(), null));
		el.addEntry(new QueryResultEntry(PROPERTY_TYPE, category
				.getDunesObjectName(), null));
		return el;
	}

	@Override
	public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
			ScriptModuleCategory category) {
		// The path is the parent's segments plus this category's name. For example, ["Library"]
		// becomes ["Library", <name>].
		String[] pathSegments = Arrays.copyOf(parentPathSegments,
				parentPathSegments.length + 1);
		pathSegments[pathSegments.length - 1] = category.getName();
		SystemInventoryItem item = new SystemInventoryItem(pathSegments);

		item.addAttribute(PROPERTY_ID, new Attribute(PROPERTY_ID, category
				.getId()));
		item.addAttribute(PROPERTY_NAME, new Attribute(PROPERTY_NAME, category
				.getName()));
		// The description attribute is added only when it holds non-whitespace text. The query row
		// always has an entry for it.
		if (StringUtils.hasText(category.getDescription())) {
			item.addAttribute(PROPERTY_DESCRIPTION, new Attribute(
					PROPERTY_DESCRIPTION, category.getDescription()));
		}
		item.addAttribute(PROPERTY_TYPE, new Attribute(PROPERTY_TYPE, category
				.getDunesObjectName()));
		return item;
	}

	@Override
	public String getNameProperty() {
		return PROPERTY_NAME;
	}

	@Override
	public Collection<? extends DunesObject> findRelatedObjects(
			String relationName, ScriptModuleCategory category) {
		if (relationName.equals(RELATION_ACTIONS)) {
			return category.getScriptModules();
		}
		// Any relation other than "actions" yields null rather than an empty collection.
		return null;
	}

}
