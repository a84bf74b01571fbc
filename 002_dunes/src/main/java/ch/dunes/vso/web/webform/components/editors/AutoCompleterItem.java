/*
 * Supplies the values and JavaScript snippets that a chooser widget needs for one webform
 * parameter: the hidden serialized value, the displayed name, field ids, and client calls that
 * clear the field or update the step. The parameter and the webform uuid are required component
 * bindings.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.ModelObjectInfo;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.NotFoundObject;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.vso.web.webform.WebformParameter;
import ch.dunes.web.webview.components.WidgetComponent;

import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AutoCompleterItem extends WidgetComponent {

    private static final Logger log = LoggerFactory.getLogger(AutoCompleterItem.class);

    @Parameter(required = true)
	public abstract WebformParameter getParameter();

	@Parameter(name = "webformUuid", required = true)
	public abstract String getUuid();

	public boolean isFireOnChange() {
		return getParameter().isFireOnChange();
	}

	public String getDetailUrl() {
		return getWebviewPage()
				.getAbsoluteUrl("~/system/dropdowndetail.html");
	}

	/**
	 * Both the chooser field id and the parameter's hidden field id are passed to the client call.
	 */
	public String getOnClearField() {
		String method = null;

		method = "vmo.clearField('" + getFieldId("ChooserFieldId")
				+ "','" + getParameter().getFormId("HiddenFieldId") + "')";

		return method;
	}

	/**
	 * Null and array values are treated as the null object and give an empty string, as does a
	 * NotFoundObject; other values are serialized through StringRepresentation, and a conversion
	 * failure is logged and also gives an empty string.
	 */
	public String getHiddenValue() {

		Object defaultValue = getParameter().getEditorValue();
		
		if(defaultValue == null || defaultValue instanceof Object[]){
			defaultValue = TypeConverter.NULL_OBJECT;

		}


		if (defaultValue != null) {

			if (defaultValue instanceof NotFoundObject) {
				return "";
			} else if (defaultValue instanceof TypeConverter.NullObject) {
				return "";
			}

			try {

				StringRepresentation repr = new StringRepresentation(
						defaultValue);
				return repr.toParam();

			} catch (UnsupportedTypeException e) {
                log.error("getHiddenValue,UnsupportedTypeException. Component error: Impossible to convert object",e);
				return "";
			} catch (ConvertorException e) {
                log.error("getHiddenValue,ConvertorException. Component error: Impossible to convert object",e);
				return "";
			}

		}

		return "";
	}

	/**
	 * Unlike the hidden value, a NotFoundObject gives the visible text 'Not found'; null and array
	 * values give an empty string, and other values use the shared displayable name.
	 */
	public String getChooserValue() {

		Object defaultValue = getParameter().getEditorValue();
		
		if(defaultValue == null || defaultValue instanceof Object[]){
			defaultValue = TypeConverter.NULL_OBJECT;
		}

		if (defaultValue != null) {

			if (defaultValue instanceof NotFoundObject) {
				return "Not found";
			} else if (defaultValue instanceof TypeConverter.NullObject) {
				return "";
			}

			return ModelObjectInfo.getSharedInfo().getDisplayableName(
					defaultValue);
		}

		return "";
	}
	
	public String getFieldId(String prefix){
		return getParameter().getFormId(prefix);
	}
	
	/**
	 * The step is identified by the chooser field id, not by the hidden field id.
	 */
	public String getJsUpdateMethod() {
		
		return "vmo.updateStepFromParam('"+getParameter().getFormId("ChooserFieldId")+"')";
	}
}
