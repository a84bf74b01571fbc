/*
 * Task page built on the finder result page; the task comes from getObject, which FinderResultPage
 * resolves. Validation reacts to the cancel, resume and suspend request parameters by calling the
 * factory on that task. A successful cancel also sets the deleted flag for the template.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.task.Task;
import ch.dunes.web.webview.WebVisitor;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskWebviewPage is a webview page that deals with tasks. This class lets
 * developers create task webview pages without tough task methods.
 * 
 * @see ch.dunes.model.task.Task
 */

public abstract class TaskWebviewPage extends FinderResultPage implements
        PageValidateListener {

    /**
     * The logger for this class.
     */
    private static Logger log = LoggerFactory
            .getLogger(TaskWebviewPage.class);

    /**
     * isDeleted
     * @return boolean
     */
    public abstract boolean isDeleted();

    /**
     * setDeleted
     * @param deleted boolean
     */
    public abstract void setDeleted(boolean deleted);

    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        // When any of these action parameters is present, the base validation keeps the item id
        // stored in the session, so the action applies to the task shown before.
        super.pageValidate(event);
        // Each check needs the exact string "true". If several are sent, they run in the order
        // cancel, resume, suspend on the same task.
        if (getParameter("cancel") != null) {
            String value = (String) this.getParameter("cancel");
            if (value.equals("true")) {
                cancelDeleteTask();
            }
        }
        if (getParameter("resume") != null) {
            String value = (String) this.getParameter("resume");
            if (value.equals("true")) {
                resumeTask();
            }
        }
        if (getParameter("suspend") != null) {
            String value = (String) this.getParameter("suspend");
            if (value.equals("true")) {
                suspendTask();
            }
        }
    }

    /**
     * suspendTask
     */
    public void suspendTask() {
        try {
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            // Every failure, including a factory that is not a web client, is logged as a warning
            // and swallowed.
            factory.suspendTask((Task) this.getObject());
        } catch (Exception e) {
            log.warn("Error when suspending task: " + e.getMessage());
        }
    }

    /**
     * resumeTask
     */
    public void resumeTask() {
        try {
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            factory.resumeTask((Task) this.getObject());
        } catch (Exception e) {
            log.warn("Error when resuming task: " + e.getMessage());
        }
    }

    /**
     * cancelDeleteTask
     */
    public void cancelDeleteTask() {
        try {
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            // The steps run in order: delete on the server, remove the task from the server
            // object's getAllTasks collection, then set the flag. If the delete throws, the
            // collection and the flag stay unchanged.
            factory.deleteTask((Task) this.getObject());
            factory.getServerObject().getAllTasks().remove((Task) this.getObject());
            setDeleted(true);
        } catch (Exception e) {
            log.warn("Error when canceling and deleting task: "
                    + e.getMessage());
        }
    }

}
