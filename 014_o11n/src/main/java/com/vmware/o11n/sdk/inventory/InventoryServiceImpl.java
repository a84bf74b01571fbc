package com.vmware.o11n.sdk.inventory;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.sdk.FinderAttribute;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeRelation;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.util.MalformedURIException;
import ch.dunes.vso.web.services.WebModuleInfoHelper;

import com.vmware.o11n.sdk.exception.ResourceNotFoundException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryBrowser;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.IListQuery;
import com.vmware.o11n.sdk.queryservice.IQuery;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResult;
import com.vmware.o11n.sdk.queryservice.IQueryResultElement;
import com.vmware.o11n.sdk.queryservice.IQueryResultList;
import com.vmware.o11n.sdk.queryservice.IQueryResultSingle;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.ISimpleListQuery;
import com.vmware.o11n.sdk.queryservice.IUriQuery;
import com.vmware.o11n.sdk.queryservice.NoSuchAdaptorException;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryIconException;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.queryservice.QueryResultCount;
import com.vmware.o11n.sdk.queryservice.QueryResultException;
import com.vmware.o11n.sdk.queryservice.QueryResultNotFoundException;
import com.vmware.o11n.sdk.queryservice.QueryResultSingle;
import com.vmware.o11n.sdk.queryservice.QueryResultsProcessor;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;
import com.vmware.o11n.sdk.util.DunesURIHelper;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The inventory of the server: the System catalog (workflows, actions, packages...) and the
 * inventories of the plug-ins, browsed by path and searched by queries. Everything is read through
 * the factory client of the request's user (VcoContextHolder); the type lists of the plug-ins are
 * cached until invalidateCache.
 */
public class InventoryServiceImpl implements InventoryService {

    private static final Logger log = LoggerFactory.getLogger(InventoryServiceImpl.class);

    /**
     * Namespace of the System catalog. isSystem compares exactly, case included.
     */
    private static final String SYSTEM = QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value();

    /** relation of the plug-in finders that holds the children shown in the inventory */
    private static final String CHILDREN = "CHILDREN";

    /** simple type names per plug-in namespace */
    private final Map<String, Collection<String>> typesCache = new ConcurrentHashMap<String, Collection<String>>();

    @Override
    public byte[] getIconForModule(String module) throws QueryResultException, ResourceNotFoundException {
        ModuleInfo info = InventoryServiceUtils.findModuleByName(module, true);
        if (info == null) {
            throw new ResourceNotFoundException("No plug-in named " + module);
        }
        byte[] icon = WebModuleInfoHelper.getModuleIcon(info);
        if (icon == null) {
            throw new ResourceNotFoundException("No icon for the plug-in " + module);
        }
        return icon;
    }

    @Override
    public byte[] getIconForType(String type, List<Locale> locales) throws NoSuchAdaptorException, QueryIconException {
        IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
        // The module helper's icon comes first. The factory is asked only when that gives null,
        // and its null is returned as is.
        byte[] icon = WebModuleInfoHelper.getImageForType(factory, type);
        if (icon != null) {
            return icon;
        }
        try {
            return factory.getImageDataForType(type);
        } catch (Exception e) {
            throw new QueryIconException("Unable to read the icon of type " + type, e);
        }
    }

    @Override
    public Collection<String> getAvailableTypes(String namespace) throws QueryException, NoSuchAdaptorException {
        // System types come from the catalog and are never cached.
        if (isSystem(namespace)) {
            return CatalogItemType.getAllTypeNames();
        }
        Collection<String> types = typesCache.get(namespace);
        if (types == null) {
            String[] all;
            try {
                all = VcoContextHolder.getFactoryClient().getAvailableTypes();
            } catch (Exception e) {
                throw new QueryResultException("Unable to list the types of " + namespace, e);
            }
            List<String> found = new ArrayList<String>();
            if (all != null) {
                for (String type : all) {
                    // Keeps only the types of this namespace, stored by simple name. For example,
                    // the full type of namespace VC and simple type VirtualMachine is stored as
                    // VirtualMachine.
                    if (namespace.equals(DunesURIHelper.extractNamespace(type))) {
                        found.add(DunesURIHelper.extractSimpleType(type));
                    }
                }
            }
            // A known plug-in without types is valid and cached as an empty list. An unknown
            // namespace throws and is not cached, so a plug-in registered later is found.
            if (found.isEmpty() && InventoryServiceUtils.findModuleByName(namespace, true) == null) {
                throw new NoSuchAdaptorException(namespace);
            }
            // Unmodifiable so callers cannot change the cached list.
            types = Collections.unmodifiableList(found);
            typesCache.put(namespace, types);
        }
        return types;
    }

    @Override
    public boolean typeExists(String namespace, String typeName) throws QueryResultException {
        try {
            return getAvailableTypes(namespace).contains(typeName);
        } catch (NoSuchAdaptorException e) {
            return false;
        } catch (QueryResultException e) {
            throw e;
        } catch (QueryException e) {
            throw new QueryResultException(e.getMessage(), e);
        }
    }

    @Override
    public Collection<SDKTypeRelation> getRelationsForType(String namespace, String typeName) throws QueryException {
        try {
            SDKTypeRelation[] relations = VcoContextHolder.getFactoryClient().getRelationsForType(
                    DunesURIHelper.buildComplexType(namespace, typeName));
            // A null array becomes an empty list. Arrays.asList is a fixed-size view, so callers
            // cannot add to it.
            return relations == null ? Collections.<SDKTypeRelation>emptyList() : Arrays.asList(relations);
        } catch (Exception e) {
            throw new QueryResultException("Unable to read the relations of " + namespace + ":" + typeName, e);
        }
    }

    @Override
    public Collection<FinderAttribute> getAttributesForType(String namespace, String typeName) throws QueryException {
        try {
            FinderAttribute[] attributes = VcoContextHolder.getFactoryClient().getAttributesForType(
                    DunesURIHelper.buildComplexType(namespace, typeName));
            return attributes == null ? Collections.<FinderAttribute>emptyList() : Arrays.asList(attributes);
        } catch (Exception e) {
            throw new QueryResultException("Unable to read the attributes of " + namespace + ":" + typeName, e);
        }
    }

    /**
     * The REST controller passes (maxResult, startIndex, queryCount, keys): the page size first,
     * then the index of its first related item; keys, when given, limit the attributes of the
     * plug-in items.
     */
    @Override
    public InventoryItem browse(String[] pathSegments, int maxResult, int startIndex, boolean queryCount,
            List<String> keys, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrderList) throws Exception {
        // An empty path, or a single empty segment, lists the namespaces.
        if (pathSegments.length == 0 || (pathSegments.length == 1 && pathSegments[0].isEmpty())) {
            return fetchRegisteredNamespaces();
        }
        String namespace = pathSegments[0];
        // The path without its namespace. For example, ["VC", "VirtualMachine", "vm-1"] gives
        // ["VirtualMachine", "vm-1"].
        String[] rest = Arrays.copyOfRange(pathSegments, 1, pathSegments.length);
        if (isSystem(namespace)) {
            return new SystemInventoryBrowser().browse(namespace, rest, maxResult, startIndex, conditions,
                    sortOrderList);
        }
        // An unknown plug-in gives null; the caller decides how to answer.
        if (InventoryServiceUtils.findModuleByName(namespace) == null) {
            return null;
        }
        IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
        GenericPluginInventoryItem item;
        List<FinderResult> children;
        // Only plug-in paths of one segment (the root) or three segments (an object) are handled.
        // Every other length gives null.
        if (rest.length == 0) {
            // the root of a plug-in's inventory: the top-level children of its "namespace:" type
            item = new GenericPluginInventoryItem();
            item.setPathSegments(new String[] { namespace });
            item.addAttribute(new Attribute("name", namespace));
            children = factory.findRelation(namespace + DunesURIHelper.NAMESPACE_SEPARATOR, null, CHILDREN,
                    ConvertorContext.REMOTE_CONTEXT);
        } else if (rest.length == 2) {
            // an object: <namespace>/<type>/<id>
            String type = DunesURIHelper.buildComplexType(namespace, rest[0]);
            Object found = factory.findForId(type, rest[1], ConvertorContext.REMOTE_CONTEXT);
            // Null or anything other than a FinderResult counts as not found.
            if (!(found instanceof FinderResult)) {
                return null;
            }
            // The cast relies on a FinderResult being turned into a GenericPluginInventoryItem.
            item = (GenericPluginInventoryItem) InventoryServiceUtils.toInventoryItem((FinderResult) found, keys);
            item.setPathSegments(pathSegments);
            // The parent carries only the namespace segment and no attributes.
            GenericPluginInventoryItem root = new GenericPluginInventoryItem();
            root.setPathSegments(new String[] { namespace });
            item.setParent(root);
            children = factory.findRelation(type, rest[1], CHILDREN, ConvertorContext.REMOTE_CONTEXT);
        } else {
            return null;
        }
        // All children are fetched first. The processor then filters, sorts and pages them in
        // memory, and supplies the offset and total of the page.
        QueryResultsProcessor processor = pluginProcessor(namespace, startIndex, maxResult, keys, conditions,
                sortOrderList);
        if (children != null) {
            processor.addAll(children);
        }
        item.setRelatedItems(processor.inventoryElements());
        item.setRelatedItemsOffset(processor.offset());
        item.setRelatedItemsTotalCount(processor.total());
        return item;
    }

    @Override
    public IQueryResult find(IQuery query) throws NoSuchAdaptorException, QueryException {
        String namespace = query.getNamespace();
        // URI queries are checked first, so a query that is both kinds is handled by URI.
        if (query instanceof IUriQuery) {
            return findByUri(namespace, (IUriQuery) query);
        }
        if (query instanceof ISimpleListQuery) {
            return findByList(namespace, (ISimpleListQuery) query);
        }
        throw new QueryException("Unsupported query " + query.getClass().getSimpleName() + " on namespace "
                + namespace);
    }

    @Override
    public void invalidateCache() {
        // The next getAvailableTypes call for a plug-in reads the factory again.
        typesCache.clear();
    }

    @Override
    public InventoryItem fetchRegisteredNamespaces() throws QueryException {
        GenericPluginInventoryItem root = new GenericPluginInventoryItem();
        // System is always the first entry, before the plug-ins.
        SystemInventoryItem system = new SystemInventoryItem(new String[] { SYSTEM });
        system.addAttribute(new Attribute("name", SYSTEM));
        system.addAttribute(new Attribute("displayName", SYSTEM));
        root.addRelatedItem(system);
        for (ModuleInfo module : InventoryServiceUtils.findAllModules()) {
            GenericPluginInventoryItem plugin = new GenericPluginInventoryItem();
            plugin.setPathSegments(new String[] { module.getModuleName() });
            plugin.addAttribute(new Attribute("name", module.getModuleName()));
            plugin.addAttribute(new Attribute("displayName", module.getModuleDisplayName()));
            root.addRelatedItem(plugin);
        }
        // The total counts every entry, System included. This list is not paged.
        root.setRelatedItemsTotalCount(root.relatedItems().size());
        return root;
    }

    @Override
    public InventoryItem buildInventoryItemFromQueryResultList(String namespace, String[] pathSegments,
            IQueryResultList resultList) {
        BaseInventoryItem item = newItem(namespace, pathSegments);
        for (IQueryResultElement element : resultList.getElements()) {
            item.addRelatedItem(toItem(namespace, element));
        }
        // Offset and total are copied from the result, not recomputed, so the item may hold fewer
        // items than the total.
        item.setRelatedItemsOffset(resultList.getBeginIndex());
        item.setRelatedItemsTotalCount(resultList.getTotalCount());
        return item;
    }

    @Override
    public InventoryItem buildInventoryItemForQueryResultSingle(String namespace, String[] pathSegments,
            IQueryResultSingle result) {
        BaseInventoryItem item = newItem(namespace, pathSegments);
        // A null result or element gives an item with its path only. Only attributes are copied.
        IQueryResultElement element = result == null ? null : result.getElement();
        if (element != null) {
            InventoryItem found = InventoryServiceUtils.toInventoryItem(element, null);
            for (Attribute attribute : found.attributes()) {
                item.addAttribute(attribute);
            }
        }
        return item;
    }

    /**
     * The href is a catalog href: .../catalog/<namespace>/<type>/<id>/.
     */
    @Override
    public Object fetchObjectByHRef(String namespace, String href) {
        String[] segments = InventoryServiceUtils.toPathSegments(href);
        // Only segments 1 (type) and 2 (id) are read. The namespace argument is used instead of
        // segment 0.
        if (segments.length < 3) {
            throw new ResourceNotFoundException("Not an object reference: " + href);
        }
        String type = segments[1];
        String id = segments[2];
        if (isSystem(namespace)) {
            CatalogItemType<?> catalogType = CatalogItemType.getType(type);
            if (catalogType == null) {
                throw new ResourceNotFoundException("Unknown type " + type + " in " + href);
            }
            try {
                // A catalog id that is not found becomes a 404.
                return catalogType.findById(null, id);
            } catch (QueryResultNotFoundException e) {
                throw new ResourceNotFoundException(e.getMessage(), e);
            }
        }
        try {
            Object found = VcoContextHolder.getFactoryClient().findForId(
                    DunesURIHelper.buildComplexType(namespace, type), id, ConvertorContext.REMOTE_CONTEXT);
            if (found == null) {
                throw new ResourceNotFoundException("Cannot find object " + href);
            }
            return found;
        } catch (RestApiException e) {
            throw e;
        } catch (Exception e) {
            throw new RestApiException(e);
        }
    }

    private IQueryResult findByUri(String namespace, IUriQuery query) throws QueryException {
        ch.dunes.util.URI uri;
        try {
            // Rebuilt as a dunes URI to read the object's type name and id.
            uri = new ch.dunes.util.URI(query.getUri().toString());
        } catch (MalformedURIException e) {
            throw new QueryException("Malformed object URI " + query.getUri(), e);
        }
        if (isSystem(namespace)) {
            // Looked up by full dunes object name here, but by simple type name in findByList and
            // fetchObjectByHRef.
            CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(uri.getDunesObjectName());
            if (type == null) {
                throw new QueryResultNotFoundException("Unknown type in " + query.getUri());
            }
            DunesObject found = type.findById(query.getUri(), uri.getId());
            return new QueryResultSingle(namespace, type.asQueryResultElement(found, true));
        }
        Object found;
        try {
            found = VcoContextHolder.getFactoryClient().findForId(uri.getDunesObjectName(), uri.getId(),
                    ConvertorContext.REMOTE_CONTEXT);
        } catch (Exception e) {
            throw new QueryResultException("Unable to find " + query.getUri(), e);
        }
        // Null or anything other than a FinderResult counts as not found.
        if (!(found instanceof FinderResult)) {
            throw new QueryResultNotFoundException("Cannot find object with uri:" + query.getUri());
        }
        return new QueryResultSingle(namespace,
                InventoryServiceUtils.toQueryResultElement(namespace, (FinderResult) found, query.getKeys()));
    }

    private IQueryResult findByList(String namespace, ISimpleListQuery query) throws NoSuchAdaptorException,
            QueryException {
        QueryResultsProcessor processor;
        // Every item of the type is loaded. The processor filters, sorts and pages them in memory.
        if (isSystem(namespace)) {
            CatalogItemType<?> type = CatalogItemType.getType(query.getSimpleType());
            if (type == null) {
                throw new QueryException("Unknown type " + query.getSimpleType() + " in " + namespace);
            }
            processor = systemProcessor(namespace, query);
            try {
                processor.addAll(type.findAll());
            } catch (Exception e) {
                throw new QueryResultException("Unable to list " + query.getSimpleType(), e);
            }
        } else {
            // An unknown type is reported the same way as an unknown namespace.
            if (!typeExists(namespace, query.getSimpleType())) {
                throw new NoSuchAdaptorException(namespace);
            }
            processor = pluginProcessor(namespace, query.getStartIndex(), query.getMaxResult(), query.getKeys(),
                    query.getConditions(), query.getSortOrders());
            try {
                DunesQueryResult result = VcoContextHolder.getFactoryClient().find(
                        DunesURIHelper.buildComplexType(namespace, query.getSimpleType()), "",
                        ConvertorContext.REMOTE_CONTEXT);
                if (result != null && result.getElements() != null) {
                    processor.addAll(result.getElements());
                }
            } catch (Exception e) {
                throw new QueryResultException("Unable to list " + namespace + ":" + query.getSimpleType(), e);
            }
        }
        // A count query returns only the total from the processor; no elements are built.
        if (query.isQueryCount()) {
            return new QueryResultCount(namespace, processor.total());
        }
        return processor.elements();
    }

    private QueryResultsProcessor systemProcessor(String namespace, IListQuery query) {
        QueryResultsProcessor.QueryResultsProcessorBuilder builder = new QueryResultsProcessor.QueryResultsProcessorBuilder();
        builder.namespace(namespace);
        builder.offset(query.getStartIndex());
        builder.limit(query.getMaxResult());
        builder.keys(query.getKeys());
        builder.conditions(query.getConditions());
        builder.orderings(query.getSortOrders());
        // System results always carry details. The plug-in processor leaves this unset.
        builder.withDetails(true);
        builder.propertyGetter(new QueryResultsProcessor.PropertyGetter() {
            @Override
            public Object get(Object obj, String propertyName) throws NoSuchMethodException {
                CatalogItemType<?> type = CatalogItemType.getTypeByDunesName(((DunesObject) obj).getDunesObjectName());
                try {
                    String getter = type.getDunesPropertyGetter(propertyName);
                    // A getter "#name" calls the no-argument method "name" on the catalog type
                    // itself. Any other getter is a no-argument method on the object.
                    if (getter.charAt(0) == '#') {
                        Method method = type.getClass().getMethod(getter.substring(1));
                        return method.invoke(type);
                    }
                    return obj.getClass().getMethod(getter).invoke(obj);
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
            @Override
            public IQueryResultElement toQueryResultElement(String ns, Object serverObj, List<String> keys) {
                // The short form always includes details.
                return toQueryResultElement(ns, serverObj, keys, true);
            }

            @Override
            public IQueryResultElement toQueryResultElement(String ns, Object serverObj, List<String> keys,
                    boolean withDetails) {
                DunesObject obj = (DunesObject) serverObj;
                return CatalogItemType.getTypeByDunesName(obj.getDunesObjectName()).asQueryResultElement(obj,
                        withDetails);
            }

            @Override
            public InventoryItem toInventoryItem(String ns, Object serverObj, List<String> keys) {
                DunesObject obj = (DunesObject) serverObj;
                return CatalogItemType.getTypeByDunesName(obj.getDunesObjectName()).asInventoryItem(obj,
                        new String[] { ns });
            }
        });
        return builder.build();
    }

    private QueryResultsProcessor pluginProcessor(final String namespace, int startIndex, int maxResult,
            List<String> keys, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders) {
        QueryResultsProcessor.QueryResultsProcessorBuilder builder = new QueryResultsProcessor.QueryResultsProcessorBuilder();
        builder.namespace(namespace);
        builder.offset(startIndex);
        builder.limit(maxResult);
        builder.keys(keys);
        builder.conditions(conditions);
        builder.orderings(sortOrders);
        builder.propertyGetter(new QueryResultsProcessor.PropertyGetter() {
            @Override
            public Object get(Object obj, String propertyName) throws NoSuchMethodException {
                FinderResult result = (FinderResult) obj;
                // "id" comes from the result itself. "type" falls back to the simple type when the
                // result has no "type" value. Any other name must be present in the properties,
                // but its value may be null.
                if ("id".equals(propertyName)) {
                    return result.getId();
                }
                if ("type".equals(propertyName) && result.get("type") == null) {
                    return DunesURIHelper.extractSimpleType(result.getType());
                }
                if (!result.getProperties().containsKey(propertyName)) {
                    // Thrown to tell the processor that the property is unknown, not that a method
                    // is missing.
                    throw new NoSuchMethodException(propertyName);
                }
                return result.get(propertyName);
            }
        });
        builder.converter(new QueryResultsProcessor.VCOObjectConverter() {
            @Override
            public IQueryResultElement toQueryResultElement(String ns, Object serverObj, List<String> itemKeys) {
                return InventoryServiceUtils.toQueryResultElement(ns, (FinderResult) serverObj, itemKeys);
            }

            @Override
            public IQueryResultElement toQueryResultElement(String ns, Object serverObj, List<String> itemKeys,
                    boolean withDetails) {
                // withDetails has no effect for plug-in results.
                return toQueryResultElement(ns, serverObj, itemKeys);
            }

            @Override
            public InventoryItem toInventoryItem(String ns, Object serverObj, List<String> itemKeys) {
                FinderResult result = (FinderResult) serverObj;
                GenericPluginInventoryItem item = (GenericPluginInventoryItem) InventoryServiceUtils.toInventoryItem(
                        result, itemKeys);
                // Segments [namespace, simple type, id], the three-segment form that browse
                // accepts for an object.
                item.setPathSegments(new String[] { namespace, DunesURIHelper.extractSimpleType(result.getType()),
                        result.getId() });
                return item;
            }
        });
        return builder.build();
    }

    private static BaseInventoryItem newItem(String namespace, String[] pathSegments) {
        // A SystemInventoryItem takes the segments in its constructor; both kinds then get them
        // through the setter.
        BaseInventoryItem item = isSystem(namespace) ? new SystemInventoryItem(pathSegments)
                : new GenericPluginInventoryItem();
        item.setPathSegments(pathSegments);
        return item;
    }

    private static InventoryItem toItem(String namespace, IQueryResultElement element) {
        BaseInventoryItem item = (BaseInventoryItem) InventoryServiceUtils.toInventoryItem(element, null);
        // Without a URI, the element keeps the path from toInventoryItem. A URI that cannot be
        // parsed is logged at debug level and ignored.
        if (element.getUri() != null) {
            try {
                ch.dunes.util.URI uri = new ch.dunes.util.URI(element.getUri().toString());
                item.setPathSegments(new String[] { namespace,
                        DunesURIHelper.extractSimpleType(uri.getDunesObjectName()), uri.getId() });
            } catch (MalformedURIException e) {
                log.debug("Element without an object URI: {}", element.getUri());
            }
        }
        return item;
    }

    private static boolean isSystem(String namespace) {
        // A null namespace is never System.
        return SYSTEM.equals(namespace);
    }
}
