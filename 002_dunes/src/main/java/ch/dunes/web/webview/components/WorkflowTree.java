/*
 * Supplies the object tree with its root, the server object of the current visitor's user factory,
 * and with the URL of the page that returns the tree's JSON data.
 */
package ch.dunes.web.webview.components;

import ch.dunes.model.ServerDunesObject;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WorkflowTree extends ObjectTree {
    private static Logger log = LoggerFactory.getLogger(WorkflowTree.class);

    /**
     * Any of the three lookup failures is logged only at debug level, and the method then returns
     * null as the root.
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
    
    public String getJsonUrlForWorkflowTree() {
        // The path is handed to the page's getAbsoluteUrl, which turns it into the URL of the
        // workflow tree result page.
        return getWebviewPage().getAbsoluteUrl("~/system/workflowtree_result.html");
    }
}
