/*
 * Adapts resource elements to the catalog query service. Query rows carry id, name, description
 * and type. Inventory items sit one level below a given parent path, under the resource name.
 * newInstance wraps an id without any lookup. No relations are registered, and asking for related
 * objects throws UnsupportedOperationException.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.resource.ResourceElement;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class ResourceItemType extends CatalogItemType<ResourceElement> {

  public ResourceItemType() {
    this.dunesName = "ResourceElement";
    this.name = TypeMapper.getSDKTypeName(dunesName);

    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName,
      ResourceElement dunesResult) {
    // Resource elements have no relations, so any relation name reaches this exception.
    throw new UnsupportedOperationException();
  }

  @Override
  public String getNameProperty() {
    return "name";
  }

  @Override
  public QueryResultElement toQueryResultElement(ResourceElement resource, boolean withDetails) {
    QueryResultElement element;
    try {
      // Any failure while building the URI is rethrown as a RestApiException.
      element = new QueryResultElement(URIGenerator.toUri(resource).getURI(), null);
    } catch (Exception e) {
      throw new RestApiException(e);
    }

    // The id entry passes null as its third value, while name and description repeat their value
    // there.
    element.addEntry(new QueryResultEntry("id", resource.getId(), null));
    element.addEntry(new QueryResultEntry("name", resource.getName(), resource.getName()));
    element.addEntry(new QueryResultEntry("description", resource.getDescription(), resource.getDescription()));
    element.addEntry(new QueryResultEntry("type", resource.getDunesObjectName(), null));
    return element;
  }

  @Override
  public ResourceElement newInstance(String dunesId) {
    return new ResourceElement(dunesId);
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] parentPathSegments, ResourceElement resource) {
    // append resource name to parent path
    String[] pathSegments = Arrays.copyOf(parentPathSegments, parentPathSegments.length + 1);
    // Starting from an empty parent array, copyOf gives [null] and this slot becomes the name, so
    // the path is [name]; a null parent throws NullPointerException.
    pathSegments[pathSegments.length - 1] = resource.getName();
    SystemInventoryItem item = new SystemInventoryItem(pathSegments);
    item.addAttribute("id", new Attribute("id", resource.getId()));
    item.addAttribute("name", new Attribute("name", resource.getName()));
    item.addAttribute("type", new Attribute("type", resource.getDunesObjectName()));
    // A null or blank description is omitted here but still appears in the query row.
    if (StringUtils.hasText(resource.getDescription())) {
      item.addAttribute("description", new Attribute("description", resource.getDescription()));
    }
    return item;
  }
}
