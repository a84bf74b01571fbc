/*
 * Resolves a path in the system object catalogs into an inventory item that carries its parent and
 * a page of related items. browse picks the catalog named by the first segment, fetches the entry,
 * wraps it through its CatalogItemType, then builds the parent. It then feeds the related objects
 * of every relation of that type into a QueryResultsProcessor set up for offset, limit, conditions
 * and orderings. The processor reads properties reflectively through the type's getter mapping and
 * converts results back with the same type lookup. An empty path yields a synthetic root that
 * lists every available catalog.
 */
package com.vmware.o11n.sdk.inventory.system;

import ch.dunes.model.dunes.DunesObject;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResultElement;
import com.vmware.o11n.sdk.queryservice.IQueryResultItemValidator;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.queryservice.QueryResultsProcessor;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.Catalog;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.CatalogPathException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.StringUtils;

public class SystemInventoryBrowser {

	/**
	 * Paths arrive without the namespace, which is prepended to form full paths. Example:
	 * namespace N and segments [A, B, C] give currentPath [N, A, B, C] and parentPath [N, A, B];
	 * the item is built against [N, A, B] and its parent against [N, A].
	 */
	public InventoryItem browse(String namespace, String[] pathSegmentsWithoutNamespace, int maxResult, int startIndex, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders) throws CatalogPathException, RemoteException, DunesServerException {

		// An empty segment array means the namespace root itself, which has no catalog entry to
		// look up.
		if (pathSegmentsWithoutNamespace.length == 0) {
			return createRootSystemItem(new String[] { namespace });
		}

		// The first segment selects the catalog; the whole segment array is then handed to that
		// catalog to resolve the entry.
		Catalog catalog = Catalog.getInstance(pathSegmentsWithoutNamespace[0]);
		if (catalog == null) {
			throw new CatalogPathException("Cannot find inventory item with path " + Arrays.toString(pathSegmentsWithoutNamespace));
		}

		DunesObject obj = catalog.getEntry(pathSegmentsWithoutNamespace);

		CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(obj.getDunesObjectName());

		String[] currentPath = StringUtils.concatenateStringArrays(new String[] { namespace }, pathSegmentsWithoutNamespace);

		// Drops the last segment, because asInventoryItem is given the path of the item's
		// container, here and for parents and related items alike.
		String[] parentPath = Arrays.copyOf(currentPath, currentPath.length - 1);
		SystemInventoryItem item = type.asInventoryItem(obj, parentPath);
		// A type may return no item for the entry; that is reported the same way as an unknown
		// catalog.
		if (item == null) {
			throw new CatalogPathException("Cannot find inventory item with path " + Arrays.toString(pathSegmentsWithoutNamespace));
		}
		// catalog.getParent may return null, in which case getParent falls back to the namespace
		// root.
		item.setParent(getParent(parentPath, catalog.getParent(obj)));

		// currentPath becomes the container path of every related item, so their paths extend this
		// item's path.
		QueryResultsProcessor processor = getRelatedObjects(catalog, currentPath, type, obj, startIndex, maxResult, conditions, sortOrders);
		// The processor supplies the requested page together with its offset and total count, so
		// callers can fetch further pages through startIndex and maxResult.
		item.setRelatedItems(processor.inventoryElements());
		item.setRelatedItemsOffset(processor.offset());
		item.setRelatedItemsTotalCount(processor.total());
		return item;
	}

	private QueryResultsProcessor getRelatedObjects(Catalog catalog, String[] rootPathSegments, CatalogItemType<?> type, DunesObject obj, int startIndex, int maxResult, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders) {
		QueryResultsProcessor processor = createQueryResultProcessor(catalog, rootPathSegments, startIndex, maxResult, conditions, sortOrders);

		// Related objects from all relations are pooled into one processor, so filtering, sorting
		// and paging apply across relations together, not per relation.
		for (String relation : type.relations()) {
			Collection<? extends DunesObject> relatedObjects = type.findRelatedObjects(obj, relation);
			processor.addAll(relatedObjects);
		}
		return processor;
	}

	private QueryResultsProcessor createQueryResultProcessor(Catalog catalog, final String[] rootPathSegments, int startIndex, int maxResult, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders) {

		QueryResultsProcessor.QueryResultsProcessorBuilder builder = new QueryResultsProcessor.QueryResultsProcessorBuilder();

		builder.offset(startIndex);
		builder.limit(maxResult);
		builder.withDetails(true);
		builder.namespace(QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value());
		builder.conditions(conditions);
		builder.orderings(sortOrders);

		builder.propertyGetter(new QueryResultsProcessor.PropertyGetter() {

			@Override
			public Object get(Object obj, String propertyName) throws NoSuchMethodException {
				try {

					CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(((DunesObject) obj).getDunesObjectName());

					String propGetter = type.getDunesPropertyGetter(propertyName);

					// A getter name starting with '#' names a no-argument method on the
					// CatalogItemType itself, minus the prefix; any other name is a no-argument
					// method called on the server object.
					if (propGetter != null && propGetter.charAt(0) == '#') {
						Method getter = type.getClass().getMethod(propGetter.substring(1));
						return getter.invoke(type);
					} else {
						Method getter = obj.getClass().getMethod(propGetter);
						return getter.invoke(obj);
					}
				} catch (NoSuchMethodException e) {
					throw e;
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					throw new RestApiException(e);
				}
			}
		});

		builder.converter(new QueryResultsProcessor.VCOObjectConverter() {

			// Only inventory-item conversion is supported; both query-element conversions throw,
			// so this processor serves inventory-item results only.
			@Override
			public IQueryResultElement toQueryResultElement(String namespace, Object serverObj, List<String> keys) {
				throw new UnsupportedOperationException();
			}

			@Override
			public InventoryItem toInventoryItem(String namespace, Object serverObj, List<String> keys) {
				CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(((DunesObject) serverObj).getDunesObjectName());
				return type.asInventoryItem((DunesObject) serverObj, rootPathSegments);
			}

			@Override
			public IQueryResultElement toQueryResultElement(String namespace, Object serverObj, List<String> keys, boolean withDetails) {
				throw new UnsupportedOperationException();

			}
		});

		// add validators, if needed
		if (catalog != null && catalog.getClass().equals(Catalog.WorkflowExecutionsCatalog.class)) {
			List<IQueryResultItemValidator<?>> validators = InventoryServiceUtils.getWorkflowExecutionValidators();

			builder.validators(validators);

		}

		return builder.build();

	}

	private InventoryItem getParent(String[] pathSegments, DunesObject parent) throws RemoteException, DunesServerException {
		// A null parent means the item sits directly under the namespace root, so the root is
		// rebuilt from the first path segment alone.
		if (parent == null) {
			return createRootSystemItem(Arrays.copyOf(pathSegments, 1));
		}

		CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(parent.getDunesObjectName());
		// pathSegments is the child's container path, so trimming one more segment gives the
		// parent's container path.
		return type.asInventoryItem(parent, Arrays.copyOf(pathSegments, pathSegments.length - 1));
	}

	/**
	 * The root item's path is the given array, and its children are built once, when the item is
	 * created, from every available catalog.
	 */
	private InventoryItem createRootSystemItem(final String[] pathSegmens) {

		return new InventoryItem() {

			private List<InventoryItem> childItems = new ArrayList<InventoryItem>();

			{
				// Each catalog is wrapped with the type registered under the name Catalog, using
				// the root path as container path.
				CatalogItemType<?> catalogType = CatalogItemType.getType("Catalog");
				for (Catalog catalog : Catalog.getAvailableCatalogs()) {
					childItems.add(catalogType.asInventoryItem(catalog, pathSegmens));
				}
			}

			@Override
			public List<InventoryItem> relatedItems() {
				return childItems;
			}

			@Override
			public String[] pathSegments() {
				return pathSegmens;
			}

			@Override
			public InventoryItem getParent() {
				return null;
			}

			@Override
			public Attribute getAttribute(String name) {
				return null;
			}

			@Override
			public List<Attribute> attributes() {
				return null;
			}

			@Override
			public String getServiceContext() {
				return "/inventory";
			}

			@Override
			public int relatedItemsOffset() {
				// Root children are never paged: the offset is fixed at zero and the total is the
				// full child count.
				return 0;
			}

			@Override
			public int relatedItemsTotalCount() {
				return childItems.size();
			}
		};
	}

}
