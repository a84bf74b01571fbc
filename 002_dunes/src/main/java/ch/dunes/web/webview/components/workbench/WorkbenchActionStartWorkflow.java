/*
 * Renders a list-item action which, when clicked, has the client-side workbench start a workflow
 * in a tab. prepareForRender resolves the workflow, either from the object parameter or by looking
 * up its id through the visitor's factory. It also fills in a default title, label and CSS class
 * and may build the options map. renderComponent then writes the workflow id, options and label
 * into an onclick script. The options are built once into an internal property: cloned from
 * workflowOptions, then given result URLs, autostart and reset-button flags, and finish, cancel
 * and error handlers chosen by behavior.
 */
package ch.dunes.web.webview.components.workbench;

import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.vso.web.webform.WebformUtil;
import ch.dunes.web.webview.UtilWebviewComponent;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewComponent;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.annotations.ComponentClass;
import org.apache.tapestry.annotations.Parameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ComponentClass(allowBody = true, allowInformalParameters = true)
public abstract class WorkbenchActionStartWorkflow extends WebviewComponent {
    /**
     * Option keys naming client handlers; a value already given through workflowOptions for one of
     * them is kept.
     */
    private static final String ON_FINISH_KEY = "onFinish";
    private static final String ON_CANCEL_KEY = "onCancel";
    private static final String ON_ERROR_KEY = "onError";
    /**
     * Option keys under which the successUrl, cancelUrl and errorUrl parameters are stored.
     */
    private static final String ON_FINISH_URL_KEY = "pReturnUrl";
    private static final String ON_CANCEL_URL_KEY = "pCancelUrl";
    private static final String ON_ERROR_URL_KEY = "pErrorUrl";
    /**
     * Client function names stored as handler values. Close-tab is the fallback whenever no URL is
     * given for an outcome.
     */
    private static final String JSCRIPT_REPLACE_TAB_WITH_NEW_OBJECT_FUNCTION = "vmo.workbench.workflow.replaceTabWithNewObject";
    private static final String JSCRIPT_CLOSE_TAB_FUNCTION = "vmo.workbench.closeTab";
    private static final String JSCRIPT_REPLACE_TAB_WITH_URL = "vmo.workbench.workflow.replaceTabWithReturnUrl";
    private static final String JSCRIPT_REPLACE_TAB_WITH_CANCEL_URL = "vmo.workbench.workflow.replaceTabWithCancelUrl";
    private static final String JSCRIPT_REPLACE_TAB_WITH_ERROR_URL = "vmo.workbench.workflow.replaceTabWithErrorUrl";
    /**
     * Query parameter added to result URLs to carry the itemId parameter.
     */
    private static final String RESULT_ID_PARAMETER_NAME = "itemId";
    private static Logger log = LoggerFactory
            .getLogger(WorkbenchActionStartWorkflow.class);
    /**
     * The only behavior values that get handlers; any other value is logged and leaves the
     * handlers unset.
     */
    public static final String CREATE_BEHAVIOR = "create";
    public static final String EDIT_BEHAVIOR = "edit";
    public static final String DESTROY_BEHAVIOR = "destroy";

    /**
     * Internal properties cache the resolved id, workflow, title, label, class and options between
     * prepareForRender and rendering.
     */
    public abstract String getWorkflowIdInternal();

    public abstract void setWorkflowIdInternal(String workflowId);

    public abstract Workflow getWorkflowInternal();

    public abstract void setWorkflowInternal(Workflow workflow);

    public abstract String getTitleInternal();

    public abstract void setTitleInternal(String title);

    public abstract String getLabelInternal();

    public abstract void setLabelInternal(String label);

    public abstract String getDomClassInternal();

    public abstract void setDomClassInternal(String domClass);

    public abstract HashMap<String, Object> getWorkflowOptionsInternal();

    public abstract void setWorkflowOptionsInternal(
            HashMap<String, Object> workflowOptions);

    @Parameter(name = "class", required = false, defaultValue = "ognl: null")
    public abstract String getClassParameter();

    @Parameter(name = "autostart", required = false, defaultValue = "ognl: false")
    public abstract boolean getAutostartParameter();
    
    @Parameter(name = "displayResetButton", required = false, defaultValue = "ognl: true")
    public abstract boolean getDisplayResetButtonParameter();

    @Parameter(name = "object", required = false, defaultValue = "ognl: null")
    public abstract Object getObjectParameter();

    @Parameter(name = "attribute", required = false, defaultValue = "ognl:null")
    public abstract String getAttributeParameter();

    @Parameter(name = "enabled", required = false, defaultValue = "ognl: true")
    public abstract boolean getEnabledParameter();

    @Parameter(name = "workflowId", required = false, defaultValue = "ognl:null")
    public abstract String getWorkflowIdParameter();

    @Parameter(name = "label", required = false, defaultValue = "ognl: null")
    public abstract String getLabelParameter();

    @Parameter(name = "title", required = false, defaultValue = "ognl: null")
    public abstract String getTitleParameter();

    @Parameter(name = "tabType", required = false, defaultValue = "ognl: null")
    public abstract String getTabTypeParameter();

    @Parameter(name = "newTab", required = false, defaultValue = "ognl:false")
    public abstract boolean getNewTabParameter();

    @Parameter(name = "selectTab", required = false, defaultValue = "ognl:true")
    public abstract boolean getSelectTabParameter();

    @Parameter(name = "errorUrl")
    public abstract String getErrorUrlParameter();

    @Parameter(name = "cancelUrl")
    public abstract String getCancelUrlParameter();

    @Parameter(name = "successUrl")
    public abstract String getSuccessUrlParameter();

    /**
     * When set, stored in the options under the defaultValues key during prepareForRender.
     */
    @Parameter(name = "defaultValues", required = false, defaultValue = "ognl: null")
    public abstract HashMap getDefaultValuesParameter();

    @Parameter(name = "itemId", required = false, defaultValue = "ognl: null")
    public abstract String getItemIdParameter();

    /**
     * Chooses the finish handler used when a success URL is given.
     */
    @Parameter(name = "behavior", required = true)
    public abstract String getBehaviorParameter();

    /**
     * The default is an empty OGNL map. It is cloned before use, so additions never go into the
     * bound map.
     */
    @Parameter(name = "workflowOptions", required = false, defaultValue = "ognl:#{}")
    public abstract HashMap getWorkflowOptionsParameter();

    /**
     * Resolves the id once and caches it, in this order: workflowId, then the object parameter,
     * then the value of the named attribute. Object and attribute values must be Workflows or the
     * cast fails. If none of the three is set, the error is logged and null is returned.
     */
    public String getWorkflowId() {
        if (getWorkflowIdInternal() == null) {
            if (getWorkflowIdParameter() != null) {
                setWorkflowIdInternal(getWorkflowIdParameter());
            } else if (getObjectParameter() != null) {
                setWorkflowInternal((Workflow) getObjectParameter());
                setWorkflowIdInternal(getWorkflowInternal().getId());
            } else if (getAttributeParameter() != null) {
                Workflow wfl = (Workflow) getAttribute(getAttributeParameter());
                setWorkflowIdInternal(wfl.getId());
            } else {
                log.error("One of object, attribute or workflowId must be set.");
            }
        }
        return getWorkflowIdInternal();
    }

    /**
     * Loads the workflow by id only when no object parameter was passed; otherwise caches that
     * object. Any lookup failure is logged and leaves the workflow unset.
     */
    private Workflow getObject(IRequestCycle cycle) {
        if (getObjectParameter() == null) {
            String workflowId = getWorkflowId();
            try {
                // Requires the visitor's factory to be a VSOFactoryWebClient, otherwise the cast
                // throws.
                VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                        .getWebVisitor(cycle).getFactory();
                setWorkflowInternal(factory.getWorkflowForId(workflowId));
                return getWorkflowInternal();
            } catch (FactoryException e) {
                log.error("Cannot get factory ", e);
                return null;
            } catch (RemoteException e) {
                log.error("Cannot get workflow for with id " + workflowId, e);
                return null;
            } catch (DunesServerException e) {
                log.error("Cannot get workflow for with id " + workflowId, e);
                return null;
            }
        } else {
            setWorkflowInternal((Workflow) getObjectParameter());
            return getWorkflowInternal();
        }
    }

    /**
     * Returns only the cached workflow, so it is null until getObject has stored one.
     */
    public Workflow getWorkflow() {
        return getWorkflowInternal();
    }

    /**
     * With id abc, label Start, no tabType and default flags, the script is the workbench lookup,
     * then startWorkflowId('abc', options JSON, 'Start'), then replaceTab(widget),
     * selectTab(widget) and return false.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        final StringBuffer onClick = new StringBuffer();

        onClick.append("var workbench = vmo.workbench.getWorkbench();");

        onClick.append("var widget = workbench.startWorkflowId(");
        // WorkflowId
        onClick.append("'" + getWorkflowId() + "'");
        // WorkflowOptions
        onClick.append("," + objectToJson(getWorkflowOptions()));
        // Label
        onClick.append(",'"
                + StringEscapeUtils
                        .escapeJavaScript(getLabel()) + "'");
        // TabType
        if (getTabTypeParameter() != null) {
            onClick.append(",'" + getTabTypeParameter() + "'");
        }
        onClick.append(");");

        if (getNewTabParameter()) {
            onClick.append("workbench.openTab(widget);");
        } else {
            onClick.append("workbench.replaceTab(widget);");
        }
        if (getSelectTabParameter()) {
            onClick.append("workbench.selectTab(widget);");
        }
        // Returning false keeps the browser from following the # href.
        onClick.append("return false;");

        writer.begin("li");
        renderInformalParameters(writer, cycle);
        // The class attribute is written after the informal parameters.
        writer.attribute("class", getDomClass() + " vmo_action");

        // When disabled, the body goes into a plain span with no click script.
        if (getEnabledParameter()) {
            writer.begin("a");
            writer.attribute("onclick", onClick.toString());
            writer.attribute("href", "#");
            writer.attribute("title", getTitle());
            // The element id is startWfl_ followed by the workflow id.
            writer.attribute("id", "startWfl_" + getWorkflowId());
            renderBody(writer, cycle);
            writer.end();// a
        } else {
            writer.begin("span");
            renderBody(writer, cycle);
            writer.end();
        }

        writer.end();
    }

    /**
     * A label parameter wins over the workflow name stored in prepareForRender.
     */
    public String getLabel() {
        if (getLabelParameter() != null) {
            return getLabelParameter();
        } else {
            return getLabelInternal();
        }
    }

    public String getTitle() {
        if (getTitleParameter() != null) {
            return getTitleParameter();
        } else {
            return getTitleInternal();
        }
    }

    /**
     * Disabling appends a suffix with no space, so vmo_create_action becomes the single class
     * vmo_create_action-vmo_disabled.
     */
    public String getDomClass() {
        String className;
        if (getClassParameter() != null) {
            className = getClassParameter();
        } else {
            className = getDomClassInternal();
        }
        if (!getEnabledParameter()) {
            className = (className + "-vmo_disabled");
        }
        return className;
    }

    /**
     * The workflow must be loaded first because the default title and label use its name, and the
     * autostart check reads the cached workflow. Without defaultValues, the options are built
     * later, at render time.
     */
    @Override
    protected void prepareForRender(IRequestCycle cycle) {
        super.prepareForRender(cycle);
        getObject(cycle); // initializes the Workflow
        if (getTitleParameter() == null) {
            setTitleInternal(getWorkflow().getName());
        }
        if (getLabelParameter() == null) {
            setLabelInternal(getWorkflow().getName());
        }
        if (getClassParameter() == null) {
            setDomClassInternal("vmo_" + getBehaviorParameter() + "_action");
        }
        if (getDefaultValuesParameter() != null) {
            getWorkflowOptions()
                    .put("defaultValues", getDefaultValuesParameter());
        }
    }

    /**
     * Builds the map only on the first call; later calls return the cached map unchanged.
     */
    private Map<String, Object> getWorkflowOptions() {
        if (getWorkflowOptionsInternal() == null) {
            setWorkflowOptionsInternal((HashMap) getWorkflowOptionsParameter()
                    .clone());
            if (getSuccessUrlParameter() != null) {
                getWorkflowOptionsInternal().put(ON_FINISH_URL_KEY,
                        getSuccessUrlParameter());
            }
            if (getCancelUrlParameter() != null) {
                getWorkflowOptionsInternal().put(ON_CANCEL_URL_KEY,
                        getCancelUrlParameter());
            }
            if (getErrorUrlParameter() != null) {
                getWorkflowOptionsInternal().put(ON_ERROR_URL_KEY,
                        getErrorUrlParameter());
            }
            // special case if workflow is in autostart mode: autostart
            if (!getWorkflowOptionsInternal().containsKey("autostart")) {
                if (!getAutostartParameter()
                        && WebformUtil
                                .isWorkflowInAutoStartMode(getWorkflowInternal())) {
                    getWorkflowOptionsInternal().put("autostart", true);
                } else {
                    getWorkflowOptionsInternal().put("autostart",
                            getAutostartParameter());
                }
            }
            
            // Likewise, a displayResetButton value in workflowOptions takes precedence over the
            // parameter.
            if (!getWorkflowOptionsInternal().containsKey("displayResetButton")) {
                getWorkflowOptionsInternal().put("displayResetButton",
                        getDisplayResetButtonParameter());
            }


            // Create replaces the tab with the new object on finish. Edit and destroy both replace
            // it with the return URL.
            if (getBehaviorParameter().equals(CREATE_BEHAVIOR)) {
                computeWorkflowOptionsActions(JSCRIPT_REPLACE_TAB_WITH_NEW_OBJECT_FUNCTION);
            } else if (getBehaviorParameter().equals(EDIT_BEHAVIOR)) {
                computeWorkflowOptionsActions(JSCRIPT_REPLACE_TAB_WITH_URL);
            } else if (getBehaviorParameter().equals(DESTROY_BEHAVIOR)) {
                computeWorkflowOptionsActions(JSCRIPT_REPLACE_TAB_WITH_URL);
            } else {
                log
                        .warn("Behavior parameter of WorkbenchActionStart component should be either 'create', 'edit' or 'destroy'. currently: "
                                + getBehaviorParameter());
            }
        }
        return getWorkflowOptionsInternal();
    }

    /**
     * For each outcome whose handler key is still absent, it uses the given action if the matching
     * URL key exists (and adds itemId to that URL), and close-tab otherwise.
     */
    private void computeWorkflowOptionsActions(final String successAction, final String cancelAction, final String errorAction) {
        // When called from getWorkflowOptions the map is already set here, so this does not build
        // it again.
        if (getWorkflowOptionsInternal() == null) {
            getWorkflowOptions();
        }
        if (!getWorkflowOptionsInternal().containsKey(ON_FINISH_KEY)) {
            if (getWorkflowOptionsInternal().containsKey(ON_FINISH_URL_KEY)) {
                getWorkflowOptionsInternal().put(ON_FINISH_KEY, successAction);
                setUrlObjectIdParameter(ON_FINISH_URL_KEY);
            } else {
                getWorkflowOptionsInternal().put(ON_FINISH_KEY,
                        JSCRIPT_CLOSE_TAB_FUNCTION);
            }
        }
        if (!getWorkflowOptionsInternal().containsKey(ON_CANCEL_KEY)) {
            if (getWorkflowOptionsInternal().containsKey(ON_CANCEL_URL_KEY)) {
                getWorkflowOptionsInternal().put(ON_CANCEL_KEY, cancelAction);
                setUrlObjectIdParameter(ON_CANCEL_URL_KEY);
            } else {
                getWorkflowOptionsInternal().put(ON_CANCEL_KEY,
                        JSCRIPT_CLOSE_TAB_FUNCTION);
            }
        }
        if (!getWorkflowOptionsInternal().containsKey(ON_ERROR_KEY)) {
            if (getWorkflowOptionsInternal().containsKey(ON_ERROR_URL_KEY)) {
                getWorkflowOptionsInternal().put(ON_ERROR_KEY, errorAction);
                setUrlObjectIdParameter(ON_ERROR_URL_KEY);
            } else {
                getWorkflowOptionsInternal().put(ON_ERROR_KEY,
                        JSCRIPT_CLOSE_TAB_FUNCTION);
            }
        }
    }

    /**
     * Appends itemId to the stored URL only if itemId is set and the URL has no itemId key yet.
     * For example, itemId 42 is added to a URL that lacks the key, but not to one that already has
     * it. The re-entrant getWorkflowOptions calls return the cached map.
     */
    private void setUrlObjectIdParameter(String workflowOptionsKey) {
        String url = (String) getWorkflowOptions().get(workflowOptionsKey);
        if (!UtilWebviewComponent.hasQueryKey(url, RESULT_ID_PARAMETER_NAME)
                && getItemIdParameter() != null) {
            url = UtilWebviewComponent.addQueyParameter(url,
                    RESULT_ID_PARAMETER_NAME, getItemIdParameter());
            getWorkflowOptions().put(workflowOptionsKey, url);
        }
    }

    /**
     * Cancel and error always use the URL-replacing functions; only the finish action depends on
     * behavior.
     */
    private void computeWorkflowOptionsActions(final String successAction) {
        computeWorkflowOptionsActions(successAction,
                JSCRIPT_REPLACE_TAB_WITH_CANCEL_URL,
                JSCRIPT_REPLACE_TAB_WITH_ERROR_URL);
    }
}
