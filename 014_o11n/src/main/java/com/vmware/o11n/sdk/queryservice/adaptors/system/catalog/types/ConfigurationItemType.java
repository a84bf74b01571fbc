/*
 * Adapts configuration elements to the catalog query service. The constructor registers the SDK
 * type name and queryable properties, and newInstance wraps an id without any lookup. The two
 * conversions build either a query result row or an inventory item. Both emit the fixed id, name,
 * description, category path and type fields first, then one entry per attribute of the element,
 * keyed by the attribute name and holding its string value. Relation lookups are not supported for
 * this type.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.Attribute;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.dunes.DunesObject;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class ConfigurationItemType extends CatalogItemType<ConfigurationElement> {

  public ConfigurationItemType() {
    this.dunesName = "ConfigurationElement";
    // The SDK-facing name is derived from dunesName, so dunesName must be assigned before this
    // line.
    this.name = TypeMapper.getSDKTypeName(dunesName);

    // Each property key is paired with the name of the getter that reads it; only name and
    // description are listed, so id and category path are not queryable properties here.
    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName,
      ConfigurationElement dunesResult) {
    // No relations are registered for configuration elements, so every relation query ends in this
    // exception.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getNameProperty() {
    return "name";
  }

  @Override
  public QueryResultElement toQueryResultElement(ConfigurationElement configuration,
      boolean withDetails) {
    // withDetails is not read, so the same plain element is returned whether or not details are
    // requested.
    QueryResultElement element;
    try {
      // Any failure while building the element's URI, checked or unchecked, is rethrown as a
      // RestApiException.
      element = new QueryResultElement(URIGenerator.toUri(configuration).getURI(), null);
    } catch (Exception e) {
      throw new RestApiException(e);
    }

    element.addEntry(new QueryResultEntry("id", configuration.getId(), null));
    element.addEntry(
        new QueryResultEntry("name", configuration.getName(), configuration.getName()));
    element.addEntry(new QueryResultEntry("description", configuration.getDescription(),
        configuration.getDescription()));
    // Spring's hasText is false for null, empty and whitespace-only strings, so uncategorised
    // elements get no category-path entry.
    if (StringUtils.hasText(configuration.getCategoryPath())) {
      element.addEntry(new QueryResultEntry("category-path", configuration.getCategoryPath(),
          configuration.getCategoryPath()));
    }
    element.addEntry(new QueryResultEntry("type", configuration.getDunesObjectName(), null));

    // A null attribute collection is treated the same as an empty one.
    Collection<Attribute> attributes = configuration.getAttributes();
    if (attributes != null) {
      for (Attribute attr : attributes) {
        element.addEntry(
            new QueryResultEntry(attr.getName(), attr.getStringValue(), attr.getStringValue()));
      }
    }
    return element;
  }

  @Override
  public ConfigurationElement newInstance(String dunesId) {
    return new ConfigurationElement(dunesId);
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
      ConfigurationElement configuration) {
    // append configuration name to parent path
    String[] pathSegments = Arrays.copyOf(parentPathSegments, parentPathSegments.length + 1);
    // For a parent of ["a", "b"], copyOf yields ["a", "b", null] and this fills the last slot,
    // giving ["a", "b", name]; a null parent array makes copyOf throw NullPointerException.
    pathSegments[pathSegments.length - 1] = configuration.getName();
    SystemInventoryItem item = new SystemInventoryItem(pathSegments);
    item.addAttribute("id", new com.vmware.o11n.sdk.inventory.Attribute("id", configuration.getId()));
    item.addAttribute("name", new com.vmware.o11n.sdk.inventory.Attribute("name", configuration.getName()));
    item.addAttribute("type", new com.vmware.o11n.sdk.inventory.Attribute("type", configuration.getDunesObjectName()));
    // Unlike the query row, the inventory item leaves out a null or blank description.
    if (StringUtils.hasText(configuration.getDescription())) {
      item.addAttribute("description", new com.vmware.o11n.sdk.inventory.Attribute("description", configuration.getDescription()));
    }
    if (StringUtils.hasText(configuration.getCategoryPath())) {
      item.addAttribute("category-path", new com.vmware.o11n.sdk.inventory.Attribute("category-path", configuration.getCategoryPath()));
    }
    Collection<Attribute> attributes = configuration.getAttributes();
    if (attributes != null) {
      for (Attribute attr : attributes) {
        item.addAttribute(attr.getName(), new com.vmware.o11n.sdk.inventory.Attribute(attr.getName(), attr.getStringValue()));
      }
    }
    return item;
  }
}
