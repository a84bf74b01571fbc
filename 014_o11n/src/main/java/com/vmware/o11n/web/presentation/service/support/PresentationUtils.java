/*
 * Static helpers for preparing presentation fields. isInventory checks the factory's module
 * metadata to see whether a field's SDK type is kept in the inventory. postProcessField uses that
 * answer to give plugin-typed fields a select decorator and an SDK object whose href points at an
 * inventory query, and then rebuilds the field's active and dormant constraint lists. getValuePath
 * locates one value inside a value tree by identity and returns its subscript path.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.util.DunesURIHelper;
import com.vmware.o11n.sdk.util.InventoryServiceUtils;
import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.Array;
import com.vmware.o11n.web.common.model.parameters.CompositeObject;
import com.vmware.o11n.web.common.model.parameters.CompositeObjectValue;
import com.vmware.o11n.web.common.model.parameters.KeyValuePair;
import com.vmware.o11n.web.common.model.parameters.PropertiesObject;
import com.vmware.o11n.web.common.model.parameters.SDKObject;
import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.constraint.BaseConstraint;
import com.vmware.o11n.web.presentation.model.constraint.Mandatory;
import com.vmware.o11n.web.presentation.model.constraint.RestrictDuplicatesConstraint;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.RootObjectDecorator;
import com.vmware.o11n.web.presentation.model.decorator.SelectDecorator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class PresentationUtils {
	
	public static boolean isInventory(IVSOFactoryClient factoryClient, Field field) {
		String type = field.getType();
    	// Array types are checked by their element type. For example, "Array/M:T" is looked up as
    	// "M:T" in module "M".
    	if (type.startsWith("Array/")) {
        	type = type.substring("Array/".length());
        }
        String moduleName = null;

        int index = type.indexOf(':');
        // The type must contain ':'. Without it, indexOf gives -1 and substring throws.
        moduleName = type.substring(0, index);
        try {
			ModuleInfo[] infos = factoryClient.getAllModuleInfo();
			// The first module whose name matches decides the answer. A matching module that lacks
			// the type returns false without trying later modules.
			for (ModuleInfo info : infos) {
			    if (info.getModuleName().equals(moduleName)) {
			    	ModuleInfo moduleInfo = info;
			    	SDKTypeDescription[] typeDescs = moduleInfo.getDeclaredSDKTypes();
			    	for (SDKTypeDescription td : typeDescs) {
			    		// Type names are compared without regard to case, using the full name
			    		// including the module prefix.
			    		if (td.getType().equalsIgnoreCase(type)) {
			    			return td.isInInventory();
			    		}
			    	}
			    	// Type not found
			    	return false;
			    }
			}
		} catch (RemoteException e) {
			// Remote and server failures are swallowed, so the method falls through to false.
			IgnoredException.ignore(e);
		} catch (DunesServerException e) {
			IgnoredException.ignore(e);
		}
		// No matching module or an exception occurred: assume the type is not in inventory
		return false;
	}
	
	public static String buildHref(String type, boolean inventoryField) {
		// Inventory fields query the whole namespace, because the simple type is passed as null.
		// Other fields restrict the query to their simple type.
		return InventoryServiceUtils.getQueryHref(DunesURIHelper.extractNamespace(type), inventoryField ? null :DunesURIHelper.extractSimpleType(type), null);
	}

    public static void postProcessField(Field field, IVSOFactoryClient factoryClient) {

    	if (Type.isPluginType(field.getType())) {
	    	// Prepare select decorators: attach sdkObject
	    	List<? extends BaseDecorator> decorators = field.getDecorators();
	    	SelectDecorator selector = null;
	    	RootObjectDecorator rootObject = null;
	    	// If several decorators of one kind are present, the last one in the list wins.
	    	for (BaseDecorator decorator : decorators) {
	    		if (decorator instanceof SelectDecorator) {
	    			selector = (SelectDecorator) decorator;
	    		}
	    		else if (decorator instanceof RootObjectDecorator) {
	    			rootObject = (RootObjectDecorator) decorator;
	    		}
	    	}
	    	if (selector==null) {
	    		// The fallback selector's apply does nothing. It only carries the type and the SDK
	    		// object set below.
	    		selector = new SelectDecorator() {
					
					@Override
					public void apply(PresentationElement element,
							IVSOFactoryClient factoryClient,
							Map<String, Attribute> currentValues)
							throws UnsupportedTypeException,
							ConvertorException {
					}
				};
				// Inventory types are shown as a tree. Otherwise the selector keeps its default
				// type.
				if (isInventory(factoryClient, field)) {
					selector.setType("tree");
				}
				field.addDecorator(selector);
	    	}
	    	// The root object decorator's object takes precedence, and a built object is used only
	    	// when none is given. Each isInventory call queries the module metadata again.
	    	SDKObject sdkObject = rootObject == null ? null : rootObject.getObject();
	    	if (sdkObject == null) {
		    	// No root object given: build one from the field type
	    		sdkObject = new SDKObject();
		    	sdkObject.setHRef(PresentationUtils.buildHref(field.getType(), isInventory(factoryClient, field)));
	    	}
	    	selector.setSdkObject(sdkObject);
    	}

    	// Check all constraints in field
    	postProcessFieldConstraints(field);
	}
    
    /**
     * Splits the field's constraints into active and dormant lists and replaces both on the field.
     * A Mandatory constraint is active only while it is mandatory and goes dormant otherwise. A
     * duplicate restriction is kept only when it is enabled and is dropped otherwise. Other
     * constraint kinds stay active. Previously dormant Mandatory constraints move back to active
     * once they are mandatory again, and dormant constraints of other kinds are not carried over.
     * A null constraint list leaves the field unchanged.
     */
    private static void postProcessFieldConstraints(Field field) {
		List<? extends BaseConstraint> constraints = field.getAllConstraints();
		if (null != constraints) {
			List<BaseConstraint> result = new ArrayList<BaseConstraint>(constraints.size());
			List<BaseConstraint> newDormantConstraints = new ArrayList< BaseConstraint>();
			for (BaseConstraint constraint : constraints) {
				if (constraint instanceof Mandatory) {
					if (((Mandatory)constraint).isMandatory()) {
						result.add(constraint); // ONLY if mandatory
					} else {
						newDormantConstraints.add(constraint);
					}
				} else if (constraint instanceof RestrictDuplicatesConstraint) {
					if (((RestrictDuplicatesConstraint)constraint).isDuplicatesRestricted()) {
						result.add(constraint); // ONLY if duplicates restricted
					}
				} else {
					// for other constraints we don't know what to do here so let them pass by for now
					result.add(constraint);
				}
			}
			List<? extends BaseConstraint> dormantConstraints = field.getDormantConstraints();
			for (BaseConstraint constraint : dormantConstraints) {
				if (constraint instanceof Mandatory) {
					if (((Mandatory)constraint).isMandatory()) {
						result.add(constraint); // ONLY if mandatory
					} else {
						newDormantConstraints.add(constraint);
					}
				}
			}
			field.setConstraints(result);
			field.setDormantConstraints(newDormantConstraints);
		}		
	}

	/**
     * Calculates a path inside the root value to the desired value. Returns null if the
     * value is not inside the value tree to root. The returned path is calculated with a subscript notation.
     */
	public static String getValuePath(Value root, Value value) {
		// Identity is used, not equals, so an equal copy of the value is not found.
		if (root == value) {
			return "";
		}
		// The search is depth-first and returns the first match. Leaf values that are not the
		// target yield null.
		if (root instanceof Array) {
			Array<Value> array = (Array<Value>) root;
			List<Value> elements = array.getElements();
			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					String insidePath = getValuePath(elements.get(i), value);
					if (insidePath != null) {
						// For example, if the root array's element 2 is a properties object that
						// holds the value under key "a", the path is [2]["a"].
						return String.format("[%d]%s", i, insidePath);
					}
				}
			}
		} else if (root instanceof PropertiesObject) {
			for (KeyValuePair property : ((PropertiesObject)root).getProperties()) {
				String insidePath = getValuePath(property.getValue(), value);
				if (insidePath != null) {
					// Keys are Java-escaped so that quotes inside them do not break the bracket
					// syntax. A key written a"b becomes ["a\"b"].
					return String.format("[\"%s\"]%s", StringEscapeUtils.escapeJava(property.getKey()), insidePath);
				}				
			}
		} else if (root instanceof CompositeObject) {
			for (CompositeObjectValue property : ((CompositeObject)root).getValues()) {
				String insidePath = getValuePath(property.getValue(), value);
				if (insidePath != null) {
					// Composite members are addressed by their id, in the same quoted form.
					return String.format("[\"%s\"]%s", StringEscapeUtils.escapeJava(property.getId()), insidePath);
				}				
			}
		}
		return null;
	}
}
