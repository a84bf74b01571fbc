/*
 * A Tapestry component that gives its template values derived from the required
 * ScheduleFormFields: the current recurrence mode as a string, and CSS class names chosen by a
 * validity flag.
 */
package ch.dunes.vso.web.webform.components.editors;

import ch.dunes.vso.web.webform.ScheduleFormFields;
import ch.dunes.web.webview.WebviewComponent;

import org.apache.tapestry.annotations.Parameter;
import org.apache.tapestry.event.PageBeginRenderListener;
import org.apache.tapestry.event.PageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Scheduler extends WebviewComponent implements PageBeginRenderListener {
    private static final Logger log = LoggerFactory.getLogger(Scheduler.class);

    @Parameter(name = "scheduleFormFields", required = true)
    public abstract ScheduleFormFields getScheduleFormFields();

    public void initialize() {

    }

    public void pageBeginRender(PageEvent event) {
        if (!event.getRequestCycle().isRewinding()) {}
    }

    public String getMode() {
        return String.valueOf(getScheduleFormFields().getRecurrencePattern().getMode());
    }

    /**
     * Adds the error class to the base class; for example, false gives "webformFieldBox
     * webformFieldError".
     */
    public String getWebformFielClass(boolean isValid) {
        String className = "webformFieldBox";
        if (!isValid) {
            className += " webformFieldError";
        }
        return className;
    }

    /**
     * Gives the error class name for an invalid field and an empty string otherwise.
     */
    public String getDescriptionClass(boolean isValid) {
        if (!isValid) {
            return "paramDescriptionNotValid";
        }
        return "";
    }
}
