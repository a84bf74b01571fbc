/*
 * Drives the link editor for Array/ parameters. It builds the JavaScript that opens either the
 * ChooserArray popup or the ErrorPlugin page, the text shown in the visible field, and the
 * serialized value kept in the hidden field. Types containing a colon must pass pluginExists and
 * isPluginValid before the chooser is offered; other types go straight to the chooser. The hidden
 * value serializes each array element by its element type and joins the pieces with
 * WebformParameter.STRING_VALUES_SEPARATOR.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ArrayConvertor;
import ch.dunes.model.type.DefaultValue;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.vso.web.webform.Webform;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.WebviewHelper;

import java.util.Date;

import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display a link to the page that allows to configure the parameter of type Array/
 */
public abstract class EditorLinkToArray extends EditorComponent {

	private static Logger log = LoggerFactory
			.getLogger(EditorLinkToArray.class);

	/**
	 * Identifies the webform that the chooser pages look up; it is passed in every popup url.
	 */
	@Parameter(name = "webformUuid", required = true)
	public abstract String getWebformUuid();

	/**
	 * Generate the javascript method for the Select button to allow to open the
	 * ChooserArray page
	 */
	public String getOnClickMethod() {
		String url = null;
		boolean isPluginExist = true;

		// Both checks must pass. If the module is missing or its relation probe fails, the error
		// page is opened instead.
		if (getParameter().getType().indexOf(':') != -1) {// jnet plugin
			if (pluginExists(getParameter().getType())&&isPluginValid(getParameter().getType())) {
				isPluginExist = true;
			} else {
				isPluginExist = false;
			}
		} else {// default value --> no jnet plugin
			isPluginExist = true;
		}

		if (isPluginExist) {
			url = WebviewHelper.getWebviewUrl(this)
					+ "/app?service=page&page=vco:ChooserArray&webformUuid="
					+ this.getWebformUuid() + "&parameterName="
					+ getParameter().getFormName() + "&webView="
					+ WebviewHelper.getWebviewFolder(getPage()) + "&formId="
					+ getParameter().getFormIdWithoutPrefix();
		} else {
			String type = getParameter().getType();
			// The error branch takes the module name as the text between Array/ and the first
			// colon, e.g. Array/mod:Item gives mod.
			type = type.substring("Array/".length(), type.length());
			
			int index = type.indexOf(':');
			String moduleName = type.substring(0, index);
			
			url = WebviewHelper.getWebviewUrl(this)
					+ "/app?service=page&page=vco:ErrorPlugin&webformUuid="
					+ this.getWebformUuid() + "&parameterName="
					+ getParameter().getFormName() + "&pluginExists=" + false
					+ "&pluginName=" + moduleName + "&webView="
					+ WebviewHelper.getWebviewFolder(getPage()) + "&formId="
					+ getParameter().getFormIdWithoutPrefix()+"&isRootNotFound=false";
		}

		// Passes the url, the hidden field id and the plugin flag (the string true or false) to
		// the client-side opener.
		final String method = "vmo.open_chooser('" + url + "','"
				+ getParameter().getFormId("HiddenFieldId") + "','"
				+ isPluginExist + "')";
		return method;
	}

	/**
	 * Get the value to display in the input field
	 */
	public String getChooserValue() {
		Object defaultValue = null;

		ChooserHelper.getWebformFromUuid(getPage().getRequestCycle(),
				this.getWebformUuid());
		defaultValue = getParameter().getEditorValue();
		// if defaultValue == null we have a NullObject
		if (defaultValue == null) {
			// A null value is folded into the null marker, so it shows the Choose... prompt just
			// like NullObject and DefaultValue.
			defaultValue = TypeConverter.NULL_OBJECT;
		}

		if (defaultValue != null) {
			// NullObject have all an empty name
			if (defaultValue instanceof TypeConverter.NullObject) {
				return "Choose...";
			}
			if (defaultValue instanceof DefaultValue) {
				return "Choose...";
			}
			// Elements that could not be resolved are shown as "Not Found" and the rest go to
			// ArrayConvertor unchanged, e.g. {x, NotFoundObject} is displayed as {x, "Not Found"}.
			// A non-array value shows its class name instead.
			if (defaultValue instanceof Object[]) {
				Object[] values = (Object[]) defaultValue;
				Object[] displayValues = new Object[values.length];
				for (int i = 0; i < values.length; i++) {
					if (values[i] instanceof ch.dunes.model.type.NotFoundObject) {
						displayValues[i] = "Not Found";
					} else {
						displayValues[i] = values[i];
					}
				}

				String text = new ArrayConvertor().toDisplayValue(displayValues);

				return text;
			}
			return "Not an array : "
					+ defaultValue.getClass().getSimpleName();
		}
		return "Choose...";
	}
	
	/**
	 * Get the value to be stored in the hidden input field that will be stored
	 * in the returnValue
	 */
	public String getHiddenValue() {
		Object defaultValue = null;

		final Webform webform = ChooserHelper.getWebformFromUuid(getPage()
				.getRequestCycle(), this.getWebformUuid());
		// The element type comes from the webform's copy of the parameter, found by the name
		// deduced from the form name.
		final WebformParameter param = ChooserHelper.getParameterFromName(
				webform, WebformParameter.deductNameFromFormName(getParameter()
						.getFormName()));
		defaultValue = getParameter().getEditorValue();

		// if defaultValue == null we have a NullObject
		if (defaultValue == null) {
			defaultValue = TypeConverter.NULL_OBJECT;
		}

		if (defaultValue != null) {
			if (defaultValue instanceof NotFoundObject) {
				return "";
			}
			if (defaultValue instanceof TypeConverter.NullObject) {
				return "";
			}
			// Array
			if (defaultValue instanceof Object[]) {
				Object[] o = (Object[]) defaultValue;
				String hiddenValue = "";
				// Takes the type to begin with Array/, e.g. Array/Date leaves Date.
				String type = param.getType().substring("Array/".length(),
						param.getType().length());
				for (int i = 0; i < o.length; i++) {
					// Unresolved elements are left out of the hidden value altogether.
					if (o[i] instanceof NotFoundObject) {
						continue;
					}
					// Dates become epoch milliseconds; type names are compared ignoring case.
					if (type.equalsIgnoreCase("Date")) {
						Date date = (Date) o[i];
						// The separator goes only between elements, e.g. three dates give t1 SEP
						// t2 SEP t3.
						if (i == o.length - 1) {
							hiddenValue += date.getTime();
						} else {
							hiddenValue += date.getTime()
									+ WebformParameter.STRING_VALUES_SEPARATOR;
						}

					} else if (type.equalsIgnoreCase("boolean")
							|| type.equalsIgnoreCase("number")
							|| type.equalsIgnoreCase("SecureString")
							|| type.equalsIgnoreCase("string")) {
						// Boolean, number, SecureString and string elements store their plain
						// string value. An element whose conversion throws is logged and skipped.
						try {
							StringRepresentation repr = new StringRepresentation(o[i]);
							String stringValue = repr.getStringValue();
							if (i == o.length - 1) {
								hiddenValue += stringValue;
							} else {
								hiddenValue += stringValue
										+ WebformParameter.STRING_VALUES_SEPARATOR;
							}
						} catch (Exception e) {
							log
									.error("Error when trying to get the StringRepresentation from the object : "
											+ o[i] + "." + e.getMessage());
						}

					} else {

						try {
							// Any other element type is stored in the parameter form returned by
							// toParam.
							StringRepresentation repr = new StringRepresentation(o[i]);
							String stringValue = repr.toParam();
							if (i == o.length - 1) {
								hiddenValue += stringValue;
							} else {
								hiddenValue += stringValue
										+ WebformParameter.STRING_VALUES_SEPARATOR;
							}
						} catch (Exception e) {
							log
									.error("Error when trying to get the StringRepresentation from the object : "
											+ o[i] + "." + e.getMessage());
						}

					}
				}

				return hiddenValue;
			}
			return "";
		}
		return "";
	}

	/**
	 * return the form id of the field for the given prefix
	 * 
	 * @param prefix
	 */
	public String getFieldId(String prefix) {
		return getParameter().getFormId(prefix);
	}

	/**
	 * get the JS clear(fieldId) method
	 */
	public String getOnClearField() {
		String method = null;

		// Passes both the visible and the hidden field ids, so the client can empty the pair
		// together.
		method = "vmo.clearField('" + getParameter().getFormId("ChooserFieldId")
				+ "','" + getParameter().getFormId("HiddenFieldId") + "')";

		return method;
	}


	public String getJsUpdateMethod() {
		// Passes only the visible field id to the client-side update call.
		return "vmo.updateStepFromParam('"
				+ getParameter().getFormId("ChooserFieldId") + "')";
	}

}
