/*
 * Adapts resource element categories to the catalog query service, with two registered relations.
 * "sub-categories" yields the child categories, and any other relation name yields the resource
 * elements filed in the category. Query rows list id, name, description and type. Inventory items
 * are placed one level below the given parent path, under the category name.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.resource.ResourceElementCategory;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class ResourceCategoryItemType extends CatalogItemType<ResourceElementCategory> {

  public ResourceCategoryItemType() {
    this.dunesName = "ResourceElementCategory";
    this.name = TypeMapper.getSDKTypeName(dunesName);

    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");

    // These are the relation names findRelatedObjects distinguishes, though only "sub-categories"
    // is matched literally.
    this.relations.add("sub-categories");
    this.relations.add("resources");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName,
      ResourceElementCategory category) {
    // relationName must be non-null because equals is called on it; "resources" or any unknown
    // name falls through to the resource elements.
    if (relationName.equals("sub-categories")) {
      return category.getResourceElementCategorys();
    } else {
      return category.getResourceElements();
    }
  }

  @Override
  public String getNameProperty() {
    return "name";
  }

  @Override
  public QueryResultElement toQueryResultElement(ResourceElementCategory category,
      boolean withDetails) {
    QueryResultElement el;
    try {
      el = new QueryResultElement(URIGenerator.toUri(category).getURI(), null);
    } catch (Exception e) {
      throw new RestApiException(e);
    }
    // Every entry here passes null as the third value, whereas the resource and configuration
    // types repeat name and description there.
    el.addEntry(new QueryResultEntry("id", category.getId(), null));
    el.addEntry(new QueryResultEntry("name", category.getName(), null));
    el.addEntry(new QueryResultEntry("description", category.getDescription(), null));
    el.addEntry(new QueryResultEntry("type", category.getDunesObjectName(), null));

    return el;
  }

  @Override
  public ResourceElementCategory newInstance(String dunesId) {
    return new ResourceElementCategory(dunesId);
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
      ResourceElementCategory category) {
    // append category name to parent path
    String[] pathSegments = Arrays.copyOf(parentPathSegments, parentPathSegments.length + 1);
    // A parent of ["a"] becomes ["a", category name], and an empty parent array gives a
    // one-segment path of just the name.
    pathSegments[pathSegments.length - 1] = category.getName();
    SystemInventoryItem item = new SystemInventoryItem(pathSegments);
    item.addAttribute("id", new Attribute("id", category.getId()));
    item.addAttribute("name", new Attribute("name", category.getName()));
    item.addAttribute("type", new Attribute("type", category.getDunesObjectName()));
    // Blank or null descriptions are omitted from the inventory item but always appear in the
    // query row.
    if (StringUtils.hasText(category.getDescription())) {
      item.addAttribute("description", new Attribute("description", category.getDescription()));
    }
    return item;
  }
}
