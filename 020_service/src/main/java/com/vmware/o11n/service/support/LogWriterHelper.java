package com.vmware.o11n.service.support;

import ch.dunes.model.URIGenerator;
import ch.dunes.model.dunes.DunesObject;

import com.vmware.o11n.security.support.SecurityContextHolder;
import com.vmware.o11n.service.logging.ServiceLogHandler;
import com.vmware.o11n.service.logging.ServiceLogMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for posting action log messages
 */
public class LogWriterHelper {

    private Logger log = LoggerFactory.getLogger(this.getClass().getName());
    private ServiceLogHandler logHandler;

    public LogWriterHelper(ServiceLogHandler logHandler) {
        this.logHandler = logHandler;
    }

    /**
     * Log an action.
     *
     * @param dunesObj
     *            object on which operation occurred
     * @param shortDesc
     *            short description of the operation
     * @param longDesc
     *            long(detailed) description of the operation
     */
    public void logAction(DunesObject dunesObj, String shortDesc, String longDesc) {
        // Action logging is best effort: any failure, such as a null object or no current security
        // context, becomes a warning and is never thrown to the caller.
        try {

            ServiceLogMessage message = new ServiceLogMessage();
            // Severity is fixed at 0 for every action message.
            message.setSeverity(0);
            message.setShortDescription(shortDesc);
            message.setLongDescription(longDesc);
            message.setObjectId(dunesObj.getId());
            message.setObjectURI(URIGenerator.toUri(dunesObj).toString());
            // Assumes the current principal is a String; any other type fails the cast and is
            // reported through the warning below.
            String principal =
                    (String) SecurityContextHolder.currentSecurityConext().getUserToken().getPrincipal();
            message.setPrincipal(principal);
            logHandler.postLogMessage(message);

        } catch (Exception ex) {

            // Logging the action failed, report it as a warning
            log.warn("Unable to log an action (Reason : " + ex.getMessage() + ")", ex);
        }
    }

}
