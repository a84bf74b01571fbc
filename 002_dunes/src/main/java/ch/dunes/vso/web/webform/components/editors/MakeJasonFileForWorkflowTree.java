/*
 * Builds the JSON-like child list for a node of the workflow tree and supplies the root lookup and
 * folder test that the web-operator subclass reuses. The widgetId stored by pageBeginRender picks
 * the node. "root" lists the root workflow categories of the user's server object; any other value
 * is decoded into a workflow, category or token. Each child becomes an entry with a title,
 * widgetId, objectId, an icon under ./system/resources/images/icon/ and an isFolder flag from
 * isSourceEmpty. Token entries also get 10px icon sizes.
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
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the jason o the tree menu element.
 */

public abstract class MakeJasonFileForWorkflowTree extends MakeJasonFileForTree {
    private static final Logger log = LoggerFactory.getLogger(MakeJasonFileForWorkflowTree.class);

    public String getJasonText() {
        String widgetId = getWidgetId();
        Object[] list = null;
        if (widgetId.equals("root")) { // widgetId is root when you open the
                                       // tree for the first time
            ServerDunesObject root = getRootObject();
            list = root.getRootWorkflowCategorys().toArray();
        } else {
            StringRepresentation stringRepr = null;
            Object source = null;
            // get the object
            try {
                stringRepr = StringRepresentation.getFromUrlParameter(widgetId);
                // Decode and lookup errors are only logged and leave source null for the type
                // checks below.
                source = stringRepr.getObjectValue(WebVisitor.getWebVisitor(getRequestCycle()).getFactory());
            } catch (UnsupportedTypeException e) {
                log.error("Component error: Impossible to retrieve object .");
            } catch (ConvertorException e) {
                log.error("Component error: Impossible to convert object .");
            } catch (Exception e) {
                log.error("Error when trying to get the factory .", e);
            }
            // If the source is missing or of another type, the node gets an empty child list.
            if (source instanceof Workflow) {
                try {
                    // An error while reading a workflow's tokens ends the request with null, not
                    // with an empty array. The same holds for child tokens below.
                    list = ((Workflow) source).getWorkflowTokens().toArray();
                } catch (Exception e) {
                    return null;
                }
            } else if (source instanceof WorkflowCategory) {
                // Subcategories go in before workflows, which fixes their display order.
                Vector<DunesObject> result = new Vector<DunesObject>();
                result.addAll(((WorkflowCategory) source).getWorkflowCategorys());
                result.addAll(((WorkflowCategory) source).getWorkflows());
                list = result.toArray();
            } else if (source instanceof WorkflowToken) {
                try {
                    Vector<DunesObject> result = new Vector<DunesObject>();
                    result.addAll(((WorkflowToken) source).getChildWorkflowTokens());
                    list = result.toArray();
                } catch (Exception e) {
                    return null;
                }
            } else {
                list = new Object[0];
            }
        }

        String jasonText = null;
        String prop = "";
        // A comma follows every entry except the last, so three children give
        // "[{...},{...},{...}]" and none gives "[]".
        for (int i = 0; i < list.length; i++) {
            // icon is reset on each pass because every branch appends its own file name to this
            // shared directory prefix.
            String icon = "./system/resources/images/icon/";
            if (list[i] instanceof WorkflowCategory) {
                WorkflowCategory obj = (WorkflowCategory) list[i];
                icon += "workflow-group-16x16.png";
                prop += "{'title':'" + escapeString(obj.getName()) + "','widgetId':'" + getStringRepresentation(obj)
                        + "','objectId':'" + obj.getId() + "','childIconSrc':'" + icon + "','isFolder':"
                        + isSourceEmpty(obj) + "}";
            } else if (list[i] instanceof Workflow) {
                Workflow obj = (Workflow) list[i];
                icon += "workflow-16x16.png";
                prop += "{'title':'" + escapeString(obj.getName()) + "','widgetId':'" + getStringRepresentation(obj)
                        + "','objectId':'" + obj.getId() + "','childIconSrc':'" + icon + "','isFolder':"
                        + isSourceEmpty(obj) + "}";
            } else if (list[i] instanceof WorkflowToken) {
                WorkflowToken obj = (WorkflowToken) list[i];
                // The token's global state selects one of five 10x10 status icons. Any other state
                // leaves icon as the directory path alone.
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
                // The extra 10px width and height keys size the token's status icon.
                prop += "{'title':'" + escapeString(obj.getName()) + "','widgetId':'" + getStringRepresentation(obj)
                        + "','objectId':'" + obj.getId() + "','childIconSrc':'" + icon + "','isFolder':"
                        + isSourceEmpty(obj) + ",'childIconWidth':'10px','childIconHeight':'10px'}";
            }
            if (i != list.length - 1) {
                prop = prop + ",";
            }
        }
        jasonText = "[" + prop + "]";
        return jasonText;
    }

    /**
     * Returns true when the object has something to expand: a category with at least one
     * subcategory or workflow, a workflow with at least one token, or a token with at least one
     * child token. Objects of any other type also return true.
     */
    public boolean isSourceEmpty(Object cat) {
        if (cat instanceof WorkflowCategory) {
            Vector<DunesObject> result = new Vector<DunesObject>();
            result.addAll(((WorkflowCategory) cat).getWorkflowCategorys());
            result.addAll(((WorkflowCategory) cat).getWorkflows());
            if (!result.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else if (cat instanceof Workflow) {
            try {
                if (((Workflow) cat).getWorkflowTokens().isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            } catch (RemoteException e) {
                // Remote or server errors while reading tokens still return true, so the node is
                // drawn as a folder.
                log.warn("Error : " + e.getMessage());
                return true;
            } catch (DunesServerException e) {
                log.warn("Error : " + e.getMessage());
                return true;
            }
        } else if (cat instanceof WorkflowToken) {
            try {
                if (((WorkflowToken) cat).getChildWorkflowTokens().isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            } catch (RemoteException e) {
                // Token errors are logged at debug level instead of warn but give the same true
                // result.
                log.debug("Error : " + e.getMessage(), e);
                return true;
            } catch (DunesServerException e) {
                log.debug("Error : " + e.getMessage(), e);
                return true;
            }
        } else
            return true;
    }

    /**
     * Fetches the server object from the user factory of the page's request cycle. Each of the
     * three caught failures is logged, and null is returned.
     */
    public ServerDunesObject getRootObject() {
        try {
            return WebVisitor.getWebVisitor(getPage().getRequestCycle()).getUserFactory().getServerObject();
        } catch (RemoteException e) {
            log.debug("Error when trying to get the factory", e);
        } catch (DunesServerException e) {
            log.debug("Error when trying to get the factory", e);
        } catch (FactoryException e) {
            log.debug("Error when trying to get the factory", e);
        }
        return null;
    }

}
