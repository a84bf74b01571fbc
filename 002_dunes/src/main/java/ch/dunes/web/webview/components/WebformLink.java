package ch.dunes.web.webview.components;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.util.StringUtil;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebviewHelper;
import ch.dunes.web.webview.WebviewPage;
import ch.dunes.web.webview.pages.Webform;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/****************************************************************
 * Abstract Tapestry component for opening a webform with the parameters
 * passed as constructor parameter value and the return URL or an onReturn
 *  JavaScript function.
 * 
 * A cancelUrl or an OnCancel JavaScript function can be optionaly defined.
 * 
 *  If they are not defined (and neither a dialog nor a node is used), the actual
 *  page and its query parameters are used by default
 *  
 ****************************************************************/
public abstract class WebformLink extends AbstractComponent {
	private static final Logger log = LoggerFactory.getLogger(WorkflowLink.class);

	// ------------------------ Checked and set paramaters ------------------------//
	/**
   * Indicates if the returnUrl parameter is defined
   */
	protected boolean isReturnUrlDefined;
	/**
   * Indicates if the onReturn parameter is defined
   */
	protected boolean isOnReturnDefined;
	/**
   * The returnUrl parameter value
   */
	protected String returnUrl;
	/**
   * The onReturn parameter value
   */
	protected String onReturn;

	/**
   * Indicates if the cancelUrl parameter is defined
   */
	protected boolean isCancelUrlDefined;
	/**
   * Indicates if the onCancel parameter is defined
   */
	protected boolean isOnCancelDefined;
	/**
   * The cancelUrl parameter value
   */
	protected String cancelUrl;
	/**
   * The onCancel parameter value
   */
	protected String onCancel;

	/**
   * Indicates if the defaultValues parameter is defined
   */
	protected boolean isDefaultValuesDefined;
	/**
   * The defaultValues parameter value as an URL query
   */
	protected String defaultValuesQuery;
	/**
	 * The defaultValues parameter value as a string list in our JavaScript dialog opener 'setDefaultValues' format
	 */
	protected String defaultValuesQueryForJavascriptFonction;

	/**
   * Indicates if the webformPage parameter is defined
   */
	protected boolean isWebformPageDefined;
	/**
   * The webformPage parameter value
   */
	protected String webformPage;

	/**
   * Indicates if the dialogParameters parameter is defined
   */
	protected boolean isDialogParametersDefined;
	/**
   * The dialogParameters parameter value as a comma-separated name:value list
   */
	protected String dialogParametersQuery;

	/**
   * Indicates if the parameters component parameter is defined
   */
	protected boolean isParametersDefined;
	/**
   * The parameters component parameter value as a comma-separated name:value list
   */
	protected String parametersQuery;

	/**
   * Indicates if the component parameter action is defined
   */
	protected boolean isActionDefined;

	/**
   * Indicates if the component parameter workflowId is defined
   */
	protected boolean isWorkflowIdDefined;

	/**
   * Indicates if the component parameter returnUrl is defined
   */
	protected boolean isReturnUrlAttributeDefined;

	/**
   * Indicates if the component parameter object is defined
   */
	protected boolean isObjectDefined;

	/**
   * Indicates if a node parameter is defined
   */
	protected boolean isNodeDefined;

	protected Object webformObject = null;

	// ------------------------ Parameters ------------------------//

	/**
   * The name of the component
   * @return The name of the component
   */
	protected abstract String getName();

	/**
   * Indicates if the autostart qualifier of the webform is activated or not
   * @return true if activated
   */
	protected abstract boolean isAutostartQualifierDefined();

	/**
   * Checks that the parameters workflowId and object are not defined both
   * or none of them.
   */
	protected abstract void checkAndSeObjectdParameter();

	/**
   *  Returns the value of the 'cmd' query parameter
   * @return The action code parameter value
   */
	protected abstract String getCommandParameterValue();

	/**
   * Returns the parameter name before the object query string
   * @return The parameter name before the object query sstring
   */
	protected abstract String getObjectParameterName();

	/**
   *  Returns the object query string
   * @return The object query string
   */
	protected abstract String getObjectParameterValue();

	/**
   *  Adds the objects parameters to the query string
   * @param query The query string
   * @return The query string with the object parameters
   */
	protected abstract String addObjectParameters(String query);

	/**
   * Returns the returnUrl parameter value
   * @return The returnUrl parameter value
   */
	public abstract String getReturnUrl();

	/**
   * Returns the onReturn parameter value
   * @return The onReturn parameter value
   */
	public abstract String getOnReturn();

	/**
   * Returns the cancelUrl parameter value
   * @return The cancelUrl parameter value
   */
	public abstract String getCancelUrl();

	/**
   * Returns the onCancel parameter value
   * @return The onCancel parameter value
   */
	public abstract String getOnCancel();

	/**
	 * Returns the node value
	 * @return The node value
	 */
	public abstract String getNode();

	/**
   * Returns the webformPage parameter value
   * @return The webformPage parameter value
   */
	public abstract String getWebformPage();

	/**
   * Indicates if the webform is to be opened in a dialog
   * @return true if the webform is to be opened in a dialog
   */
	public abstract boolean isDialog();

	/**
   * Indicates if the component parameter isAutostart is defined
   * It do not concern the webform autostart qualifier
   * @return 'never', 'true' or 'false' if a value is defined
   */
	@Parameter(name = "isAutostart", required = false, defaultValue = "false")
	public abstract String getAutostart();

	/**
   * Returns the defaultValues parameter value as hasmap of parameter name and value
   * @return The defaultValues parameter as hasmap of parameter name and value
   */
	public abstract HashMap<String, Object> getDefaultValues();

	/**
   * Returns the dialogParameters parameter value as hasmap of parameter name and value
   * @return The dialogParameters parameter as hasmap of parameter name and value
   */
	public abstract HashMap<String, Object> getDialogParameters();

	/**
   * Returns the parameters parameter value as hasmap of parameter name and value
   * @return The parameters parameter as hasmap of parameter name and value
   */
	public abstract HashMap<String, String> getParameters();

	@Parameter(name = "height", defaultValue = "ognl:0.9")
	public abstract Float getHeight();

	@Parameter(name = "width", defaultValue = "ognl:0.5")
	public abstract Float getWidth();

	@Parameter(name = "displayResetButton", defaultValue = "true")
	public abstract boolean isResetButtonDisplayed();

	@Parameter(name = "isFirstVersionBehavior", defaultValue = "false")
	public abstract boolean isFirstVersionBehavior();

	// ------------------------ Service methods ------------------------//

	/**
   * Returns the value of the component parameter autostart
   * @return Returns the value of the component parameter autostart
   */
	protected boolean getAutostartParamValue() {
		// A null isAutostart value throws here; the parameter default keeps it at "false" when
		// unbound.
		if (getAutostart().equalsIgnoreCase("never")) {
			return false;
		} else if (getAutostart().equalsIgnoreCase("true")) {
			return true;
		} else {
			// Any value other than "never" or "true", including the default "false", defers to the
			// webform autostart qualifier, so "false" does not force autostart off.
			return isAutostartQualifierDefined();
		}
	}

	/**
   * Sets the parameters checked values and initializes the fields
   */
	protected void checkAndSetParameters() {

		/**
     * Checks that the parameters returnUrl and onReturn are not both defined.
     */
		if (!StringUtil.isBlank(getReturnUrl()) && !StringUtil.isBlank(getOnReturn())) {
			// This check runs before any field is set, so a failing component leaves the previous
			// render's field values untouched.
			throw new ApplicationRuntimeException(getName() 
					+ " component error: 'returnUrl' and 'onReturn' cannot be both defined. "
					+ "Only one parameter must be defined.");
		}

		// The node flag must be computed before the return and cancel defaults below, because a
		// defined node suppresses them.
		isNodeDefined = !StringUtil.isBlank(getNode());

		isReturnUrlDefined = !StringUtil.isBlank(getReturnUrl());
		isOnReturnDefined = !StringUtil.isBlank(getOnReturn());

		returnUrl = getReturnUrl();
		onReturn = getOnReturn();

		// Outside a dialog, with no return target and no node, the link returns to the current
		// page with its query string.
		if (!isDialog() && !isOnReturnDefined && !isReturnUrlDefined && !isNodeDefined) {
			isReturnUrlDefined = true;
			returnUrl = UtilWebviewComponent.getWebviewPage(this).getPageUrlWithQuerryString();
		}

		// Both operands are always evaluated here; the result is the same as with a short-circuit
		// test.
		if (!StringUtil.isBlank(getCancelUrl()) & !StringUtil.isBlank(getOnCancel())) {
			throw new ApplicationRuntimeException(getName() 
					+ " component error: 'cancelUrl' and 'onCancel' cannot be both defined. "
					+ "Only one parameter must be defined.");
		}
		isCancelUrlDefined = !StringUtil.isBlank(getCancelUrl());
		isOnCancelDefined = !StringUtil.isBlank(getOnCancel());

		cancelUrl = getCancelUrl();
		onCancel = getOnCancel();

		// Same default as for the return target: without dialog, cancel target or node, cancel
		// goes back to the current page.
		if (!isDialog() && !isOnCancelDefined && !isCancelUrlDefined && !isNodeDefined) {
			isCancelUrlDefined = true;
			cancelUrl = UtilWebviewComponent.getWebviewPage(this).getPageUrlWithQuerryString();
		}

		isDefaultValuesDefined = this.getDefaultValues() != null && !this.getDefaultValues().isEmpty();
		// The query starts with "&" because it is appended after the main query, which already
		// begins with "?" and holds parameters.
		defaultValuesQuery = "&";
		defaultValuesQueryForJavascriptFonction = "";
		if (isDefaultValuesDefined) {

			HashMap<String, Object> map = getDefaultValues();
			if (map != null && !map.isEmpty()) {
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String parameterName = it.next();
					String stringValue = null;

					Object parameterValue = map.get(parameterName);
					// A null default value is rejected rather than sent as an empty parameter.
					if (parameterValue == null)
						throw new ApplicationRuntimeException("Error in " + getName() + " component: the "
								+ " parameter '" + parameterName
								+ "' has a null value");

					if (parameterValue instanceof String) {
						// Translate the parameter
						stringValue = (String) parameterValue;
						// String values may be expressions resolved against the page; only a
						// non-String result is converted through StringRepresentation.
						Object translatedValue = WebviewHelper.translateParameter(stringValue,
								(WebviewPage) getPage());

						// if the translated Object is not a String, transmit it like an object
						if (!(translatedValue instanceof String)) {
							// Conversion failures yield null, which then ends up as the text
							// "null" in both the script list and the query.
							stringValue = getStringRepresentation(translatedValue);
						} 
					}else if (parameterValue instanceof Object)
						// Transmit the value like an object
						stringValue = getStringRepresentation(parameterValue);

					// Example: {a:"x", b:"y"} gives a:'x',b:'y'; the order follows the HashMap
					// iteration order, not insertion order.
					defaultValuesQueryForJavascriptFonction += parameterName+ ":" + "'" + stringValue + "'";
					if (it.hasNext())
						defaultValuesQueryForJavascriptFonction += ",";

					// Each default value is sent as "param_" plus its name, e.g. param_a=x.
					defaultValuesQuery = UtilWebviewComponent.addQueyParameter(defaultValuesQuery,
							"param_" + parameterName, stringValue);
				} 
			}
		}

		// Initializes the dialogParameters field with the dialogParameters parameter value
		// and obtains a Parameter HashMap

		isDialogParametersDefined = getDialogParameters() != null && !getDialogParameters().isEmpty();
		dialogParametersQuery = "";
		if (isDialogParametersDefined) {

			HashMap<String, Object> map = getDialogParameters();
			if (map != null && !map.isEmpty()) {
				Iterator<String> it = map.keySet().iterator();
				while (it.hasNext()) {
					String parameterName = it.next();
					String stringValue = null;

					Object parameterValue = map.get(parameterName);
					if (parameterValue == null)
						throw new ApplicationRuntimeException("Error in " + getName() + " component: the "
								+ " parameter '" + parameterName
								+ "' has a null value");

					stringValue = getStringRepresentation(parameterValue);

					// Values are not quoted here, so each value's string form must already be
					// valid in the target format.
					dialogParametersQuery += parameterName + ":" + stringValue;
					if (it.hasNext())
						dialogParametersQuery += ",";
				} 
			}
		}

		// Initializes the parametersQuery field with the 4 predefined dialog parameter
		// returnUrl, onReturn, cancelUrl, onCancel and the parameters parameter value
		// and obtains a Parameter HashMap

		isParametersDefined = getParameters() != null && !getParameters().isEmpty();
		parametersQuery = "";
		HashMap<String, String> map = null;
		if (isParametersDefined) {
			// This is the map returned by the parameters getter, so the put calls below add the p*
			// keys to that same map.
			map = getParameters();
		} 
		else {
			map = new HashMap<String, String>();
		}

		// The four predefined keys overwrite any entries of the same name supplied in the
		// parameters map.
		if (isReturnUrlDefined)
			map.put("pReturnUrl", returnUrl);

		if (isOnReturnDefined)
			map.put("pOnReturn", onReturn);

		if (isCancelUrlDefined)
			map.put("pCancelUrl", cancelUrl);

		if (isOnCancelDefined)
			map.put("pOnCancel", onCancel);

		if (map != null && !map.isEmpty()) {
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String parameterName = it.next();
				String stringValue = null;
				Object parameterValue = map.get(parameterName);

				if (parameterValue == null)
					throw new ApplicationRuntimeException("Error in " + getName() + " component: the "
							+ " parameter '" + parameterName
							+ "' has a null value");

				stringValue = getStringRepresentation(parameterValue);

				// URLs are wrapped in quotes, while onReturn and onCancel are emitted unquoted as
				// function references under the names onFinish and onCancel.
				if (parameterName.equals("pReturnUrl") || parameterName.equals("pCancelUrl"))
					parametersQuery += parameterName + ":" + "'" + stringValue + "'";
				else if (parameterName.equals("pOnReturn"))
					parametersQuery += "onFinish:" + stringValue;
				else if (parameterName.equals("pOnCancel"))
					parametersQuery += "onCancel:" + stringValue;
				else
					parametersQuery += parameterName + ":" + stringValue;

				if (it.hasNext())
					parametersQuery += ",";
			} 
		}

		isWebformPageDefined = !StringUtil.isBlank(getWebformPage());
		webformPage = getWebformPage();
		// Without a webformPage, the link targets the default form page under the webview folder.
		if (!isWebformPageDefined)
			webformPage = ((WebviewPage) getPage()).getAbsoluteUrl("~/system/vmo/pages/form.html");

	}

	/**
	 * Returns the StringRepresentation of the object passed in parameter
	 * @param obj The object 
	 * @return The StringRepresentation of the object passed in parameter if it has been possible to get it, else null
	 */
	private String getStringRepresentation(Object obj) {
		String stringValue = null;

		try {
			// Returns null, and only logs, when the type is unsupported or conversion fails;
			// callers get no exception.
			stringValue = new StringRepresentation(obj).getStringValue();
		} 
		catch (UnsupportedTypeException e) {
			log.error("Error when trying to get the StringRepresentation from the object : "+obj+"."+e.getMessage());
		} 
		catch (ConvertorException e) {
			log.error("Error when trying to get the StringRepresentation from the object : "+obj+"."+e.getMessage());
		}
		return stringValue;
	}

	// ------------------------ Methods ------------------------//

	/**
   * Creates the dialog <a> tag
   */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Not relevant while rewinding.

		if (cycle.isRewinding())
			return;

		// Object parameters are checked before the rest, so their errors are reported first.
		checkAndSeObjectdParameter();

		// This must run before the query is built, since every field read below is set here.
		checkAndSetParameters();

		// Construct the query parameters for the url
		String query = "?";

		// add the command parameter value
		query = UtilWebviewComponent.addQueyParameter(query, "cmd", getCommandParameterValue());

		// add the object ID parameter name and value
		query = UtilWebviewComponent.addQueyParameter(query, getObjectParameterName(), getObjectParameterValue());

		// add the returnUrl query parameter
		query = UtilWebviewComponent.addQueyParameter(isReturnUrlDefined, query, "returnUrl", returnUrl);

		// add the onReturn query parameter
		query = UtilWebviewComponent.addQueyParameter(isOnReturnDefined, query, "onReturn", onReturn);

		// add the cancelUrl query parameter
		query = UtilWebviewComponent.addQueyParameter(isCancelUrlDefined, query, "cancelUrl", cancelUrl);

		// add the onCancel query parameter
		query = UtilWebviewComponent.addQueyParameter(isOnCancelDefined, query, "onCancel", onCancel);


		// add the resetButton query parameter if the isResetButtonDisplayed parameter is not true (default value)
		query = UtilWebviewComponent.addQueyParameter((!isResetButtonDisplayed()), query, "displayResetButton", "false");

		//Constructs the autostart parameter value: when don't define the autostart parameter (calculate return value)
		//when define the autostart parameter (automatically add the autostart parameter and value, the webform is launch without ask)
		boolean autostartParamValue = getAutostartParamValue();
		// The autostart value is always sent; it also selects the script or href branch further
		// down.
		query = UtilWebviewComponent.addQueyParameter(query, "autostart", autostartParamValue);

		// add the objects parameters query parameters
		query = addObjectParameters(query);

		// add the associated parameters values query parameters
		if (isDefaultValuesDefined) {
			// The default values are appended last, after the object parameters.
			query += defaultValuesQuery;
		}

		writer.begin("a");

		//If display the webform in a dialog (modal or not) 
		if (isDialog()) {
			// Dialog links always use the Webform page rather than webformPage, and open through a
			// script with href "#".
			String url =  ((WebviewPage) getPage()).getAbsoluteUrl("~/" + Webform.THIS_PAGE);
			url += query;
			// Width and height are inserted as Float text, e.g. 0.5 and 0.9 by default.
			String javascript = "return vmo.displayWebformDialog('" + url + "', {width:" + getWidth() + ", height:" + getHeight() +"})";
			writer.attribute("onclick", javascript);
			writer.attribute("href", "#");
		}
		else { 
			//If there is not dialog (no modal, no modeless)   
			//When the autostart 'option' is used (autostart qualifier or component parameter isAutostart equal to "true")
			if (autostartParamValue) {
				// An autostart link also ignores webformPage and starts the workflow through
				// script.
				String url = ((WebviewPage) getPage()).getAbsoluteUrl("~/" + Webform.THIS_PAGE);
				url += query;
				String javascript = "return vmo.autostartWorkflow('" + url + "', event)";
				writer.attribute("onclick", javascript);
				writer.attribute("href", "#");
			}
			else {
				String url = webformPage;
				url += query;
				writer.attribute("href", url);
			}
		}
		// Informal parameters are written after onclick and href, inside the open tag.
		renderInformalParameters(writer, cycle);

		renderBody(writer, cycle);

		writer.end();


	}

	/**
   * Static method that can be usefull 
   * For example: addStringToStringList(null, 'test') return 'test' and addStringToStringList('test1','test2') return 'test1,test2'
   * @param stringList The String list (string comma separated values)
   * @param string The String value
   * @return The String value is return if the String list is empty, otherwise return the String value comma-separated concatened to the String list
   */
	public static String addStringToStringList(String stringList, String string) {
		// An empty or null list returns the value alone, e.g. (null,"a") gives "a" and ("a","b")
		// gives "a,b".
		if (stringList == null || stringList.length() == 0)
			return string;
		else
			return stringList + "," + string;

	}


}
