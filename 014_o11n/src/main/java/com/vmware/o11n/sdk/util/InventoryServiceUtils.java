package com.vmware.o11n.sdk.util;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.users.VSOUser;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.InvalidObjectReferenceException;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.GenericPluginInventoryItem;
import com.vmware.o11n.sdk.inventory.InventoryItem;
import com.vmware.o11n.sdk.queryservice.INativeQuery;
import com.vmware.o11n.sdk.queryservice.IPathQuery;
import com.vmware.o11n.sdk.queryservice.IQuery;
import com.vmware.o11n.sdk.queryservice.IQueryCondition;
import com.vmware.o11n.sdk.queryservice.IQueryResultElement;
import com.vmware.o11n.sdk.queryservice.IQueryResultEntry;
import com.vmware.o11n.sdk.queryservice.IQueryResultItemValidator;
import com.vmware.o11n.sdk.queryservice.IQuerySortOrder;
import com.vmware.o11n.sdk.queryservice.IRelationQuery;
import com.vmware.o11n.sdk.queryservice.ISimpleListQuery;
import com.vmware.o11n.sdk.queryservice.IUriQuery;
import com.vmware.o11n.sdk.queryservice.QueryCondition;
import com.vmware.o11n.sdk.queryservice.QueryException;
import com.vmware.o11n.sdk.queryservice.QueryObjectNamespaces;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.sdk.queryservice.QueryResultException;
import com.vmware.o11n.sdk.queryservice.QuerySortOrder;
import com.vmware.o11n.sdk.queryservice.WorkflowExecutionStartedByValidator;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogItemType;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types.CatalogType;
import com.vmware.o11n.security.auth.impl.AbstractVcoUserAuthenticationToken;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Static helpers that turn query results into inventory items, build absolute hrefs under the
 * inventory and catalog paths, parse condition and sort-order request parameters, and derive cache
 * keys for queries.
 */
public final class InventoryServiceUtils {

	/**
	 * The delimiters in condition strings.
	 */
	private static final String CONDITION_DELIMITERS = "!~><=^";

	/**
	 * The base paths of inventory service items.
	 */
	public static final String INVENTORY_SERVICE_PATH = "/inventory";

	public static final String CATALOG_SERVICE_PATH = "/catalog";

	public static final String WORKFLOW_TYPE = "Workflow";
	public static final String TASK_TYPE = "Task";
	public static final String ATTRIBUTE_PREFIX = "@";

	/**
	 * Populate the entries of the given {@link QueryResultElement} from the properties of the given
	 * {@link ch.dunes.model.sdk.FinderResult} instance.
	 * 
	 * @param serverObject
	 *            the input query result naive object.
	 * @param target
	 *            the query result element into which to populate.
	 * @param keys
	 *            the query key to be included.
	 */
	public static void populateQueryResultEntries(FinderResult serverObject, QueryResultElement target,
			List<String> keys) {
		// A null object, a null target or null properties leaves the target untouched.
		if (serverObject == null || target == null || serverObject.getProperties() == null) {
			return;
		}

		boolean hasTypeAttr = false;

		Properties properties = serverObject.getProperties();

		Enumeration<?> e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if ("type".equals(key)) {
				hasTypeAttr = true;
			}
			// A null or empty key list means every property is included.
			if (keys == null || keys.isEmpty() || keys.contains(key)) {
				// The value is stored as both the entry's value and its second argument, whereas
				// the type entries below pass null for the second argument.
				String value = properties.getProperty(key, "");
				QueryResultEntry entry = new QueryResultEntry(key, value, value);
				target.addEntry(entry);
			}
		}

		// Populate entry "type" from the object type when the properties do not provide it.
		if (!hasTypeAttr && (keys == null || keys.isEmpty() || keys.contains("type"))) {
			QueryResultEntry entry = new QueryResultEntry("type", DunesURIHelper
					.extractSimpleType(serverObject.getType()), null);
			target.addEntry(entry);
		}

		// Always populate entry "@type" with the simple type of the object.
		QueryResultEntry entry = new QueryResultEntry("@type",
				DunesURIHelper.extractSimpleType(serverObject.getType()), null);
		target.addEntry(entry);

	}

	/**
	 * Transform the given {@link ch.dunes.model.sdk.FinderResult} instance into an {@link InventoryItem}.
	 * 
	 * @param finderResult
	 *            the object to transform.
	 * @param keys
	 *            the query key to be included.
	 * @return the inventory item, or null if the finder result is null.
	 */
	public static InventoryItem toInventoryItem(FinderResult finderResult, List<String> keys) {

		if (finderResult == null) {
			return null;
		}

		boolean hasTypeAttr = false;
		GenericPluginInventoryItem item = new GenericPluginInventoryItem();
		// Unlike populateQueryResultEntries, null properties are not checked for here.
		Properties properties = finderResult.getProperties();

		Enumeration<?> e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if ("type".equals(key)) {
				hasTypeAttr = true;
			}
			if (keys == null || keys.isEmpty() || keys.contains(key)) {
				String value = properties.getProperty(key, "");
				Attribute attr = new Attribute(key, value);
				item.addAttribute(attr);
			}
		}

		// Populate attribute "type" from the object type when the properties do not provide it.
		if (!hasTypeAttr && (keys == null || keys.isEmpty() || keys.contains("type"))) {
			Attribute attr = new Attribute("type", DunesURIHelper.extractSimpleType(finderResult.getType()));
			item.addAttribute(attr);
		}

		return item;
	}

	/**
	 * Transform the given {@link IQueryResultElement} instance into an {@link InventoryItem}.
	 * 
	 * @param el
	 *            the element that has entry.
	 * @param keys
	 *            the query key to be included.
	 * @return the inventory item, or null if the element is null.
	 */
	public static InventoryItem toInventoryItem(IQueryResultElement el, List<String> keys) {
		if (el == null) {
			return null;
		}
		GenericPluginInventoryItem item = new GenericPluginInventoryItem();
		for (IQueryResultEntry entry : el.getEntries()) {
			if (keys == null || keys.isEmpty() || keys.contains(entry.getKey())) {
				Attribute attr = new Attribute(entry.getKey(), entry.getValue());
				item.addAttribute(attr);
			}
		}
		return item;
	}

	public static String getElementHref(HttpServletRequest request, String servicePath, String id) {
		StringBuilder sb = new StringBuilder();
		// The context path is trimmed of a trailing slash so that joining it with the service path
		// never produces "//".
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));
		sb.append(servicePath);
		sb.append("/");
		sb.append(id);
		sb.append("/");
		return sb.toString();
	}

	/**
	 * Find module info by name.
	 * 
	 * @param moduleName
	 *            the specified name of the factory.
	 * @return the module info.
	 * @throws QueryResultException
	 */
	public static ModuleInfo findModuleByName(String moduleName) throws QueryResultException {
		return findModuleByName( moduleName, false);
	}

	/**
	 * Find module info by name.
	 * 
	 * @param moduleName
	 *            the specified name of the factory.
	 * @param includeInventoryPlugins
	 *            indicates if the module info of inventory plugins should be returned.
	 * @return the module info.
	 * @throws QueryResultException
	 */
	public static ModuleInfo findModuleByName(String moduleName, boolean includeInventoryPlugins)
			throws QueryResultException {
		try {
			ModuleInfo[] plugins = VcoContextHolder.getFactoryClient().getAllModuleInfo();
			if (plugins != null) {
				for (ModuleInfo plugin : plugins) {
					// The first module with a matching name decides the result. When inventory
					// plugins are excluded, a match without an inventory returns null instead of
					// searching further.
					if (plugin.getModuleName().equals(moduleName)) {
						if (includeInventoryPlugins) {
							return plugin;
						} else {
							return plugin.hasInventory() ? plugin : null;
						}
					}
				}
				return null;
			}
			return null;
		} catch (Exception e) {
			throw new QueryResultException("findModuleByName()", e);
		}
	}

	public static ModuleInfo[] findAllModules() throws QueryResultException {

		try {
			ModuleInfo[] moduleInfos = VcoContextHolder.getFactoryClient().getAllModuleInfo();
			ArrayList<ModuleInfo> result = new ArrayList<ModuleInfo>();
			// A null module array fails here and is reported as a QueryResultException.
			for (ModuleInfo moduleInfo : moduleInfos) {
				if (moduleInfo.hasInventory()) {
					result.add(moduleInfo);
				}
			}

			return result.toArray(new ModuleInfo[result.size()]);
		} catch (Exception e) {
			throw new QueryResultException("findModuleByName()", e);
		}
	}

	/**
	 * Convert object to query result element.
	 * @param namespace
	 *            the namespace.
	 * @param serverObj
	 *            object to convert.
	 * @param keys
	 *            attributes to include.
	 * @return the query result element, or null if the object is null.
	 */

	public static IQueryResultElement toQueryResultElement(String namespace, FinderResult serverObj, List<String> keys) {
		if (serverObj == null) {
			return null;
		}
		try {
			// An object without an id becomes an element with no URI and no entries.
			if (serverObj.getId() == null) {
				return new QueryResultElement(null, null);
			}
			QueryResultElement el = new QueryResultElement(URIGenerator.toUri(serverObj).getURI(), null);
			populateQueryResultEntries(serverObj, el, keys);
			return el;
		} catch (UnsupportedEncodingException e) {
			throw new RestApiException(e.getMessage(), e);
		} catch (Exception e) {
			throw new RestApiException(e);
		}
	}

	/**
	 * Helper function that returns a list of query conditions based on the http request parameters
	 * 
	 * @param conditions
	 *            the condition strings
	 */
	public static List<IQueryCondition> getQueryConditionList(List<String> conditions) throws QueryException {
		List<IQueryCondition> conditionList = new ArrayList<IQueryCondition>();
		// A null input gives an immutable empty list, while an empty input gives a mutable empty
		// list.
		if (conditions == null) {
			conditionList = Collections.emptyList();
		} else {
			for (String condition : conditions) {
				try {
					condition = URLUtils.decode(condition);
				} catch (UnsupportedEncodingException e) {
					throw new  QueryException("Malformed condition operation: " + condition);
				}
				// Delimiters are returned as tokens, so "name!=a=b" splits into "name", "!", "=",
				// "a", "=", "b" and every operator character can be told apart from the text
				// around it.
				StringTokenizer tokenizer = new StringTokenizer(condition, CONDITION_DELIMITERS, true);

				// see if there is a conditional operation provided
				String conditionVar = condition;
				String operation = null;
				String valueString = null;

				if (tokenizer.hasMoreTokens()) {
					conditionVar = tokenizer.nextToken();
				}

				// It is potentially a 2-char operator, try to get the next token
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (!CONDITION_DELIMITERS.contains(token)) {
						valueString = token;
						break;
					} else {
						if (operation == null) {
							operation = token;
						} else {
							operation += token;
						}
						if (isValidConditionalOperation(operation)) {
							break;
						}
					}
				}

				// Join the remaining tokens into the value
				if (!isValidConditionalOperation(operation)) {
					throw new  QueryException("Malformed condition operation: " + condition);
				} else {
					// Any remaining tokens, delimiters included, are joined back into the value.
					// For example "name=a=b" yields variable "name", operation "=" and value
					// "a=b".
					while (tokenizer.hasMoreTokens()) {
						String valueStringTemplate = tokenizer.nextToken();
						if(valueString == null) {
							valueString = valueStringTemplate;
						} else {
							valueString = valueString + valueStringTemplate;
						}
					}
				}
				// This is a second decode, run on each part after the split. An operator character
				// that was encoded twice therefore reaches the value without being taken as a
				// delimiter.
				try{
					conditionVar = URLUtils.decode(conditionVar);
					valueString = URLUtils.decode(valueString);
				} catch (UnsupportedEncodingException e){
					throw new  QueryException("Malformed condition parameter: " + condition);
				}

				// A condition such as "name=" gives a null value and is rejected here.
				if (conditionVar == null || operation == null || valueString == null) {
					throw new  QueryException("Malformed condition parameter: " + condition);
				} else {
					QueryCondition queryCondition = new QueryCondition(conditionVar, operation, valueString);
					conditionList.add(queryCondition);
				}

			}
		}

		return conditionList;
	}

	/**
	 * These are the only operations the parser accepts. Each two-character entry must begin with a
	 * character that is not itself listed, as "!" is, or the parser stops at the first character.
	 */
	private static final List<String> VALID_CONDITIONAL_OPERATIONS = Arrays.asList(new String[] { "=", "!=", "~", "!~",
			"<", ">", "^" });

	private static boolean isValidConditionalOperation(String operation) {
		if (operation == null) {
			return false;
		}
		return (VALID_CONDITIONAL_OPERATIONS.contains(operation));
	}

	/**
	 * Helper function that returns a list of query sort orders based on the http request parameters
	 */
	public static List<IQuerySortOrder> getQuerySortOrderList(List<String> sortOrders) throws QueryException {
		List<IQuerySortOrder> sortOrderList = new ArrayList<IQuerySortOrder>();

		// A null input gives an immutable empty list. A null element inside the list throws
		// instead.
		if (sortOrders == null) {
			sortOrderList = Collections.emptyList();
		} else {
			for (String sortOrder : sortOrders) {
				if (sortOrder == null) {
					throw new  QueryException("Malformed sort order parameter");
				} else {
					try {
						sortOrder = URLUtils.decode(sortOrder);
					} catch (UnsupportedEncodingException e) {
						throw new  QueryException("Malformed parameter " + sortOrder);
					}
				}
				QuerySortOrder querySortOrder = new QuerySortOrder(sortOrder);
				sortOrderList.add(querySortOrder);
			}
		}

		return sortOrderList;
	}

	public static String getInventoryItemHref(HttpServletRequest request, InventoryItem item)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));

		if (StringUtils.hasText(item.getServiceContext())) {
			sb.append(item.getServiceContext());
		}
		sb.append("/");
		for (String s : item.pathSegments()) {
			// Embedded code to allow ? and / in element names.
			sb.append(URLUtils.encode(URLUtils.encode(s)));
			sb.append("/");
		}
		return sb.toString();
	}
	
	/**
	 * Get the href for query. 
	 * Context path + ("/catalog" or item context path) + elements path.
	 * @param request the http request.
	 * @param item the inventory item.
	 * @return the entire absolute href.
	 * @throws UnsupportedEncodingException
	 */
	public static String getQueryItemHref(HttpServletRequest request, InventoryItem item)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));

		/*
		 * Items without a context path or with the inventory path are addressed
		 * under CATALOG_SERVICE_PATH; other items keep their own context path.
		 * */
		if (null == item.getServiceContext() || INVENTORY_SERVICE_PATH.equals(item.getServiceContext())) {
			sb.append(CATALOG_SERVICE_PATH);
		} else {
			sb.append(item.getServiceContext());
		}
		sb.append("/");
		for (String s : item.pathSegments()) {
			// Embedded code to allow ? and / in element names.
			sb.append(URLUtils.encode(URLUtils.encode(s)));
			sb.append("/");
		}
		return sb.toString();
	}

	/**
	 * Calculate the system query href (absolute).
	 * 
	 * @param request
	 *            the http request.
	 * @param namespace
	 *            the namespace.
	 * @param type
	 *            the type.
	 * @param id
	 *            the id.
	 * @return the href, which is context path + "/catalog" + namespace + "/" + type +"/" + id.
	 */
	public static String getQueryHref(HttpServletRequest request, String namespace, String type, String id) {
		StringBuilder sb = new StringBuilder();
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));

		sb.append(CATALOG_SERVICE_PATH);
		sb.append("/");
		sb.append(resolveNamespace(namespace, type));
		sb.append("/");
		try {
			// The id is appended only when a type is present. A missing type ends the href right
			// after the namespace slash.
			if (StringUtils.hasText(type)) {
				sb.append(URLUtils.encode(URLUtils.encode(type)));
				sb.append("/");
				if (StringUtils.hasText(id)) {
					sb.append(URLUtils.encode(URLUtils.encode(id)));
					sb.append("/");
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RestApiException(e.getMessage(), e);
		}
		return sb.toString();
	}

	/**
	 * Get the system objects namespace for the given type when no namespace is given and the type is a known
	 * catalog type.
	 * 
	 * @param namespace
	 * @param type
	 * @return the resolved namespace.
	 */
	private static Object resolveNamespace(String namespace, String type) {
		// Lookup system query space when namespace is not passed.
		if (!StringUtils.hasText(namespace)) {
			CatalogItemType<?> systemType = CatalogType.getTypeByDunesName(TypeMapper.getDunesTypeName(type));
			if (null != systemType) {
				return QueryObjectNamespaces.SYSTEM_OBJECTS_NAMESPACE.value();
			}
		}
		return namespace;
	}

	/**
	 * Calculate the system query href (absolute) for the current request.
	 * 
	 * @param namespace
	 *            the namespace.
	 * @param type
	 *            the type.
	 * @param id
	 *            the id.
	 * @return the href, which is context path + "/catalog" + namespace + "/" + type +"/" + id, or null if there
	 *         is no current request.
	 */
	public static String getQueryHref(String namespace, String type, String id) {
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if (null != requestAttributes) {
			// This assumes the current request attributes are servlet based.
			return getQueryHref(((ServletRequestAttributes) requestAttributes).getRequest(), namespace, type, id);
		} else {
			return null;
		}
	}

	public static String buildIconHref(HttpServletRequest request, String namespace, String type) {
		StringBuilder sb = new StringBuilder();
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));
		sb.append(CATALOG_SERVICE_PATH);
		sb.append("/");
		sb.append(namespace);
		sb.append("/");
		sb.append(type);
		sb.append("/metadata/icon");
		return sb.toString();
	}

	public static String buildHRefUpLink(HttpServletRequest request, String href) {

		// The trailing slash is trimmed first so "a/b/c/" gives "a/b/" rather than "a/b/c/". A
		// href with no slash is returned unchanged, without a trailing slash.
		href = StringUtils.trimTrailingCharacter(href, '/');

		int lastSlashIndex = href.lastIndexOf('/');

		if (lastSlashIndex == -1) {
			return href;
		}

		return (href.substring(0, lastSlashIndex) + "/");
	}

	public static String getInventoryRootHref(HttpServletRequest request) {
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		return new StringBuilder().append(StringUtils.trimTrailingCharacter(servletUri, '/')).append(
				INVENTORY_SERVICE_PATH).append("/").toString();
	}

	public static String buildInventoryHref(HttpServletRequest request, String namespace, String[] path)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		String servletUri = WebContainerUtils.getAbsoluteContextPath(request);
		sb.append(StringUtils.trimTrailingCharacter(servletUri, '/'));
		sb.append(INVENTORY_SERVICE_PATH);
		sb.append("/");
		sb.append(namespace);
		sb.append("/");
		for (String s : path) {
			// Embedded code to allow ? and / in element names.
			sb.append(URLUtils.encode(URLUtils.encode(s)));
			sb.append("/");
		}
		return sb.toString();
	}

	public static String[] toPathSegments(String hRef) {
		int index = -1;
		if (hRef != null) {
			// The first occurrence of "/catalog" anywhere in the href is used.
			index = hRef.indexOf(CATALOG_SERVICE_PATH);
		}

		if (index < 0) {
			throw new InvalidObjectReferenceException(hRef);
		}

		String objectPart = hRef.substring(index + CATALOG_SERVICE_PATH.length() + 1);

		try {
			// The whole object part is decoded once here, and each segment is decoded again inside
			// decodePathSegments, which mirrors the double encoding used when building hrefs.
			return URLUtils.decodePathSegments(URLUtils.decode(objectPart));
		} catch (UnsupportedEncodingException e) {
			throw new InvalidObjectReferenceException(hRef, e);
		}
	}

	/**
	 * Calculate hash key by query (path query) parameters.
	 * 
	 * @param pathSegments
	 *            path segments.
	 * @param maxResult
	 *            max result.
	 * @param startIndex
	 *            start index.
	 * @param isQueryCount
	 *            flag for query count.
	 * @param keys
	 *            keys to be queried.
	 * @param conditions
	 *            query conditions.
	 * @param sortOrders
	 *            sort orders.
	 * @return the hash key of these parameters.
	 * @throws IOException
	 */
	public static String calculateHashKeyByPathAndFilter(String[] pathSegments, Integer maxResult, Integer startIndex,
			Boolean isQueryCount, List<String> keys, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders)
			throws IOException {
		// Each field is serialized and wrapped in ':' separators, so a null field ("<null>") and
		// an empty one give different keys. Every part passed in must be Serializable, or an
		// IOException is raised.
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(pathSegments)).append(':');
		builder.append(serialize(maxResult)).append(':');
		builder.append(serialize(startIndex)).append(':');
		builder.append(serialize(isQueryCount)).append(':');
		builder.append(serialize(keys)).append(':');
		builder.append(serialize(conditions)).append(':');
		builder.append(serialize(sortOrders)).append(':');
		// The bytes come from the platform default charset, so the same parameters can hash
		// differently on differently configured JVMs.
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Calculate "shouldCache" by query parameters.
	 * 
	 * @param pathSegments
	 *            path segments.
	 * @param maxResult
	 *            max result.
	 * @param startIndex
	 *            start index.
	 * @param isQueryCount
	 *            flag for query count.
	 * @param keys
	 *            keys to be queried.
	 * @param conditions
	 *            query conditions.
	 * @param sortOrders
	 *            sort orders.
	 * @return false always.
	 * @throws IOException
	 */
	public static boolean shouldCache(String[] pathSegments, Integer maxResult, Integer startIndex, Boolean isQueryCount,
			List<String> keys, List<IQueryCondition> conditions, List<IQuerySortOrder> sortOrders) throws IOException {
		return false;
	}

	/**
	 * Calculate "shouldCache" by query. URI and path queries are not cached.
	 * 
	 * @param query
	 *            query to be executed.
	 */
	@SuppressWarnings("unchecked")
	public static boolean shouldCache(IQuery query) {
		// URI and path queries are never cached; all other types are cached, including a null
		// query.
		if (query instanceof IUriQuery || query instanceof IPathQuery) {
			return false;
		}
		return true;
	}

	/**
	 * Calculate hash key by query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static String calculateHashKeyByQuery(IQuery query) throws IOException {
		if (query instanceof IUriQuery) {
			return calculateHashKeyByUriQuery((IUriQuery) query);
		} else if (query instanceof ISimpleListQuery) {
			return calculateHashKeyBySimpleListQuery((ISimpleListQuery) query);
		} else if (query instanceof IRelationQuery) {
			return calculateHashKeyByRelationQuery((IRelationQuery) query);
		} else if (query instanceof INativeQuery) {
			return calculateHashKeyByNativeQuery((INativeQuery) query);
		} else if (query instanceof IPathQuery) {
			return calculateHashKeyByPathQuery((IPathQuery) query);
		} else {
			// A null query fails here with a NullPointerException instead of this exception.
			throw new RestApiException("Invalid query type '" + query.getClass().getSimpleName() + "'");
		}
	}

	public static List<IQueryResultItemValidator<?>> getWorkflowExecutionValidators() {

		List<String> principals = new ArrayList<String>();
		boolean hasAdminRights = false;

		// Construct the user's principals from the Spring SecurityContext
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication instanceof AbstractVcoUserAuthenticationToken) {

			VSOUser vcoUser = ((AbstractVcoUserAuthenticationToken) authentication).getVcoUser();

			principals.add(vcoUser.getDisplayName());

			if (vcoUser.getInputUserToken() != null) {
				principals.add((String) (vcoUser.getInputUserToken().getPrincipal()));
			}
			hasAdminRights = vcoUser.hasAdminRights();
		}

		// Non-admin users are limited to the workflow executions they started.
		if (!principals.isEmpty() && !hasAdminRights) {
			IQueryResultItemValidator<?>[] executionsStartedByValidator = { new WorkflowExecutionStartedByValidator(
					principals) };

			return Arrays.asList(executionsStartedByValidator);
		}

		// A null result means no filtering, which applies to admins and to callers without a vCO
		// user.
		return null;
	}

	/**
	 * Calculate hash key by path query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @return the hash key
	 * @throws IOException
	 */
	private static String calculateHashKeyByPathQuery(IPathQuery query) throws IOException {
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(query.getNamespace())).append(':');
		builder.append(serialize(query.getPathSegments())).append(':');
		builder.append(serialize(query.getMaxResult())).append(':');
		builder.append(serialize(query.getStartIndex())).append(':');
		builder.append(serialize(query.isQueryCount())).append(':');
		builder.append(serialize(query.getKeys())).append(':');
		builder.append(serialize(query.getConditions())).append(':');
		builder.append(serialize(query.getSortOrders())).append(':');
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Calculate hash key by native query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @return the hash key
	 * @throws IOException
	 */
	private static String calculateHashKeyByNativeQuery(INativeQuery query) throws IOException {
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(query.getNamespace())).append(':');
		builder.append(serialize(query.getQueryExpression())).append(':');
		builder.append(serialize(query.getQueryLanguage())).append(':');
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Calculate hash key by relation query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @return the hash key
	 * @throws IOException
	 */
	private static String calculateHashKeyByRelationQuery(IRelationQuery query) throws IOException {
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(query.getNamespace())).append(':');
		builder.append(serialize(query.getRelationName())).append(':');
		builder.append(serialize(query.getParentUri())).append(':');
		builder.append(serialize(query.getMaxResult())).append(':');
		builder.append(serialize(query.getStartIndex())).append(':');
		builder.append(serialize(query.isQueryCount())).append(':');
		builder.append(serialize(query.getKeys())).append(':');
		builder.append(serialize(query.getConditions())).append(':');
		builder.append(serialize(query.getSortOrders())).append(':');
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Calculate hash key by simple list query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @return the hash key
	 * @throws IOException
	 */
	private static String calculateHashKeyBySimpleListQuery(ISimpleListQuery query) throws IOException {
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(query.getNamespace())).append(':');
		builder.append(serialize(query.getSimpleType())).append(':');
		builder.append(serialize(query.getMaxResult())).append(':');
		builder.append(serialize(query.getStartIndex())).append(':');
		builder.append(serialize(query.isQueryCount())).append(':');
		builder.append(serialize(query.getKeys())).append(':');
		builder.append(serialize(query.getConditions())).append(':');
		builder.append(serialize(query.getSortOrders())).append(':');
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Calculate hash key by uri query parameters.
	 * 
	 * @param query
	 *            query to be executed.
	 * @return the hash key
	 * @throws IOException
	 */
	private static String calculateHashKeyByUriQuery(IUriQuery query) throws IOException {
		StringBuilder builder = new StringBuilder(":");
		builder.append(serialize(query.getNamespace())).append(':');
		builder.append(serialize(query.getUri())).append(':');
		builder.append(serialize(query.getKeys())).append(':');
		return generateMd5Digest(builder.toString().getBytes());
	}

	/**
	 * Serialize an object (array).
	 * 
	 * @param o
	 *            the object
	 * @return the serialized string
	 * @throws IOException
	 */
	private static String serialize(Object o) throws IOException {
		if (o == null) {
			return "<null>";
		}
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.flush();
		} finally {
			if (oos != null) {
				oos.close();
			}
			if (bos != null) {
				bos.close();
			}
		}
		// The serialized bytes are turned into a string with the default charset. This is lossy
		// for arbitrary bytes, but the result is only hashed, so it must just be deterministic.
		return bos.toString();
	}

	private static String generateMd5Digest(byte[] bytes) {
		// The result looks like "\"0<32 hex digits>\"", a quoted value with a "0" prefix.
		StringBuilder builder = new StringBuilder("\"0");
		DigestUtils.appendMd5DigestAsHex(bytes, builder);
		builder.append('"');

		return builder.toString();
	}

	private InventoryServiceUtils() {
	};
}
