package ch.dunes.web.webview;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.sdk.FinderResult;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.task.Task;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.URI;

import java.util.ArrayList;
import java.util.HashMap;

import ognl.Ognl;
import ognl.OgnlException;

import org.apache.hivemind.ApplicationRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebObject class, framework for all web code related to VSO java objects for
 * webview only.
 */
public class WebObject {
	private static final Logger log = LoggerFactory
			.getLogger(WebObject.class);

	private Object object;
	private String domIdPrefix;

	/**
	 * Sets the object to this WebObject using the passed argument, an object of
	 * any instance.
	 * 
	 * @param object
	 * @throws ApplicationRuntimeException
	 */
	public WebObject(Object object) {
		if (object == null) {
			String errMsg = "Cannot Instantiate WebObject with a null object";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}

		this.object = object;
	}

	/**
	 * Uses the passed URL parameter to generate the VSO java object inside of
	 * this WebObject.
	 * 
	 * @param urlParameter
	 * @param factory
	 */
	public WebObject(String urlParameter, IVSOFactory factory) {
		// If the URL parameter yields no StringRepresentation, no exception is thrown and the
		// wrapped object stays null. This is unlike the other constructor, which rejects null.
		try {
			StringRepresentation strRepr = StringRepresentation
					.getFromUrlParameter(urlParameter);
			if (strRepr != null) {
				object = strRepr.fetchObjectValue(factory,
						new ConvertorContext(ConvertorContext.Mode.Remote));
			}
		} catch (UnsupportedTypeException e) {
			String errMsg = "Component error: Impossible to retrieve object .";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		} catch (ConvertorException e) {
			String errMsg = "Component error: Impossible to convert object .";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}

	}

	public StringRepresentation getStringRepresentation()
			throws UnsupportedTypeException, ConvertorException {
		return new StringRepresentation(getObject());
	}

	/**
	 * Returns the type of the underlying object.
	 * 
	 * @return The type of the underlying object.
	 * @see StringRepresentation#getType()
	 */
	public String getType() throws UnsupportedTypeException, ConvertorException {
		return getStringRepresentation().getType();
	}

	/**
	 * Returns the string value of the object if possible.
	 * 
	 * @return string value
	 * @exception UnsupportedTypeException
	 * @exception ConvertorException
	 * @see StringRepresentation#getStringValue()
	 */
	public String getStringValue() throws UnsupportedTypeException,
			ConvertorException {
		return getStringRepresentation().getStringValue();
	}

	/**
	 * Return the FinderResult of the VSO Object associated to this WebObject.
	 * If the VSO object is not an instance of FinderResult, the method tries to
	 * find it through the factory and returns null if that fails.
	 * 
	 * @param factory
	 *            is the client factory to ask the server for the FinderActor.
	 * @return the FinderResult of the VSO Object or null if it cannot be
	 *         found.
	 */
	public FinderResult getFinderResult(IVSOFactory factory) {
		// Check type
		if (getObject() instanceof FinderResult) {
			return (FinderResult) getObject();
		} else {
			FinderResult finderResult = null;

			// Try to convert wrapped Object into FinderResult.
			// Use client factory to ask the server for the FinderActor.
			try {
				StringBuffer buff = new StringBuffer();
				ConvertorContext cc = ConvertorContext.REMOTE_CONTEXT;
				TypeConverter.getSharedConverter().toString(buff, getType(),
						getObject(), cc);
				// The remote string form of the object is parsed as a URI only to extract its id,
				// which is then used to fetch the FinderResult from the server.
				String id = new URI(buff.toString()).getId();
				finderResult = (FinderResult) factory.findForId(getType(), id,
						ConvertorContext.REMOTE_CONTEXT);
			} catch (Exception e) {
				log.error("Error when converting the object : " + getObject()
						+ " in FinderResult");
			}
			return finderResult;
		}

	}

	/**
	 * Calls the passed getterName in the object, in this WebObject if it is
	 * listed in "local getters" of this class, in all case using OGNL.
	 * 
	 * @param name
	 * @param valueIfNotFound
	 * @return
	 */
	public Object get(String name, String valueIfNotFound) {
		Object result = null;
		// Lookup order matters: a custom mapping wins over "toParam", which wins over local
		// getters, which win over the wrapped object's own properties. Adding a key to
		// getCustomOgnlGetters() can therefore hide a same-named property of the wrapped object.
		if (hasCustomGetter(name)) {
			// If the property is known, call it.
			try {
				// The custom getter is an OGNL expression evaluated against this wrapper, not the
				// wrapped object, so mapped paths start with "object." (e.g. "displayName" on a
				// Workflow becomes "object.name", read through getObject()).
				result = Ognl.getValue(getCustomGetter(name), this);
			} catch (OgnlException e) {
				String errMsg = "Invalid mapping for property '"
						+ name
						+ "' to '"
						+ getCustomGetter(name)
						+ " ' for object "
						+ getObject().toString()
						+ " of class "
						+ getObject().getClass()
						+ "\n";
				log.error(errMsg);
				return valueIfNotFound;
			}
		} else if (name.equalsIgnoreCase("toParam")) {
			// Return the default parameter value to retrieve this object.
			result = toParam();
		} else if (getLocalGetter().contains(name)) {
			// Else if the method is known to the local class, try it.
			try {
				result = Ognl.getValue(name, this);
			} catch (OgnlException e) {
				String errMsg = "OgnlException exception with property '"
						+ name
						+ "' for object "
						+ toParam() + "\n";
				log.error(errMsg);
				return valueIfNotFound;
			}
		} else {
			// Else, it is neither a custom nor a local property: evaluate it
			// on the wrapped object.
			try {
				result = Ognl.getValue(name, getObject());
			} catch (OgnlException e) {
				String errMsg = "Inexistant Property '" + name
						+ "' for object " + toParam() + "\n";
				log.error(errMsg);
				return valueIfNotFound;
			}
		}
		// A property that resolves to null is treated the same as one that fails to resolve: the
		// caller gets valueIfNotFound in both cases.
		if (result == null)
			return valueIfNotFound;
		return result;
	}

	/**
	 * Calls the passed getterName in the object, in this WebObject if it is
	 * listed in "local getters" of this class, in all case using OGNL.
	 * 
	 * @param name
	 * @return
	 */
	public Object get(String name) {
		return get(name, null);
	}

	/**
	 * This method allows iterator to manage Date object. The object in this
	 * WebObject has to have a property of type Date. Calls the passed getterName
	 * in the object, in this WebObject if it is listed in "local getters" of
	 * this class, in all case using OGNL.
	 * 
	 * @param name
	 * @param inputDateFormat
	 *            the format of the input date. (ie.
	 *            EEE MMM dd HH:mm:ss zzz yyyy)
	 * @param outputDateFormat
	 *            the format of the output date (ie.
	 *            dd MMM yyyy HH:mm:ss)
	 * @return
	 */
	public Object getFormatedDate(String name, String inputDateFormat,
			String outputDateFormat) {
		// NOTE: the only difference between this function and get() is the if
		// statement below.
		Object anObj = get(name);
		// Only String values are reformatted. Any other value, including null, is returned as
		// get() produced it.
		if (!(anObj instanceof String))
			return anObj;
		return UtilWebviewComponent.getFormatedDate((String) anObj,
				inputDateFormat, outputDateFormat);
	}

	/**
	 * Property names resolved on this wrapper instead of the wrapped object.
	 */
	private ArrayList<String> getLocalGetter() {
		// A new list is built on every call. These names are evaluated by OGNL on this wrapper,
		// reaching getDomId(), getDomClass() and getType().
		ArrayList<String> names = new ArrayList<String>();
		names.add("domId");
		names.add("domClass");
		names.add("type");
		return names;
	}

	/**
	 * Custom property getters. add in list to add a new property to the object
	 * wrapper
	 */
	private HashMap<String, String> getCustomOgnlGetters() {
		// Rebuilt on every lookup, so the mappings always follow the current wrapped object, even
		// after setObject().
		HashMap<String, String> names = new HashMap<String, String>();
		Object object = getObject();
		if (object == null) {
			return names;
		}

		// The vSphere checks compare against Class.toString(), which is "class " plus the fully
		// qualified name, so contains() matches on any part of the package or class name.
		String className = object.getClass().toString();

		// Puts the FinderResult associated properties.
		if (object instanceof FinderResult) {
			names.put("id", "object.dunesId");
			names.put("displayName", "object.name");

			// Puts Workflow associated properties.
		} else if (object instanceof Workflow) {
			names.put("displayName", "object.name");

			// Puts WorkflowToken associated properties.
		} else if (object instanceof WorkflowToken) {
			names.put("displayName", "object.displayTitle");
			names.put("state", "object.globalState");

			// Puts WorkflowInput associated properties.
		} else if (object instanceof WorkflowInput) {
			names.put("displayName", "object.name");

			// Puts VSO WorkflowCategory associated properties.
		} else if (object instanceof WorkflowCategory) {
			names.put("displayName", "object.name");

			// Puts VSO Task associated properties.
		} else if (object instanceof Task) {
			names.put("displayName", "object.name");

			// Puts the ModuleInfo associated properties :
		} else if (object instanceof ModuleInfo) {
			names.put("displayName", "object.moduleDisplayName");
			names.put("description", "object.moduleDescription");
			names.put("version", "object.moduleVersion");

			// Puts the vSphere virtual machines associated properties :
		} else if (className.contains("VimVirtualMachine")
				|| className.contains("Vi4VirtualMachine")
				|| className.contains("Vi35VirtualMachine")) {
			names.put("displayName", "object.name");
			names.put("state", "object.runtime.powerState.value");

			// Puts the vSphere folder associated properties :
		} else if (className.contains("VimFolder")
				|| className.contains("Vi4Folder")
				|| className.contains("Vi35Folder")) {
			names.put("displayName", "object.name");
		} else {
			log.debug("No custom rules found for object " + getObject().toString());
		}

		return names;
	}

	public boolean hasCustomGetter(String name) {
		return getCustomOgnlGetters().containsKey(name);
	}

	public String getCustomGetter(String name) {
		return getCustomOgnlGetters().get(name);
	}

	public String getDomId() throws OgnlException {
		// With prefix "wf_" and id "42", the DOM id is "wf_42". Without a prefix the id is
		// returned alone and may be null.
		if (getDomIdPrefix() != null)
			return getDomIdPrefix() + this.get("id");
		else
			return (String) this.get("id");
	}

	public String getDomClass() throws OgnlException {
		String result = null;
		String state = null;

		result = (String) this.get("type");
		try {
			state = (String) this.get("state");
		} catch (Exception e) {
			state = null;
			log.debug("This object has no 'state' properties.");
		}
		// A state is appended before camel-casing: for example type "Workflow" with state
		// "running" becomes "Workflow_running". If "type" resolves to null, result.concat throws a
		// NullPointerException.
		if(state != null)
			result = result.concat("_" + state);
		return WebviewHelper.transformToCamelFormat(result);
	}

	/**
	 * @return The object parameter of this WebObject.
	 */
	public String toParam() {
		return WebviewHelper.objectToParam(getObject());
	}

	/**
	 * @param domIdPrefix
	 *            The domIdPrefix to set.
	 */
	public void setDomIdPrefix(String domIdPrefix) {
		this.domIdPrefix = domIdPrefix;
	}

	/**
	 * @return The domIdPrefix.
	 */
	public String getDomIdPrefix() {
		return domIdPrefix;
	}

	/**
	 * @return The object.
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * @param object
	 *            The object to set.
	 */
	public void setObject(Object object) {
		this.object = object;
	}
}
