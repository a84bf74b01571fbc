/*
 * Decides which popup the select button of a parameter opens: ChooserList, ChooserTree or the
 * ErrorPlugin page. getUrl clears the instance flag isRootNotFound and then calls isTree. isTree
 * chooses tree or list from the parameter's qualifiers, any predefined enumeration and whether the
 * SDK type is in the inventory. It sets the flag when a root-object qualifier resolves to
 * NotFoundObject, and getUrl reads the flag afterwards to route to the error page.
 * getChooserArrayValues separately serializes the values selected on the ChooserArray page.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.presentation.ValueConvertionException;
import ch.dunes.model.sdk.ModuleInfo;
import ch.dunes.model.sdk.SDKNoSuchTypeException;
import ch.dunes.model.sdk.SDKTypeDescription;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.qualifier.TQSDKRootObject;
import ch.dunes.model.type.qualifier.TQSDKSelectAs;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewHelper;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditorLinkToChooser extends EditorComponent {

	private static Logger log = LoggerFactory.getLogger(EditorLinkToChooser.class);

	/**
	 * Set only by isTree and read by getUrl in the same call. It keeps its value between calls, so
	 * getUrl clears it first.
	 */
	private boolean isRootNotFound;

	@Parameter(name = "webformUuid", required = true)
	public abstract String getWebformUuid();

	@Parameter(name = "webView", required = true)
	public abstract String getWebView();

	/**
	 * Return the url of the popup to use for the onClick method of the select
	 * button can be a plugin not found url ChooserList url or ChooserTree url
	 */
	public String getUrl() {

		isRootNotFound = false;

		// Called before the error url is built, so the isRootNotFound value embedded there
		// reflects this evaluation.
		boolean isTree = isTree();

		final String chooserListUrl = WebviewHelper.getWebviewUrl(this)
				+ "/app?service=page&page=vco:ChooserList&webformUuid="
				+ this.getWebformUuid() + "&parameterName="
				+ getParameter().getFormName() + "&webView=" + getWebView()
				+ "&formId=" + getParameter().getFormIdWithoutPrefix();

		final String chooserTreeUrl = WebviewHelper.getWebviewUrl(this)
				+ "/app?service=page&page=vco:ChooserTree&webformUuid="
				+ this.getWebformUuid() + "&parameterName="
				+ getParameter().getFormName() + "&webView=" + getWebView()
				+ "&formId=" + getParameter().getFormIdWithoutPrefix();

		String url = null;
		if (getParameter().getType().indexOf(':') != -1) {// jnet plugin

			String type = getParameter().getType();
			int index = type.indexOf(':');
			// The module name is the text before the first colon, e.g. mod:Item gives mod.
			String pluginName = type.substring(0, index);

			final String chooserErrorUrl = WebviewHelper.getWebviewUrl(this)
					+ "/app?service=page&page=vco:ErrorPlugin&webformUuid="
					+ this.getWebformUuid() + "&parameterName="
					+ getParameter().getFormName() + "&pluginExists="
					+ pluginExists(type) + "&pluginName=" + pluginName
					+ "&webView=" + getWebView() + "&formId="
					+ getParameter().getFormIdWithoutPrefix()
					+ "&isRootNotFound=" + isRootNotFound;

			// The tree popup is used only when the module exists, answers the relation probe,
			// isTree is true and the root object was found. Types without a colon always get the
			// list.
			if (pluginExists(getParameter().getType())) {
				if (isPluginValid(getParameter().getType())) {
					if (isTree) {
						if (isRootNotFound) {
							url = chooserErrorUrl;
						} else {
							url = chooserTreeUrl;
						}
					} else {
						url = chooserListUrl;
					}
				} else {
					//if jnet search returns an ERROR --> plugin not valid
					url = chooserErrorUrl;
				}
			} else {
				// plugin not found
				url = chooserErrorUrl;
			}
		} else {// default value type --> no jnet plugin
			url = chooserListUrl;
		}

		return url;
	}

	/**
	 * get the list of the values from the ChooserArray page (values SELECTED)
	 */
	public String getChooserArrayValues() {
		String chooserArrayValues = "";
		// Reads the selections from the ChooserArray page of the current request cycle. Each value
		// is serialized with toParam and joined with the separator, and a value that fails
		// conversion is logged and left out.
		ChooserArray chooser = (ChooserArray) getPage().getRequestCycle()
				.getPage("vco:ChooserArray");
		List list = chooser.getArrayValues();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				try {
					StringRepresentation repr = new StringRepresentation(list.get(i));
					String stringValue = repr.toParam();
					if (i == list.size() - 1) {
						chooserArrayValues += stringValue;
					} else {
						chooserArrayValues += stringValue
								+ WebformParameter.STRING_VALUES_SEPARATOR;
					}
				} catch (Exception e) {
					log
							.error("Error when trying to get the StringRepresentation from the object : "
									+ list.get(i) + "." + e.getMessage());
				}
			}
		}
		return chooserArrayValues;
	}

	/**
	 * Check if the tree display has to be used instead of the default list
	 */
	public boolean isTree() {
		Webform webform = ChooserHelper.getWebformFromUuid(getPage()
				.getRequestCycle(), this.getWebformUuid());
		WebformParameter param = ChooserHelper.getParameterFromName(webform,
				WebformParameter.deductNameFromFormName(getParameter()
						.getFormName()));
		Vector<TypeQualifierValue> qualifiers = param
				.getTypeQualifierValues();

		// Starts as tree, and any of the checks below can switch it to list. A plugin type whose
		// module is not found keeps true.
		boolean showAsTree = true;

		String type = getParameter().getType();
		// the only type that don't have to be displayed as a tree (no plugin)
		if (type.startsWith("Array/")) {
			type = type.substring("Array/".length(), type.length());
		}
		if (type.indexOf(':') != -1) {// check if there is a jnet plugin for
			// this parameter
			ModuleInfo info = getModuleInfo(type);
			if (info != null) {// a plugin exists for this parameter
				Object[] arrayOfPossible = null;
				// check the qualifiers
				if (qualifiers != null) {
					for (TypeQualifierValue tqv : qualifiers) {
						try {
							// 1) predefinedValue
							if (getParameter().hasPredefinedEnumeration()) {
								arrayOfPossible = getParameter()
										.getPredefinedEnumeration();
							}
							// 2) TQSelectAs --> if the value is list always
							// list
							if (tqv.getTypeQualifier() instanceof TQSDKSelectAs) {
								// A select-as qualifier that evaluates to list, in any letter
								// case, forces the list popup.
								String showAs = (String) tqv.getValue(WebVisitor.getWebVisitor(getPage().getRequestCycle()).getUserFactory(),
										getParameter().getOgnlMap(), false,new ConvertorContext(ConvertorContext.Mode.Remote));
								if ("list".equalsIgnoreCase(showAs)) {
									showAsTree = false;
								}
							}
							// 3) if TQSDKRootObject that is equals to
							// NotFoundObject --> use default list popup
							if (tqv.getTypeQualifier() instanceof TQSDKRootObject) {
								try {
									// A root-object qualifier that resolves to NotFoundObject
									// marks the root as missing, which getUrl turns into the error
									// page.
									Object root = tqv.getValue(WebVisitor.getWebVisitor(getPage().getRequestCycle()).getUserFactory(),
											getParameter().getOgnlMap(),
											false, new ConvertorContext(ConvertorContext.Mode.Remote));
									if (root instanceof NotFoundObject) {
										isRootNotFound = true;
									}
								} catch (ValueConvertionException e) {
									log.debug("Error when trying to get the qualifier value"
											+ e.getMessage());
								} catch (FactoryException e) {
									log.debug("Error when trying to get the factory."
											+ e.getMessage());
								}
							}
						} catch (ValueConvertionException e) {
							log.debug("Error when trying to get the qualifier value"
									+ e.getMessage());
						} catch (FactoryException e) {
							log
									.debug("Error when trying to get the factory"
											+ e.getMessage());
						}
					}
				}
				// Any predefined enumeration means a list.
				if (arrayOfPossible != null) {
					showAsTree = false;
				}

				// The description lookup throws for unknown types. Those exceptions are logged at
				// debug level and leave sdkType null, which gives a list, as does a type outside
				// the inventory.
				SDKTypeDescription sdkType = null;
				try {
					sdkType = getSDKTypeDescription(type);
				} catch (RemoteException e) {
					log.debug("Error whith the type of the parameter", e);
				} catch (DunesServerException e) {
					log.debug("Error whith the type of the parameter", e);
				} catch (SDKNoSuchTypeException e) {
					log.debug("Error whith the type of the parameter", e);
				}
				// an unknown type cannot be checked for the inventory --> list
				if (sdkType == null || !sdkType.isInInventory()) {
					showAsTree = false;
				}
			}
		} else {// type is a java type --> no plugin
			showAsTree = false;
		}

		return showAsTree;
	}
	
	private SDKTypeDescription getSDKTypeDescription(String sdkType)
			throws RemoteException, DunesServerException,
			SDKNoSuchTypeException {

		// Matches the full moduleName:typeName against the module's declared types, ignoring case.
		// No colon, no module or no match ends in SDKNoSuchTypeException.
		int index = sdkType.indexOf(':');
		if (index != -1) {
			ModuleInfo mi = getModuleInfo(sdkType);
			if (mi != null) {
				SDKTypeDescription[] typeDescriptions = mi
						.getDeclaredSDKTypes();

				for (SDKTypeDescription td : typeDescriptions) {
					if (td.getType().equalsIgnoreCase(sdkType)) {
						return td;
					}
				}
			}
		}

		throw new SDKNoSuchTypeException(sdkType);
	}

}
