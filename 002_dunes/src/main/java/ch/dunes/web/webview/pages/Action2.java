/*
 * Renders the string form of a Date returned by the "getDate" action of module
 * "ch.dunes.web.webview". The action runs through VsoScriptingHelper with the current request's
 * web visitor and null parameters. pageValidate only calls the one-argument superclass validate.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.web.webview.VsoScriptingHelper;
import ch.dunes.web.webview.WebVisitor;
import ch.dunes.web.webview.WebviewPage;

import java.util.Date;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Action2 extends WebviewPage implements PageValidateListener {

    public final static Logger log = LoggerFactory.getLogger(Action2.class);

    /**
     * {@inheritDoc}
     * 
     * @see org.apache.tapestry.event.PageValidateListener#pageValidate(org.apache.tapestry.event.PageEvent)
     */
    public void pageValidate(PageEvent event) {

        // Super validate
        super.pageValidate(event);
    }

    public String getActionResult() {

        Object res = VsoScriptingHelper.ExecuteAction("ch.dunes.web.webview", "getDate", WebVisitor.getWebVisitor(getRequestCycle()), null, true);

        // The cast requires the action to return a Date; toString uses Date's default format and
        // time zone.
        return ((Date) res).toString();
    }
}
