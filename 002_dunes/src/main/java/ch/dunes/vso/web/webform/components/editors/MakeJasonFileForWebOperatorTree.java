/*
 * Builds the JSON-like child list for a node of the web-operator tree, reusing the workflow tree's
 * root lookup and isSourceEmpty but with its own icon paths. The node comes from widgetId: "root"
 * lists the server's root workflow categories; any other value is decoded into a workflow,
 * category or workflow token whose children are listed. A workflow yields its tokens, a category
 * its subcategories followed by its workflows, and a token its child tokens. A source of any other
 * type, or one that could not be resolved, makes the method return null instead of a list, and so
 * do failures while reading tokens.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.model.StringRepresentation;
import ch.dunes.model.dunes.DunesObject;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowCategory;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.web.webview.WebVisitor;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class has a method to create the jasonfile for the optreemenu in the web-operator.
 */

public abstract class MakeJasonFileForWebOperatorTree extends MakeJasonFileForWorkflowTree {
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForWebOperatorTree.class);

    public String getJasonText() {
        String widgetId = getWidgetId();
        Object[] list = null;

        // Unlike the inventory tree, the root check here is made on widgetId, not on objectId.
        if (widgetId.equals("root")) {
            ServerDunesObject root = getRootObject();
            list = root.getRootWorkflowCategorys().toArray();
        } else {
            StringRepresentation stringRepr = null;
            Object source = null;
            // get the Object
            try {
                stringRepr = StringRepresentation.getFromUrlParameter(widgetId);
                // Lookup errors are logged and leave source null. A null source falls through to
                // the final else and returns null.
                source = stringRepr.getObjectValue(WebVisitor.getWebVisitor(getRequestCycle()).getFactory());
            } catch (UnsupportedTypeException e) {
                log.error("Component error: Impossible to retrieve object.");
            } catch (ConvertorException e) {
                log.error("Component error: Impossible to convert object.");
            } catch (Exception e) {
                log.error("Error when trying to get the factory.", e);
            }
            if (source instanceof Workflow) {
                try {
                    list = ((Workflow) source).getWorkflowTokens().toArray();
                } catch (Exception e) {
                    log.warn("Error when trying to get the workflow tokens.", e);
                    return null;
                }
            } else if (source instanceof WorkflowCategory) {
                // Subcategories are added before workflows, so they appear first under the
                // category.
                Vector<DunesObject> result = new Vector<DunesObject>();
                result.addAll(((WorkflowCategory) source).getWorkflowCategorys());
                result.addAll(((WorkflowCategory) source).getWorkflows());
                list = result.toArray();
            } else if (source instanceof WorkflowToken) {
                try {
                    Vector<WorkflowToken> result = new Vector<WorkflowToken>();
                    result.addAll(((WorkflowToken) source).getChildWorkflowTokens());
                    list = result.toArray();
                } catch (Exception e) {
                    log.warn("Error when trying to get the child workflow tokens.", e);
                    return null;
                }
            } else {
                return null;
            }
        }
        String jasonText = null;
        String prop = "";
        // A comma is appended after every entry except the last, so two children give
        // "[{...},{...}]".
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof WorkflowCategory) {
                WorkflowCategory obj = (WorkflowCategory) list[i];
                // Categories and workflows use fixed 16x16 icons under ./system/resources/images/.
                // Their isFolder comes from the inherited isSourceEmpty, which is true when the
                // object has anything to list.
                prop = prop + "{'title':'" + escapeString(obj.getName()) + "','widgetId':'"
                        + getStringRepresentation(obj) + "','objectId':'" + obj.getId() + "','childIconSrc':'"
                        + "./system/resources/images/workflow-group-16x16.png" + "','isFolder':" + isSourceEmpty(obj)
                        + "}";
            } else if (list[i] instanceof Workflow) {
                Workflow obj = (Workflow) list[i];
                prop = prop + "{'title':'" + escapeString(obj.getName()) + "','widgetId':'"
                        + getStringRepresentation(obj) + "','objectId':'" + obj.getId() + "','childIconSrc':'"
                        + "./system/resources/images/workflow-16x16.png" + "','isFolder':" + isSourceEmpty(obj) + "}";
            } else if (list[i] instanceof WorkflowToken) {
                WorkflowToken obj = (WorkflowToken) list[i];
                String icon = "./system/resources/images/";
                // The token's global state picks a 10x10 status icon. A state matching none of the
                // five names leaves icon as the bare directory path.
                if (obj.getGlobalState().equals("completed")) {
                    icon += "state-success-10x10.gif";
                } else if (obj.getGlobalState().equals("running")) {
                    icon += "state-running-10x10.gif";
                } else if (obj.getGlobalState().equals("failed")) {
                    icon += "state-error-10x10.gif";
                } else if (obj.getGlobalState().equals("canceled")) {
                    icon += "state-canceled-10x10.gif";
                } else if (obj.getGlobalState().equals("waiting")) {
                    icon += "state-waiting-10x10.gif";
                }
                // Token entries carry extra childIconWidth and childIconHeight keys of 10px to
                // match the smaller status icons.
                prop = prop + "{'title':'" + escapeString(obj.getName()) + "','widgetId':'"
                        + getStringRepresentation(obj) + "','objectId':'" + obj.getId() + "','childIconSrc':'" + icon
                        + "','isFolder':" + isSourceEmpty(obj)
                        + ",'childIconWidth':'10px','childIconHeight':'10px'}";
            }
            if (i != list.length - 1) {
                prop = prop + ",";
            }
        }
        jasonText = "[" + prop + "]";
        return jasonText;
    }

}
