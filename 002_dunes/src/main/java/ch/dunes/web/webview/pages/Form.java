/*
 * Picks the page title for a webform container from the request's "cmd" parameter, leaving
 * validation to the base page.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.web.webview.WebviewPage;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Form extends WebviewPage implements PageValidateListener {

    /**
     * Default Logger
     */
    public static final Logger log = LoggerFactory.getLogger(Form.class);

    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        super.pageValidate(event);
    }

    public String getTitle() {

        // The command is read directly from the request rather than through the page's own
        // parameter lookup.
        String cmd = this.getRequest().getParameter("cmd");
        // A missing command and any unrecognised one, such as "list", both fall back to the same
        // default title.
        if (cmd == null) {
            return "Default webform container";
        }
        if (cmd.equals("execute")) {
            return "Workflow Execution";
        }
        if (cmd.equals("answer")) {
            return "Workflow Answering";
        }
        if (cmd.equals("taskedit")) {
            return "Task Edition";
        }
        if (cmd.equals("executesync")) {
            return "Workflow Execution in Sync Mode";
        }
        if (cmd.equals("schedule")) {
            return "Workflow Scheduling";
        }
        return "Default webform container";
    }
}
