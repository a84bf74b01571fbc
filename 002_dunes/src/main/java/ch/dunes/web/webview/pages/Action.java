package ch.dunes.web.webview.pages;

import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;

import org.apache.tapestry.annotations.InitialValue;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the superclass for every action component. It implements the validate method of the PageValidateListener which initiates all necassary components to proceed an action. It then returns a String which will be eventually converted in a JSON array object to render the
 * result in the browser.
 * 
 */
public abstract class Action extends WebviewPage implements PageValidateListener {

	/**
	 * Standard log configuration
	 */
	public final static Logger log = LoggerFactory.getLogger(Action.class);

	/**
	 * GET parameter for the request: Name of the action to execute
	 */
	public static final String PARAMETER_ACTION1 = "action";

	/**
	 * GET parameter for the request: Name of the action to execute
	 */
	public static final String PARAMETER_ACTION2 = "actionName";

	/**
	 * GET parameter for the request: Parameters serialized for the action.
	 */
	public static final String PARAMETER_ACTION_PARAMETERS = "actionParameters";

	/**
	 * GET parameter for the request: If the action is static action. If this parameter is set, then the action is static.
	 */
	public static final String PARAMETER_STATIC = "static";

	/**
	 * @return Name of the action
	 */
	public abstract String getAction();

	/**
	 * @param action Set the name of the action
	 */
	public abstract void setAction(String action);

	/**
	 * @return If is static object or normal object
	 */
	@InitialValue(value = "ognl:false")
	public abstract boolean getIsStatic();

	/**
	 * @param isStatic Set the boolean
	 */
	public abstract void setIsStatic(boolean isStatic);

	/**
	 * @return Result of the action
	 */
	public abstract Object getActionResult();

	/**
	 * @param actionResult Set the action result
	 */
	public abstract void setActionResult(Object actionResult);

	/**
	 * @return Parameters of the action
	 */
	public abstract Object[] getActionParameters();

	/**
	 * @param actionParameters Set parameters of the action
	 */
	public abstract void setActionParameters(Object[] actionParameters);

	/**
	 * Convert the result in JSON and return it
	 * 
	 * @return JSON result as String
	 */
	public String getJsonResult() {

		Object result = getActionResult();

		String json = WebviewHelper.objectToJson(result);
		return json;
	}

	/**
	 * All the work will be done in the validate method. It reads the action name, its parameters and the static flag from the request.
	 * 
	 * @param event
	 */
	public void pageValidate(PageEvent event) {

		// Super validate
		super.pageValidate(event, false);

		// Get the action
		String actionName2 = UtilWebviewComponent.getQueryParameterValue(Action.PARAMETER_ACTION2, this);

		// "actionName" takes priority. "action" is used only when "actionName" is blank, and it
		// must then be present.
		if (!StringUtil.isBlank(actionName2)) {

			setAction(actionName2);
		} else {

			setAction(UtilWebviewComponent.getQueryParameterValueAndAssertNotNull(Action.PARAMETER_ACTION1, this));
		}

		String data = getRequestCycle().getParameter("data"); //$NON-NLS-1$

		// A "data" parameter replaces "actionParameters" entirely. If it holds no objectId, the
		// parameters are left unset.
		if (data != null) {

			String objectId = getObjectIdFromDataString(data, "objectId");

			if (objectId != null) {

				Object[] parameters = new Object[] { objectId };
				setActionParameters(parameters);
			}

		} else {

			Object[] parameters = UtilWebviewComponent.getQueryParameterValues(Action.PARAMETER_ACTION_PARAMETERS, this);
			setActionParameters(parameters);
		}

		// Get is static info
		String isStatic = UtilWebviewComponent.getQueryParameterValue(Action.PARAMETER_STATIC, this);

		// Any value at all, including an empty one, marks the action as static.
		if (isStatic != null) {

			setIsStatic(true);
		}
	}

	/**
	 * Takes the text after the first occurrence of stringObject, up to the next comma, and returns
	 * the value after ':' with trailing closing brackets, whitespace and surrounding quotes removed.
	 * For example, data `{"objectId":"42","x":1}` gives segment `":"42"` and returns "42". A
	 * malformed segment yields whatever text follows ':'.
	 */
	public String getObjectIdFromDataString(String data, String stringObject) {

		String[] objs = data.split(stringObject);

		// no object id in the data
		if (objs.length < 2) {
			return null;
		}

		String widget = objs[1];

		String[] widgetObjs = widget.split(",");

		String widgetId = widgetObjs[0];

		int beginIndex = widgetId.indexOf(":");
		widgetId = widgetId.substring(beginIndex + 1).replaceAll("[\\s}\\]]+$", "").trim();
		int endIndex = widgetId.length();
		if (endIndex >= 2 && (widgetId.charAt(0) == '"' || widgetId.charAt(0) == '\'') && widgetId.charAt(endIndex - 1) == widgetId.charAt(0)) {
			widgetId = widgetId.substring(1, endIndex - 1);
		}

		return widgetId;

	}

}
