/*
 * Policy page built on the finder result page. The policy comes from getObject, which
 * FinderResultPage resolves from the item id, attribute or action. During validation the start,
 * stop and reset request parameters trigger the matching factory call, after the base validation
 * has settled which item id to use. The other methods turn policy fields and log events into
 * display text for the template.
 */
package ch.dunes.web.webview.pages;

import ch.dunes.model.client.LogQuery;
import ch.dunes.model.client.VSOFactoryWebClient;
import ch.dunes.model.dunes.LogEvent;
import ch.dunes.model.dunes.Policy;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.MalformedURIException;
import ch.dunes.util.TimeHelper;
import ch.dunes.util.URI;
import ch.dunes.vso.web.FactoryException;
import ch.dunes.web.webview.WebVisitor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageValidateListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PolicyWebviewPage is a webview page that deals with policy. This class lets
 * developers create policy webview pages without tough policy methods.
 * 
 * @see ch.dunes.model.dunes.Policy
 */

public abstract class PolicyWebviewPage extends FinderResultPage implements
        PageValidateListener {

    /**
     * The logger for this class.
     */
    private static Logger log = LoggerFactory
            .getLogger(PolicyWebviewPage.class);

    /**
     * getLog
     * @return LogEvent
     */
    public abstract LogEvent getLog();

    /**
     * setLog
     * @param logEvent LogEvent
     */
    public abstract void setLog(LogEvent logEvent);

    /**
     * Validates all getRequest parameters.
     */
    public void pageValidate(PageEvent event) {
        // This runs FinderResultPage's validation first. When start, stop or reset is present,
        // that validation keeps the item id already stored in the session and takes the itemId
        // parameter only if none is stored, so the action applies to the policy shown earlier.
        super.pageValidate(event);
        // Only the exact string "true" triggers an action; "TRUE" or "1" do nothing. Several
        // actions may run in one request, in the order start, stop, reset.
        if (getParameter("start") != null) {
            String value = (String) this.getParameter("start");
            if (value.equals("true")) {
                startPolicy();
            }
        }
        if (getParameter("stop") != null) {
            String value = (String) this.getParameter("stop");
            if (value.equals("true")) {
                stopPolicy();
            }
        }
        if (getParameter("reset") != null) {
            String value = (String) this.getParameter("reset");
            if (value.equals("true")) {
                resetPolicy();
            }
        }
    }

    /**
     * getStartup
     * @return String
     */
    public String getStartup() {
        Policy policy = (Policy) this.getObject();
        String startup = null;
        // A start mode of 0 means the policy is not started with the server; any other value, for
        // example 1 or -1, reads as started.
        switch (policy.getStartMode()) {
        case 0:
            startup = "On server startup, DON'T start the policy";
            break;
        default:
            startup = "On server startup, start the policy";
            break;
        }

        return startup;
    }

    /**
     * getPriority
     * @return String
     */
    public String getPriority() {
        Policy policy = (Policy) this.getObject();
        int priority = policy.getPriority();
        String priorityText = null;
        // Only 0 and the odd levels 1 to 9 have labels, with 0 and 1 sharing "Very low". An even
        // value such as 4, or anything outside 0 to 9, yields the error text with the number
        // appended.
        switch (priority) {
        
            case 0:
            case 1:
                priorityText = "Very low";
                break;
            case 3:
                priorityText = "Low";
                break;
            case 5:
                priorityText = "Medium";
                break;
            case 7:
                priorityText = "High";
                break;
            case 9:
                priorityText = "Very High";
                break;
            default:
                priorityText = "Error!!!! priority: " + Integer.toString(priority);
                break;
        }

        return priorityText;
    }

    /**
     * isStarted
     * @return boolean
     */
    public boolean isStarted() {
        Policy policy = (Policy) this.getObject();
        String s = policy.getState();
        // A null state makes both isStarted and isStopped return true.
        if (s == null) {
            return true;
        }
        // The transitional state "starting" counts as started; any other text, such as "stopped",
        // returns false.
        if (s.equals("started") || s.equals("starting")) {
            return true;
        }
        return false;
    }

    /**
     * isStopped
     * @return boolean
     */
    public boolean isStopped() {
        Policy policy = (Policy) this.getObject();
        String s = policy.getState();
        if (s == null) {
            return true;
        }
        // Likewise, "stopping" counts as stopped.
        if (s.equals("stopped") || s.equals("stopping")) {
            return true;
        }
        return false;
    }

    /**
     * startPolicy
     */
    public void startPolicy() {

        try {
            // The factory is cast to the web client type. A failed cast, a missing factory or a
            // server error is logged as a warning and swallowed, so the page still renders.
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            factory.startPolicy((Policy) this.getObject());
        } catch (Exception e) {
            log.warn("Error when starting policy: " + e.getMessage());
        }
    }

    /**
     * stopPolicy
     */
    public void stopPolicy() {

        try {
            // Follows the same pattern as startPolicy: every failure is only logged.
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            factory.stopPolicy((Policy) this.getObject());
        } catch (Exception e) {
            log.warn("Error when stopping policy: " + e.getMessage());
        }

    }

    /**
     * resetPolicy
     */
    public void resetPolicy() {

        try {
            // Follows the same pattern again: a failed reset never reaches the caller.
            VSOFactoryWebClient factory = (VSOFactoryWebClient) WebVisitor
                    .getWebVisitor(this.getRequestCycle()).getFactory();
            factory.resetPolicy((Policy) this.getObject());
        } catch (Exception e) {
            log.warn("Error when reseting policy: " + e.getMessage());
        }
    }

    /**
     * getLogs
     * @return Collection
     */
    public Collection getLogs() {
        Vector logElements = new Vector();
        Collection logs = null;
        // The cast sits outside the try block, so an object that is not a Policy throws a
        // ClassCastException to the caller.
        Policy policy = (Policy) this.getObject();

        try {
            LogQuery query = new LogQuery();
            // The query selects by originator id, and the loop below checks each event's
            // originator URI against the policy id once more.
            query.setOriginatorId(policy.getId());
            logs = this.getFactory().getLogFactory().fetchLogEvents(query).getLogEvents();

            for (Iterator iter = logs.iterator(); iter.hasNext();) {
                LogEvent event = (LogEvent) iter.next();
                if (this.isEventForPolicy(event, policy)) {
                    logElements.add(event);
                }
            }
        } catch (RemoteException e) {
            // A remote, server or factory failure is logged only at debug level, and the method
            // then returns an empty list.
            log.debug("Error when trying to get the factory", e);
        } catch (DunesServerException e) {
            log.debug("Error when trying to get the factory", e);
        } catch (FactoryException e) {
            log.debug("Error when trying to get the factory", e);
        }

        return logElements;
    }

    /**
     * isEventForPolicy
     * @param event LogEvent
     * @param policy Policy
     * @return boolean
     */
    public boolean isEventForPolicy(LogEvent event, Policy policy) {

        // Any exception, such as a malformed originator URI, counts as no match instead of failing
        // the whole log listing.
        try {
            URI otherUri = new URI(event.getOriginatorUri());
            if (!otherUri.getId().equals(policy.getId())) {
                return false;
            }
            return true;
        } catch (Exception e) {
            log.debug("Error when trying to get originator Uri of the event", e);
            return false;
        }
    }

    /**
     * formatDate
     * @param date Date
     * @return String
     */
    public String formatDate(Date date) {
        return TimeHelper.formatDate(date);
    }

    /**
     * getUriDisplay
     * @param uri String
     * @return String
     */
    public String getUriDisplay(String uri){
        
        if(uri!=null){
            URI theUri;
            try {
                theUri = new URI(uri);
                // Shows the absolute hash code of the URI's id as a short token; a null or
                // malformed URI shows as an empty string.
                return "" +  Math.abs(theUri.getId().hashCode());
            } catch (MalformedURIException e) {
                return "";
            }            
        } else {
            return "";
        }
        
    }
    
    /**
     * getLogItemType
     * @param severity int
     * @return String
     */
    public String getLogItemType(int severity){
        
        String text = "";
        
        // Severity 1 maps to "Warning", 2 maps to "Error", and every other value, including 0 and
        // negatives, maps to "Info".
        switch(severity){
            case 1:
                text = "Warning";
                break;
            case 2:
                text = "Error";
                break;
            default:
                text = "Info";
                break;
            
        }
        
        return text;
        
    }
}
