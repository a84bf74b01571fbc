/*
 * Abstract base for the webform parameter editors, bound to one required WebformParameter. It maps
 * the parameter's validity to CSS class names and builds DOM ids from the parameter name. It also
 * checks whether a type string of the form moduleName:typeName, optionally prefixed with Array/,
 * names a module the user's factory knows, and whether that module answers a relation query.
 * pluginExists and isPluginValid both go through getModuleInfo, which fetches the module list from
 * the factory again on every call.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKFinderException;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorComponent extends BaseComponent {

	private static final Logger log = LoggerFactory
			.getLogger(EditorComponent.class);

	/**
	 * Required binding; every helper below reads the parameter through it.
	 */
	@Parameter(name = "parameter", required = true)
	public abstract WebformParameter getParameter();

	/**
	 * Get a css class for the div depending if the parameter is valid or not
	 */
	public String getDivCssClass() {
		if (getParameter().isValid()) {
			return "divValid";
		} else {
			return "divNotValid";
		}
	}

	public String getCssClass() {
		if (getParameter().isValid()) {
			return "textLong";
		} else {
			return "textLongNotValid";
		}
	}

	/**
	 * Takes the validity flag as an argument instead of reading getParameter().isValid(), so the
	 * caller decides which check drives the style.
	 */
	public String getCssClassTextLong(boolean valid) {
		if (valid) {
			return "textLong";
		} else {
			return "textLongNotValid";
		}
	}

	public String getCssClassTextDate(boolean valid) {
		if (valid) {
			return "textDate";
		} else {
			return "textDateNotValid";
		}
	}

	public String getCssClass(boolean valid) {
		if (valid) {
			return "text2char";
		} else {
			return "text2charNotValid";
		}
	}
	
	/**
	 * Joins the prefix and the parameter name with an underscore, e.g. prefix "Hidden" and name
	 * "host" give "Hidden_host".
	 */
	public String getDomId(String prefix) {
		return prefix + "_" + getParameter().getName();
	}

	/**
	 * The input field should have an dom element id equals to name, usefull to
	 * disabled it for ex
	 */
	public String getDomId() {
		return getParameter().getName();
	}

	/**
	 * 
	 * @param typePlugin
	 *            as moduleName:typeName or Array/moduleName:typeName
	 */
	public boolean pluginExists(String typePlugin) {
		// Strips the Array/ prefix so an array type is checked against the module of its element
		// type, e.g. Array/mod:Item becomes mod:Item.
		if (typePlugin.startsWith("Array/")) {
			typePlugin = typePlugin.substring("Array/".length(), typePlugin.length());
		}
		// The type counts as existing when getModuleInfo finds a module whose name matches the
		// part before the colon.
		ModuleInfo info = getModuleInfo(typePlugin);
		if (info != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param typePlugin
	 *            as moduleName:typeName or Array/moduleName:typeName
	 */
	public boolean isPluginValid(String typePlugin) {
		if (typePlugin.startsWith("Array/")) {
			typePlugin = typePlugin.substring("Array/".length(), typePlugin.length());
		}
		// Asks the user's factory for CHILDREN relations of the module root type "moduleName:".
		// Returning without an exception counts as valid.
		ModuleInfo info = getModuleInfo(typePlugin);
		String type = info.getModuleName() + ":";
		try {
			WebVisitor.getWebVisitor(getPage().getRequestCycle())
					.getUserFactory().findRelation(type, null, "CHILDREN", ConvertorContext.REMOTE_CONTEXT);
			return true;
		} catch (RemoteException e) {
			log.warn("Error : " + e.getMessage());
			return false;
		} catch (SDKNoSuchTypeException e) {
			log.warn("Error : " + e.getMessage());
			return false;
		} catch (FactoryException e) {
			log.warn("Error : " + e.getMessage());
			return false;
		} catch (SDKFinderException e) {
			log.warn("Error : " + e.getMessage());
			// Only this exact finder message counts as invalid; any other finder failure still
			// returns true.
			if (e.getMessage().equals("_findRelation() --> Plugin return null objects")) {
				return false;
			} else {
				return true;// the search probably works
			}
		} catch (DunesServerException e) {
			log.warn("Error : " + e.getMessage());
			return false;
		}
	}

	/**
	 * 
	 * @param type
	 *            as moduleName:typeName
	 */
	protected ModuleInfo getModuleInfo(String type) {
		ModuleInfo moduleInfo = null;
		String moduleName = null;
		try {
			// With no colon, indexOf returns -1 and substring throws; the catch below turns that
			// into a null result.
			int index = type.indexOf(':');
			moduleName = type.substring(0, index);

			// Scans every module the factory reports and returns the first whose name equals the
			// module part exactly. No match, or any exception, yields null.
			ModuleInfo[] infos = ((IVSOFactoryClient) WebVisitor.getWebVisitor(getPage().getRequestCycle())
					.getUserFactory()).getAllModuleInfo();
			for (ModuleInfo info : infos) {
				if (info.getModuleName().equals(moduleName)) {
					moduleInfo = info;
					return moduleInfo;
				}
			}
		} catch (Exception e) {
			moduleInfo = null;
			log.warn("Error : " + e.getMessage());
		}
		return moduleInfo;
	}
}
