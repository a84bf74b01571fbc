/*
 * Exposes the catalogs themselves as a catalog item type. Lookups go through Catalog.getInstance
 * and Catalog.getAvailableCatalogs instead of server queries, and a catalog's id doubles as its
 * name.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.sdk.queryservice.QueryResultNotFoundException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.Catalog;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;

public class CatalogType extends CatalogItemType<Catalog> {

	public CatalogType() {
		dunesName = "Catalog";
		// The name is a fixed literal and is not mapped through TypeMapper, so getType("Catalog")
		// finds this instance.
		name = "Catalog";

		// The API "name" property reads the catalog's id.
		properties.put(PROPERTY_NAME, "getId");

		relations.add(RELATION_SUB_CATEGORIES);
	}

	@Override
	public Collection<? extends DunesObject> findRelatedObjects(
			String relationName,Catalog catalog) {
         
			// relationName is not checked; every relation returns the catalog's child items. Any
			// failure is wrapped in RestApiException.
			try {
				return catalog.getChildItems(catalog);
			} catch (Exception e) {
				throw new RestApiException(e);
			}
                
	}

	@Override
	public String getNameProperty() {
		return PROPERTY_NAME;
	}

	@Override
	public QueryResultElement toQueryResultElement(Catalog catalog,
			boolean withDetails) {
		QueryResultElement el;
		try {
			el = new QueryResultElement(URIGenerator.toUri(catalog).getURI(),
					null);
		} catch (Exception e) {
			throw new RestApiException(e);
		}
		el.addEntry(new QueryResultEntry(PROPERTY_NAME, catalog.getId(),
				catalog.getId()));
		return el;
	}

	@Override
	public DunesObject findById(URI uri, String id)
			throws QueryResultNotFoundException {
		// Overrides the base server query. The uri is ignored and the catalog is resolved from the
		// id alone.
		return Catalog.getInstance(id);
	}

	@Override
	public Collection<? extends DunesObject> findAll() throws RemoteException,
			DunesServerException {
		return Catalog.getAvailableCatalogs();
	}

	@Override
	public Catalog newInstance(String dunesId) {
		return Catalog.getInstance(dunesId);
	}

	@Override
	public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
			Catalog catalog) {
		String[] pathSegments = Arrays.copyOf(parentPathSegments,
				parentPathSegments.length + 1);
		// The inventory node's last path segment is the catalog id, matching its "name" attribute.
		pathSegments[pathSegments.length - 1] = catalog.getId();
		SystemInventoryItem item = new SystemInventoryItem(pathSegments);
		item.addAttribute(PROPERTY_NAME, new Attribute(PROPERTY_NAME, catalog
				.getId()));
		return item;
	}

}
