package ch.dunes.web.webview.pages;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChooserSelectPartPage extends FinderResultPage implements PageValidateListener {

	/**
	 * Standard log configuration for this class
	 */
	private static final Logger log = LoggerFactory.getLogger(ChooserSelectPartPage.class);

	/**
	 * 
	 * @return boolean (get)
	 */
	public abstract boolean isNotClickable();

	/**
	 * 
	 * @param b
	 *            (set)
	 */
	public abstract void setNotClickable(boolean b);

	/**
	 * The type is kept in the session, so a later request without a "type" parameter reuses the
	 * earlier value.
	 */
	@Persist(value = "session")
	public abstract String getType();

	/**
	 * 
	 * @param type
	 *            (set)
	 */
	public abstract void setType(String type);

	/**
	 * 
	 * @return paramName (get)
	 */
	public abstract String getParamName();

	/**
	 * 
	 * @param i
	 *            (set)
	 */
	public abstract void setParamName(String i);

	/**
	 * 
	 * @return formId (get)
	 */
	public abstract String getFormId();

	/**
	 * 
	 * @param i
	 *            (set)
	 */
	public abstract void setFormId(String i);

	/**
	 * 
	 * @return arrayChooser (get)
	 */
	public abstract String getArrayChooser();

	/**
	 * 
	 * @param i
	 *            (set)
	 */
	public abstract void setArrayChooser(String i);

	/**
	 * The array values are session-persisted and overwritten only when the parameter is sent, so
	 * they carry over between requests.
	 */
	@Persist(value = "session")
	public abstract String getArrayValues();

	/**
	 * 
	 * @param i
	 *            (set)
	 */
	public abstract void setArrayValues(String i);

	/**
	 * 
	 * @return cancelArrayValues (get)
	 */
	public abstract String getCancelArrayValues();

	/**
	 * 
	 * @param i
	 *            (set)
	 */
	public abstract void setCancelArrayValues(String i);

	public void pageValidate(PageEvent event) {
		super.pageValidate(event);

		String notClickable = (String) getParameter("isNotClickable");
		// A missing or unrecognised value gives false.
		setNotClickable(Boolean.valueOf(notClickable));

		if (getParameter("type") != null) {
			String type = (String) getParameter("type");
			setType(type);
		}

		String paramName = (String) getParameter("paramName");
		setParamName(paramName);

		String formId = (String) getParameter("formId");
		setFormId(formId);

		String arrayChooser = (String) getParameter("arrayChooser");
		setArrayChooser(arrayChooser);

		if (getParameter("arrayValues") != null) {
			String arrayValues = (String) getParameter("arrayValues");
			setArrayValues(arrayValues);
		}

		// An empty cancelArrayValues is ignored, so the previous value stays.
		if (getParameter("cancelArrayValues") != null && !getParameter("cancelArrayValues").equals("")) {
			String cancelArrayValues = (String) getParameter("cancelArrayValues");
			setCancelArrayValues(cancelArrayValues);
		}
	}

	public Object convertFromTypeToObject() {
		Object object = null;
		String errMsg = null;

		try {
			StringRepresentation rep = StringRepresentation.getFromUrlParameter(getAbstractItemId());
			object = rep.fetchObjectValue(getFactory(), new ConvertorContext(ConvertorContext.Mode.Remote));

		} catch (FactoryException e) {
			errMsg = "Error when trying to get the factory";
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		} catch (UnsupportedTypeException e) {

			errMsg = "Component error: Impossible to retrieve object with " + getAbstractItemId();
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		} catch (ConvertorException e) {

			// When conversion fails, the id may name a module instead of an object, so a matching
			// ModuleInfo is returned in place of an error.
			if (getModuleInfo(getAbstractItemId()) != null) {
				return getModuleInfo(getAbstractItemId());
			}
			errMsg = "Component error: Impossible to convert object with " + getAbstractItemId();
			log.error(errMsg);
			throw new ApplicationRuntimeException(errMsg);
		}

		return object;
	}

	/***
	 * Return the moduleInfo object
	 * 
	 * @return the module info matching the type, or null
	 */
	public ModuleInfo getModuleInfo(String type) {
		ModuleInfo moduleInfo = null;

		// An "Array/" prefix is removed so that array types look up the module of their element.
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}

		try {

			String moduleName = type;

			// if the moduleName contains ":", we should then cut it at this
			// point
			// a object which is created from a action Create contains always
			// "moduleName":"instanceName"
			// as sample "NA868":a209_
			if (moduleName.indexOf(':') != -1) {
				int index = moduleName.indexOf(':');
				moduleName = moduleName.substring(0, index);
			}

			// Every call fetches the full module list from the user's factory. The first module
			// whose name matches exactly is used.
			ModuleInfo[] infos = ((IVSOFactoryClient) WebVisitor.getWebVisitor(getRequestCycle()).getUserFactory()).getAllModuleInfo();

			for (ModuleInfo info : infos) {
				if (info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					break;
				}
			}

		} catch (Exception e) {
			// not threat it has a error...
			// this means only that we cant get the module info
			log.warn("Error : " + e.getMessage());
			// Any failure, including a null factory or visitor, is treated as "no module info" and
			// returns null.
			moduleInfo = null;
		}

		return moduleInfo;
	}

}
