/*
 * Adapts configuration element categories to the catalog query service. A category has two
 * relations: its sub-categories and the configuration elements it holds. It converts to a query
 * row or to an inventory node named after the category. newInstance only wraps the id; findById
 * and findAll are inherited from CatalogItemType.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.configuration.ConfigurationElementCategory;
import ch.dunes.model.dunes.DunesObject;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class ConfigurationCategoryItemType extends
		CatalogItemType<ConfigurationElementCategory> {

	public ConfigurationCategoryItemType() {
		dunesName = "ConfigurationElementCategory";
		name = TypeMapper.getSDKTypeName(dunesName);

		// Only "name" and "description" are mapped, even though "id" and "type" appear in the
		// output.
		properties.put(PROPERTY_NAME, "getName");
		properties.put(PROPERTY_DESCRIPTION, "getDescription");

		relations.add(RELATION_SUB_CATEGORIES);
		relations.add(RELATION_CONFIGURATIONS);
	}

	@Override
	public Collection<? extends DunesObject> findRelatedObjects(
			String relationName, ConfigurationElementCategory category) {
		// Any relation name other than "sub-categories", including unregistered ones, returns the
		// configuration elements.
		if (relationName.equals(RELATION_SUB_CATEGORIES)) {
			return category.getConfigurationElementCategorys();
		}
		return category.getConfigurationElements();
	}

	@Override
	public String getNameProperty() {
		return PROPERTY_NAME;
	}

	@Override
	public QueryResultElement toQueryResultElement(
			ConfigurationElementCategory category, boolean withDetails) {
		QueryResultElement el;
		try {
			el = new QueryResultElement(URIGenerator.toUri(category).getURI(),
					null);
		} catch (Exception e) {
			throw new RestApiException(e);
		}
		el.addEntry(new QueryResultEntry(PROPERTY_ID, category.getId(), null));
		el.addEntry(new QueryResultEntry(PROPERTY_NAME, category.getName(),
				category.getName()));
		el.addEntry(new QueryResultEntry(PROPERTY_DESCRIPTION, category
				.getDescription(), category.getDescription()));
		el.addEntry(new QueryResultEntry(PROPERTY_TYPE, category
				.getDunesObjectName(), null));
		return el;
	}

	@Override
	public ConfigurationElementCategory newInstance(String dunesId) {
		// No server call is made; the object carries only the id.
		return new ConfigurationElementCategory(dunesId);
	}

	@Override
	public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
			ConfigurationElementCategory category) {
		String[] pathSegments = Arrays.copyOf(parentPathSegments,
				parentPathSegments.length + 1);
		// The path is the parent's segments plus the category name. For example,
		// ["Configurations"] becomes ["Configurations", <name>].
		pathSegments[pathSegments.length - 1] = category.getName();
		SystemInventoryItem item = new SystemInventoryItem(pathSegments);
		item.addAttribute(PROPERTY_ID, new Attribute(PROPERTY_ID, category
				.getId()));
		item.addAttribute(PROPERTY_NAME, new Attribute(PROPERTY_NAME, category
				.getName()));
		item.addAttribute(PROPERTY_TYPE, new Attribute(PROPERTY_TYPE, category
				.getDunesObjectName()));
		// The description attribute is added last and only when it has non-whitespace text.
		if (StringUtils.hasText(category.getDescription())) {
			item.addAttribute(PROPERTY_DESCRIPTION, new Attribute(
					PROPERTY_DESCRIPTION, category.getDescription()));
		}
		return item;
	}

}
