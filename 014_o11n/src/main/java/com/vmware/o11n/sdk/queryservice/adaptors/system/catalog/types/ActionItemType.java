/*
 * Adapts server script modules (actions) to the catalog query service. newInstance resolves an id
 * either by parsing a compound id or by asking the server factory client from VcoContextHolder. It
 * never returns null. The two converters turn a module into a query row or an inventory node that
 * is routed to the "/inventory" service context.
 */
package com.vmware.o11n.sdk.queryservice.adaptors.system.catalog.types;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.dunes.ScriptModule;
import ch.dunes.model.dunes.ScriptModuleCategory;
import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.TypeMapper;
import com.vmware.o11n.sdk.exception.RestApiException;
import com.vmware.o11n.sdk.inventory.Attribute;
import com.vmware.o11n.sdk.inventory.system.SystemInventoryItem;
import com.vmware.o11n.sdk.queryservice.QueryResultElement;
import com.vmware.o11n.sdk.queryservice.QueryResultEntry;
import com.vmware.o11n.web.auth.context.VcoContextHolder;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;

import org.mortbay.log.Log;
import org.springframework.util.StringUtils;

public class ActionItemType extends CatalogItemType<ScriptModule> {

	private static final String ATTRIBUTE_ID_SEPARATOR = "_";

	public ActionItemType() {
		dunesName = "ScriptModule";
		name = TypeMapper.getSDKTypeName(dunesName);

		properties.put(PROPERTY_ID, "getId");
		properties.put(PROPERTY_NAME, "getName");
		// "categoryName" is read through getScriptModuleCategoryName, so callers can filter
		// actions by their category.
		properties.put(PROPERTY_CATEGORY_NAME, "getScriptModuleCategoryName");
		properties.put(PROPERTY_DESCRIPTION, "getDescription");

	}

	@Override
	public ScriptModule newInstance(String dunesId) {

		// dunesId may be id + separator + module/action name
		String id = dunesId;
		String name = null;
		ScriptModuleCategory category = null;
		ScriptModule module = null;

		// With a separator, nothing is fetched from the server. The part before the first "_" is
		// the module id. The rest goes to ScriptModuleHelper.extractModuleAndAction, whose first
		// result becomes the category name and whose second becomes the action name.
		if (dunesId != null && dunesId.indexOf(ATTRIBUTE_ID_SEPARATOR) > -1) {
			String[] parts = dunesId.split(ATTRIBUTE_ID_SEPARATOR, 2);
			id = parts[0];
			parts = ScriptModuleHelper.extractModuleAndAction(parts[1]);
			// The category is a detached object with a null id. It only carries the name, so
			// getScriptModuleCategoryName can answer.
			category = new ScriptModuleCategory(null);
			category.setName(parts[0]);
			name = parts[1];

			module = new ScriptModule(id);
			module.setScriptModuleCategory(category);
			module.setName(name);
		}
		else if (dunesId != null){
			//If id does not contain the separator
			//we try to find the script module on the dunes server
			try {
				// A plain id needs a server round trip, which requires a factory client to be
				// bound in VcoContextHolder. Remote and server errors are logged and swallowed, so
				// the fallback below handles them.
				module = (ScriptModule) VcoContextHolder.getFactoryClient().findDunesObjectForId("ScriptModule", dunesId);
			} catch (RemoteException e) {
				//We ignore non critical exceptions
				Log.ignore(e);
			} catch (DunesServerException e) {
				//We ignore non critical exceptions
				Log.ignore(e);
			}
		}
		
		// This also covers a lookup that returned null and a null dunesId. The caller gets a bare
		// module that has only its id set, and a warning is logged.
		if (module == null){
			Log.warn("Can't find script module with id: " + id);
			module = new ScriptModule(id);
		}

		return module;
	}

	@Override
	public QueryResultElement toQueryResultElement(
			ScriptModule action, boolean withDetails) {
		QueryResultElement el;
		try {
			el = new QueryResultElement(URIGenerator.toUri(action).getURI(),
					null);
		} catch (Exception e) {
			throw new RestApiException(e);
		}
		el.addEntry(new QueryResultEntry(PROPERTY_ID, action.getId(), null));
		el.addEntry(new QueryResultEntry(PROPERTY_NAME, action.getName(),
				action.getName()));
		el.addEntry(new QueryResultEntry(PROPERTY_CATEGORY_NAME, action
				.getScriptModuleCategoryName(), action
				.getScriptModuleCategoryName()));
		el.addEntry(new QueryResultEntry(PROPERTY_DESCRIPTION, action
				.getDescription(), action.getDescription()));
		el.addEntry(new QueryResultEntry(PROPERTY_TYPE, action
				.getDunesObjectName(), null));
		return el;
	}

	@Override
	public SystemInventoryItem toInventoryItem(String[] parentPathSegments,
			ScriptModule action) {
		// The path is the parent's segments plus the action name.
		String[] actionSegments = Arrays.copyOf(parentPathSegments,
				parentPathSegments.length + 1);
		actionSegments[actionSegments.length - 1] = action.getName();
		SystemInventoryItem item = new SystemInventoryItem(actionSegments);
		item.addAttribute(PROPERTY_ID, new Attribute(PROPERTY_ID, action
				.getId()));
		item.addAttribute(PROPERTY_NAME, new Attribute(PROPERTY_NAME, action
				.getName()));
		item.addAttribute(PROPERTY_CATEGORY_NAME, new Attribute(
				PROPERTY_CATEGORY_NAME, action.getScriptModuleCategoryName()));
		if (StringUtils.hasText(action.getDescription())) {
			item.addAttribute(PROPERTY_DESCRIPTION, new Attribute(
					PROPERTY_DESCRIPTION, action.getDescription()));
		}
		item.addAttribute(PROPERTY_TYPE, new Attribute(PROPERTY_TYPE, action
				.getDunesObjectName()));
		// Only this converter sets a service context on its item; the other shown types leave it
		// unset.
		item.setServiceContext("/inventory");
		return item;
	}

	@Override
	public String getNameProperty() {
		return PROPERTY_NAME;
	}

	@Override
	public Collection<? extends DunesObject> findRelatedObjects(
			String relationName, ScriptModule dunesResult) {
		// No relations are registered in the constructor, so hasRelation is false for every name.
		// Any call here throws.
		throw new UnsupportedOperationException("Not implemented yet!!!");
	}

}
