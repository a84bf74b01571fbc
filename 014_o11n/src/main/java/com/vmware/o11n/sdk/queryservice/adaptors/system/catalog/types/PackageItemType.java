/*
 * Adapts packages to the catalog query service. toQueryResultElement builds a result row; when
 * details are requested, it wraps the row in a details element carrying an inventory item located
 * by the package name under the "/packages" service context. newInstance looks the package up
 * through the current context's factory client and returns a new object holding only its id, name
 * and description. Related objects are the package's workflows, whatever relation name is passed.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultElementDetails;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Collection;

import org.springframework.util.StringUtils;

public class PackageItemType extends CatalogItemType<ch.dunes.model.pkg.Package> {

  public PackageItemType() {
    this.dunesName = "Package";
    this.name = TypeMapper.getSDKTypeName(dunesName);

    // Unlike configuration elements and resources, id is listed as a queryable property here.
    this.properties.put("id", "getId");
    this.properties.put("name", "getName");
    this.properties.put("description", "getDescription");
  }

  @Override
  public Collection<? extends DunesObject> findRelatedObjects(String relationName,
      ch.dunes.model.pkg.Package packageItem) {
    try {
      // relationName is not consulted, and the constructor registers no relations; any exception
      // while loading workflows becomes a RestApiException.
      return packageItem.getWorkflows();
    } catch (Exception e) {
      throw new RestApiException(e);
    }
  }

  @Override
  public String getNameProperty() {
    return "name";
  }

  @Override
  public QueryResultElement toQueryResultElement(ch.dunes.model.pkg.Package packageItem,
      boolean withDetails) {
    URI uri = null;
    try {
      uri = URIGenerator.toUri(packageItem).getURI();
    } catch (Exception e) {
      throw new RestApiException(e);
    }

    // With withDetails false the plain element is kept; with true, el is replaced by a details
    // element for the same URI, so the entries added below land on whichever object el finally
    // refers to.
    QueryResultElement el = new QueryResultElement(uri, null);
    if (withDetails) {
      QueryResultElementDetails elDetails = new QueryResultElementDetails(uri, null);
      // The detail item comes from the private overload, so it holds only the path and service
      // context, without the attributes the public overload adds.
      elDetails.setDetailInventoryItem(toInventoryItem(packageItem));
      el = elDetails;
    }

    el.addEntry(new QueryResultEntry("id", packageItem.getId(), packageItem.getId()));
    el.addEntry(new QueryResultEntry("name", packageItem.getName(), packageItem.getName()));
    el.addEntry(new QueryResultEntry("type", packageItem.getDunesObjectName(), null));
    el.addEntry(new QueryResultEntry("description", packageItem.getDescription(), packageItem.getDescription()));

    return el;
  }

  @Override
  public ch.dunes.model.pkg.Package newInstance(String dunesId) {
    ch.dunes.model.pkg.Package newPackage = null;
    try {
      // The stored package is fetched only to copy its fields; a null result means no package has
      // this id.
      ch.dunes.model.pkg.Package packageForId = VcoContextHolder.getFactoryClient().getPackageForId(
          dunesId);
      if (packageForId == null) {
        throw new ResourceNotFoundException("Package with id: " + dunesId + " was not found");
      }
      
      // The returned object is a fresh instance, not the fetched one, and only id, name and
      // description are copied onto it.
      newPackage = new ch.dunes.model.pkg.Package(dunesId);
      newPackage.setName(packageForId.getName());
      newPackage.setDescription(packageForId.getDescription());
      return newPackage;

    } catch (RemoteException e) {
      // Remote and server failures from the lookup are both wrapped in RestApiException.
      throw new RestApiException(e);
    } catch (DunesServerException e) {
      throw new RestApiException(e);
    }
  }

  @Override
  public SystemInventoryItem toInventoryItem(String[] pathSegments,
      ch.dunes.model.pkg.Package packageItem) {
    // The pathSegments argument is ignored; for a package named "x" the path is always ["x"] under
    // "/packages".
    SystemInventoryItem item = toInventoryItem(packageItem);
    item.addAttribute("id", new Attribute("id", packageItem.getId()));
    item.addAttribute("name", new Attribute("name", packageItem.getName()));
    // A null or blank description is left out of the inventory item, although the query row always
    // has one.
    if (StringUtils.hasText(packageItem.getDescription())) {
    	item.addAttribute("description", new Attribute("description", packageItem.getDescription()));
    }
    item.addAttribute("type", new Attribute("type", packageItem.getDunesObjectName()));
    return item;
  }

  /**
   * Builds a single-segment path from the package name. Two packages with the same name would get
   * the same path.
   */
  private SystemInventoryItem toInventoryItem(ch.dunes.model.pkg.Package packageItem) {
    String[] packageSegments = { packageItem.getName() };
    SystemInventoryItem item = new SystemInventoryItem(packageSegments);
    item.setServiceContext("/packages");
    return item;
  }
}
