/*
 * Produces a JavaScript call that either opens a webform in 'dialogPane' or autostarts a workflow,
 * from settings that may each come from the request or from the component parameters. During page
 * validation, pageValidate copies every setting into a client-persisted property, preferring the
 * request value. getJavascriptMethod then reads only those persisted properties, so it depends on
 * pageValidate having run first. The URL it builds combines the target page, one target
 * identifier, the forwarded param_ request values, the cancel and return settings and the
 * reset-button flag. It is then escaped to sit inside a single-quoted JavaScript literal.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.StringRepresentation;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.StringUtil;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebviewComponent;
import ch.dunes.web.webview.WebviewPage;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.hivemind.ApplicationRuntimeException;
import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.annotations.Persist;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for Webform(display and answer). This container allows to add
 * actions/workflows to open the dialogPane with the webform.
 */
public abstract class WebformContainer extends WebviewComponent implements PageValidateListener {

    private static final Logger log = LoggerFactory.getLogger(WebformContainer.class);

    @Parameter(name = "command")
    public abstract String getCommandParam();

    @Persist("client")
    public abstract String getCommand();

    public abstract void setCommand(String command);

    @Parameter(name = "workflow")
    public abstract String getWorkflowParam();

    @Persist("client")
    public abstract String getWorkflow();

    public abstract void setWorkflow(String workflow);

    @Parameter(name = "action")
    public abstract String getActionParam();

    @Persist("client")
    public abstract String getAction();

    public abstract void setAction(String action);

    @Parameter(name = "actionParameters")
    public abstract String getActionParametersParam();

    @Persist("client")
    public abstract String getActionParameters();

    public abstract void setActionParameters(String actionParameters);

    @Parameter(name = "object")
    public abstract String getObjectParameterParam();

    @Persist("client")
    public abstract String getObjectParameter();

    public abstract void setObjectParameter(String objectParameter);

    @Parameter(name = "workflowId")
    public abstract String getWorkflowIdParam();

    @Persist("client")
    public abstract String getWorkflowId();

    public abstract void setWorkflowId(String workflowId);

    /**
     * workflowToken and workflowTokenId are alternatives. The answer command prefers
     * workflowToken, while the display command looks the token up by workflowTokenId only.
     */
    @Parameter(name = "workflowToken")
    public abstract String getWorkflowTokenParam();

    @Persist("client")
    public abstract String getWorkflowToken();

    public abstract void setWorkflowToken(String workflowToken);

    @Parameter(name = "workflowTokenId")
    public abstract String getWorkflowTokenIdParam();

    @Persist("client")
    public abstract String getWorkflowTokenId();

    public abstract void setWorkflowTokenId(String workflowTokenId);

    @Parameter(name = "returnUrl")
    public abstract String getReturnUrlParam();

    @Persist("client")
    public abstract String getReturnUrl();

    public abstract void setReturnUrl(String returnUrl);

    @Parameter(name = "onReturn")
    public abstract String getOnReturnParam();

    @Persist("client")
    public abstract String getOnReturn();

    public abstract void setOnReturn(String onReturn);

    @Parameter(name = "cancelUrl")
    public abstract String getCancelUrlParam();

    @Persist("client")
    public abstract String getCancelUrl();

    public abstract void setCancelUrl(String cancelUrl);

    @Parameter(name = "onCancel")
    public abstract String getOnCancelParam();

    @Persist("client")
    public abstract String getOnCancel();

    public abstract void setOnCancel(String onCancel);

    /**
     * Defaults to false. The persisted flag picks the JavaScript function and adds autostart=true
     * to webform URLs.
     */
    @Parameter(name = "isAutostart", defaultValue = "false")
    public abstract boolean isAutostartParam();

    @Persist("client")
    public abstract boolean isAutostart();

    public abstract void setAutostart(boolean autostart);

    @Parameter(name = "returnUrlAttribute")
    public abstract String getReturnUrlAttributeParam();

    @Persist("client")
    public abstract String getReturnUrlAttribute();

    public abstract void setReturnUrlAttribute(String returnUrl);

    /**
     * Kept as a string with default "true" and copied verbatim into the displayResetButton URL
     * parameter.
     */
    @Parameter(name = "displayResetButton", defaultValue = "true")
    public abstract String getDisplayResetButtonParam();

    @Persist("client")
    public abstract String getDisplayResetButton();

    public abstract void setDisplayResetButton(String displayResetButton);

    /**
     * Stores each setting from the request, falling back to the component parameter
     */
    public void pageValidate(PageEvent event) {

        // The request parameter is named "cmd", while every other setting below uses its own
        // property name as the request name.
        String command = getRequestCycle().getParameter("cmd");
        // This is a null check only, so a present but empty request value still overrides the
        // component parameter; the same rule applies to each setting below except autostart.
        if (command != null) {
            setCommand(command);
        } else {
            setCommand(getCommandParam());
        }

        String workflow = getRequestCycle().getParameter("workflow");
        if (workflow != null) {
            setWorkflow(workflow);
        } else {
            setWorkflow(getWorkflowParam());
        }

        String action = getRequestCycle().getParameter("action");
        if (action != null) {
            setAction(action);
        } else {
            setAction(getActionParam());
        }

        String actionParameters = getRequestCycle().getParameter("actionParameters");
        if (actionParameters != null) {
            setActionParameters(actionParameters);
        } else {
            setActionParameters(getActionParametersParam());
        }

        String object = getRequestCycle().getParameter("object");
        if (object != null) {
            setObjectParameter(object);
        } else {
            setObjectParameter(getObjectParameterParam());
        }

        String workflowId = getRequestCycle().getParameter("workflowId");
        if (workflowId != null) {
            setWorkflowId(workflowId);
        } else {
            setWorkflowId(getWorkflowIdParam());
        }

        String workflowToken = getRequestCycle().getParameter("workflowToken");
        if (workflowToken != null) {
            setWorkflowToken(workflowToken);
        } else {
            setWorkflowToken(getWorkflowTokenParam());
        }

        String workflowTokenId = getRequestCycle().getParameter("workflowTokenId");
        if (workflowTokenId != null) {
            setWorkflowTokenId(workflowTokenId);
        } else {
            setWorkflowTokenId(getWorkflowTokenIdParam());
        }

        String returnUrl = getRequestCycle().getParameter("returnUrl");
        if (returnUrl != null) {
            setReturnUrl(returnUrl);
        } else {
            setReturnUrl(getReturnUrlParam());
        }

        String onReturn = getRequestCycle().getParameter("onReturn");
        if (onReturn != null) {
            setOnReturn(onReturn);
        } else {
            setOnReturn(getOnReturnParam());
        }

        String returnUrlAtt = getRequestCycle().getParameter("returnUrlAttribute");
        if (returnUrlAtt != null) {
            setReturnUrlAttribute(returnUrlAtt);
        } else {
            setReturnUrlAttribute(getReturnUrlAttributeParam());
        }

        String cancelUrl = getRequestCycle().getParameter("cancelUrl");
        if (cancelUrl != null) {
            setCancelUrl(cancelUrl);
        } else {
            setCancelUrl(getCancelUrlParam());
        }

        String onCancel = getRequestCycle().getParameter("onCancel");
        if (onCancel != null) {
            setOnCancel(onCancel);
        } else {
            setOnCancel(getOnCancelParam());
        }

        String autostart = getRequestCycle().getParameter("autostart");
        // autostart uses a blank check instead, so an empty value falls back to the parameter. Any
        // text other than "true" (in any case) parses to false, e.g. "yes" gives false.
        if (!StringUtil.isBlank(autostart)) {
            setAutostart(Boolean.parseBoolean(autostart));
        } else {
            setAutostart(isAutostartParam());
        }

        String displayResetButton = getRequestCycle().getParameter("displayResetButton");
        if (displayResetButton != null) {
            setDisplayResetButton(displayResetButton);
        } else {
            setDisplayResetButton(getDisplayResetButtonParam());
        }
    }

    /**
     * Gets the default values for the webform
     *
     * @return the updated String
     */
    protected String getDefaultsValuesQuery() {
        // Forwards every request parameter whose name starts with "param_" under its own name, so
        // a request with param_name=x passes param_name and x on to the webform.
        List contextParameterNames = getRequestCycle().getInfrastructure().getRequest().getParameterNames();
        // Starts with "&" so the result can follow existing query text; with no matching
        // parameters the method returns just "&".
        String query = "&";

        for (int i = 0; i < contextParameterNames.size(); i++) {
            String parameterName = (String) contextParameterNames.get(i);

            if (parameterName.startsWith("param_")) {
                String parameterValue = getRequestCycle().getInfrastructure().getRequest().getParameterValue(parameterName);

                query = UtilWebviewComponent.addQueyParameter(query, parameterName, parameterValue);
            }
        }

        return query;
    }

    /**
     * Gets the cancel and return parameters values for the webform
     *
     * @return String with parameters
     */
    protected String getCancelReturnParameters() {
        // Only non-blank settings are added, so cancelUrl, onCancel, returnUrl and onReturn are
        // left out rather than sent empty; the leading "&" is returned even when none apply.
        String query = "&";
        if (!StringUtil.isBlank(getCancelUrl())) {
            query = UtilWebviewComponent.addQueyParameter(query, "cancelUrl", getCancelUrl());
        }

        if (!StringUtil.isBlank(getOnCancel())) {
            query = UtilWebviewComponent.addQueyParameter(query, "onCancel", getOnCancel());
        }

        if (!StringUtil.isBlank(getReturnUrl())) {
            query = UtilWebviewComponent.addQueyParameter(query, "returnUrl", getReturnUrl());
        }

        if (!StringUtil.isBlank(getOnReturn())) {
            query = UtilWebviewComponent.addQueyParameter(query, "onReturn", getOnReturn());
        }

        return query;
    }

    /**
     * Returns the javascript method for the WebformContainer
     *
     * @return the javascript method
     */
    public String getJavascriptMethod() {

        StringBuilder js = new StringBuilder();

        // Autostart calls vmo.autostartWorkflow with the URL alone; otherwise vmo.displayWebform
        // is given 'dialogPane' first.
        if (isAutostart()) {
            js.append("vmo.autostartWorkflow('");
        } else {
            js.append("vmo.displayWebform('dialogPane', '");
        }
        WebviewPage page = UtilWebviewComponent.getWebviewPage(this);
        StringBuilder url = new StringBuilder();

        // The display command shows a workflow token on workflow_display.html, identified by its
        // string representation in itemId; every other command goes to webform.html with cmd set.
        if (getCommand().equals("display")) {
            url.append(page.getAbsoluteUrl("~/system/vmo/partials/workflow_display.html?"));

            WorkflowToken workflowT = null;
            try {
                // Lookup failures are only logged and leave workflowT null; the URL is still built
                // from here on.
                workflowT = this.getWebVisitor().getFactory().getWorkflowTokenForId(getWorkflowTokenId());
            } catch (RemoteException e) {
                log.error("Error: " + e);
            } catch (DunesServerException e) {
                log.error("Error: " + e);
            } catch (FactoryException e) {
                log.error("Error: " + e);
            }
            String repr = null;
            StringRepresentation stringRepr = null;
            try {
                stringRepr = new StringRepresentation(workflowT);
            } catch (UnsupportedTypeException e) {
                log.error("Component error: Impossible to retrieve object .");
            } catch (ConvertorException e) {
                log.error("Component error: Impossible to convert object .");
            }

            // itemId is appended only when the representation was created; its toParam value gets
            // no encoding at this point, only the final JavaScript escape.
            if (stringRepr != null) {
                repr = stringRepr.toParam();
                url.append("&itemId=" + repr);
            }
        } else {
            url.append(page.getAbsoluteUrl("~/system/vmo/partials/webform.html?cmd=" + getCommand()));

            if (isAutostart()) {
                url.append("&autostart=true");
            }

            // answer works on an existing token: workflowToken is preferred over workflowTokenId,
            // and one of them must be non-blank or the call throws.
            if (getCommand().equals("answer")) {
                if (!StringUtil.isBlank(getWorkflowToken())) {
                    url.append("&workflowToken=" + getWorkflowToken());
                } else if (!StringUtil.isBlank(getWorkflowTokenId())) {
                    url.append("&workflowTokenId=" + getWorkflowTokenId());
                } else {
                    throw new ApplicationRuntimeException("At least one of the following parameter must be defined: workflowToken, workflowTokenId");
                }
            } else {
                // Other commands use the first non-blank of workflow, workflowId, action and
                // object, e.g. with both workflowId and action set only workflowId is sent.
                if (!StringUtil.isBlank(getWorkflow())) {
                    url.append("&workflow=" + getWorkflow());
                } else if (!StringUtil.isBlank(getWorkflowId())) {
                    url.append("&workflowId=" + getWorkflowId());
                } else if (!StringUtil.isBlank(getAction())) {
                    url.append("&action=" + getAction());
                    // Appended by string concatenation, so a null actionParameters is written as
                    // the text "null".
                    url.append("&actionParameters=" + getActionParameters());
                } else if (!StringUtil.isBlank(getObjectParameter())) {
                    url.append("&object=" + getObjectParameter());
                } else {
                    throw new ApplicationRuntimeException("At least one of the following parameter must be defined: workflow, workflowId");
                }
            }
        }

        // These suffixes are added for every command, including display.
        url.append(getDefaultsValuesQuery());
        url.append(getCancelReturnParameters());
        url.append("&displayResetButton=" + getDisplayResetButton());

        // The whole URL is escaped at once, because all of it ends up inside the single-quoted
        // JavaScript literal opened above.
        js.append(escapeJavaScriptString(url.toString()));
        js.append("');");

        return js.toString();
    }

    private static String escapeJavaScriptString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
