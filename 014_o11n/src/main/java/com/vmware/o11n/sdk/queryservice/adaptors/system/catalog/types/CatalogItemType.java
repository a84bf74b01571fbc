package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.query.DunesQuery;
import ch.dunes.query.DunesQueryResult;
import ch.dunes.query.QueryExpressionEqual;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultNotFoundException;
import com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.exceptions.NoSuchPropertyException;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class CatalogItemType<T extends DunesObject> {

	/**
	 * API property names used as query entry keys, inventory attribute keys and keys of the
	 * properties map.
	 */
	public static final String PROPERTY_CREATE_DATE = "createDate";
	public static final String PROPERTY_END_DATE = "endDate";
	public static final String PROPERTY_START_DATE = "startDate";
	public static final String PROPERTY_STARTED_BY = "startedBy";
	public static final String PROPERTY_STATE = "state";
	public static final String PROPERTY_BUSINESS_STATE = "businessState";
	public static final String PROPERTY_DESCRIPTION = "description";
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_CATEGORY_NAME = "categoryName";
	public static final String PROPERTY_CATEGORY_HREF = "categoryHref";
	public static final String PROPERTY_CATEGORY_PATH = "categoryPath";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_ACCESS_RIGHTS_EXECUTE = "canExecute";
	public static final String PROPERTY_ACCESS_RIGHTS_EDIT = "canEdit";
	public static final String PROPERTY_VERSION = "version";
	public static final String PROPERTY_WORKFLOW_NAME = "workflowName";
	public static final String PROPERTY_WORKFLOW_HREF = "workflowHref";
	public static final String PROPERTY_CUSTOM_ICON = "customIcon";
	public static final String PROPERTY_WORKFLOW_ID = "workflowId";

	public static final String ITEM_HREF = "itemHref";

	/**
	 * Relation names checked by hasRelation and passed to findRelatedObjects.
	 */
	public static final String RELATION_ACTIONS = "actions";
	public static final String RELATION_EXECUTIONS = "executions";
	public static final String RELATION_WORKFLOWS = "workflows";
	public static final String RELATION_SUB_CATEGORIES = "sub-categories";
	public static final String RELATION_CONFIGURATIONS = "configurations";
	public static final String RELATION_RESOURCES = "resources";

	/**
	 * Singletons are built during this class's static initialization, before the maps below exist.
	 * Their constructors must therefore not touch the registry.
	 */
	public static final ActionItemType ACTION = new ActionItemType();

	public static final ActionCategoryItemType ACTION_CATEGORY = new ActionCategoryItemType();

	public static final WorkflowItemType WORKFLOW = new WorkflowItemType();

	public static final WorkflowCategoryItemType WORKFLOW_CATEGORY = new WorkflowCategoryItemType();

	public static final WorkflowExecutionItemType WORKFLOW_EXECUTION = new WorkflowExecutionItemType();

	public static final UserInteractionItemType USER_INTERACTION = new UserInteractionItemType();

	public static final TaskItemType TASK = new TaskItemType();

	public static final CatalogType CATALOG = new CatalogType();

	public static final ConfigurationItemType CONFIGURATION = new ConfigurationItemType();

	public static final ConfigurationCategoryItemType CONFIGURATION_CATEGORY = new ConfigurationCategoryItemType();

	public static final ResourceItemType RESOURCE = new ResourceItemType();

	public static final ResourceCategoryItemType RESOURCE_CATEGORY = new ResourceCategoryItemType();
	
	public static final PackageItemType PACKAGE = new PackageItemType();

	/**
	 * TYPES is keyed by SDK name and TYPES_BY_DUNES_NAME by server type name. A duplicate key
	 * would silently replace the earlier entry.
	 */
	private static final Map<String, CatalogItemType<?>> TYPES = new HashMap<String, CatalogItemType<?>>();
	private static final Map<String, CatalogItemType<?>> TYPES_BY_DUNES_NAME = new HashMap<String, CatalogItemType<?>>();

	static {

		TYPES.put(ACTION.getName(), ACTION);
		TYPES_BY_DUNES_NAME.put(ACTION.getDunesName(), ACTION);

		TYPES.put(ACTION_CATEGORY.getName(), ACTION_CATEGORY);
		TYPES_BY_DUNES_NAME.put(ACTION_CATEGORY.getDunesName(),
				ACTION_CATEGORY);

		TYPES.put(WORKFLOW.getName(), WORKFLOW);
		TYPES_BY_DUNES_NAME.put(WORKFLOW.getDunesName(), WORKFLOW);

		TYPES.put(WORKFLOW_CATEGORY.getName(), WORKFLOW_CATEGORY);
		TYPES_BY_DUNES_NAME
				.put(WORKFLOW_CATEGORY.getDunesName(), WORKFLOW_CATEGORY);

		TYPES.put(WORKFLOW_EXECUTION.getName(), WORKFLOW_EXECUTION);
		TYPES_BY_DUNES_NAME.put(WORKFLOW_EXECUTION.getDunesName(),
				WORKFLOW_EXECUTION);

		TYPES.put(USER_INTERACTION.getName(), USER_INTERACTION);
		TYPES_BY_DUNES_NAME.put(USER_INTERACTION.getDunesName(),
				USER_INTERACTION);

		TYPES.put(TASK.getName(), TASK);
		TYPES_BY_DUNES_NAME.put(TASK.getDunesName(), TASK);

		TYPES.put(CATALOG.getName(), CATALOG);
		TYPES_BY_DUNES_NAME.put(CATALOG.getDunesName(), CATALOG);

		TYPES.put(CONFIGURATION.getName(), CONFIGURATION);
		TYPES_BY_DUNES_NAME.put(CONFIGURATION.getDunesName(), CONFIGURATION);

		TYPES.put(CONFIGURATION_CATEGORY.getName(), CONFIGURATION_CATEGORY);
		TYPES_BY_DUNES_NAME.put(CONFIGURATION_CATEGORY.getDunesName(),
				CONFIGURATION_CATEGORY);

		TYPES.put(RESOURCE_CATEGORY.getName(), RESOURCE_CATEGORY);
		TYPES_BY_DUNES_NAME.put(RESOURCE_CATEGORY.getDunesName(),
				RESOURCE_CATEGORY);

		TYPES.put(RESOURCE.getName(), RESOURCE);
		TYPES_BY_DUNES_NAME.put(RESOURCE.getDunesName(), RESOURCE);
		
		TYPES.put(PACKAGE.getName(), PACKAGE);
        TYPES_BY_DUNES_NAME.put(PACKAGE.getDunesName(), PACKAGE);

	}

	/**
	 * Set by each subclass constructor; getName and getDunesName return whatever the constructor
	 * assigned.
	 */
	protected String name;
	protected String dunesName;

	protected final Set<String> relations = new HashSet<String>();

	/**
	 * Maps an API property name to the getter name on the server object. For example,
	 * ActionItemType maps "categoryName" to "getScriptModuleCategoryName".
	 */
	protected final Map<String, String> properties = new HashMap<String, String>();

	public boolean hasRelation(String relationName) {
		return relations.contains(relationName);
	}

	public Set<String> relations() {
		return Collections.unmodifiableSet(relations);
	}

	/**
	 * Unmapped names throw instead of returning null. ConfigurationCategoryItemType maps no "id",
	 * so "id" throws for it.
	 */
	public String getDunesPropertyGetter(String propertyName)
			throws NoSuchPropertyException {

		String dunesProperty = properties.get(propertyName);
		if (dunesProperty == null) {
			throw new NoSuchPropertyException("No such property found: "
					+ propertyName + " for item type: " + name);
		}
		return dunesProperty;
	}

	public String getDunesName() {
		return dunesName;
	}

	public static CatalogItemType<?> getType(String name) {
		return TYPES.get(name);
	}

	public static CatalogItemType<?> getTypeByDunesName(String dunesName) {
		return TYPES_BY_DUNES_NAME.get(dunesName);
	}

	/**
	 * Returns the registry's live key view, not a copy.
	 */
	public static Set<String> getAllTypeNames() {
		return TYPES.keySet();
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds an object of type T from an id string. Subclasses decide whether the server is
	 * contacted.
	 */
	public abstract T newInstance(String dunesId);

	protected abstract QueryResultElement toQueryResultElement(
			T dunesObject, boolean withDetails);

	protected abstract SystemInventoryItem toInventoryItem(
			String[] parentPathSegments, T dunesObject);

	public abstract String getNameProperty();

	protected abstract Collection<? extends DunesObject> findRelatedObjects(
			String relationName, T dunesObject);

	/**
	 * Runs an equality query on "id" against this type's server type. Any server error becomes a
	 * RestApiException. Zero matches and more than one match both raise
	 * QueryResultNotFoundException; only exactly one match returns.
	 */
	public DunesObject findById(URI uri, String id)
			throws QueryResultNotFoundException {
		IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
		DunesQueryResult queryResult = null;
		try {
			queryResult = factory.findForQuery(dunesName, createEqualsQuery(
					PROPERTY_ID, id));
		} catch (Exception e) {
			throw new RestApiException(e);
		}

		if (queryResult.getElements().size() != 1) {
			throw new QueryResultNotFoundException("Cannot find object with uri:" + uri);
		}
		return (DunesObject) queryResult.getElements().get(0);
	}

	public Collection<? extends DunesObject> findAll() throws RemoteException,
			DunesServerException {
		IVSOFactoryClient factory = VcoContextHolder.getFactoryClient();
		return factory.findAll(dunesName);
	}

	private DunesQuery createEqualsQuery(String property, String value) {
		DunesQuery query = new DunesQuery();
		query.setQueryElement(new QueryExpressionEqual(property, value));
		return query;
	}

	/**
	 * The cast is unchecked. A server object of the wrong class surfaces as a ClassCastException
	 * when the typed subclass method is entered.
	 */
	@SuppressWarnings("unchecked")
	public final QueryResultElement asQueryResultElement(
			DunesObject serverObject, boolean withDetails) {
		return toQueryResultElement((T) serverObject, withDetails);
	}

	@SuppressWarnings("unchecked")
	public final SystemInventoryItem asInventoryItem(
			DunesObject serverObject, String[] parentPathSegments) {
		return toInventoryItem(parentPathSegments, (T) serverObject);
	}

	/**
	 * The argument order is swapped relative to the abstract overload, so the two signatures stay
	 * distinct.
	 */
	@SuppressWarnings("unchecked")
	public final Collection<? extends DunesObject> findRelatedObjects(
			DunesObject dunesResult, String relationName) {
		return findRelatedObjects(relationName, (T) dunesResult);
	}

}
