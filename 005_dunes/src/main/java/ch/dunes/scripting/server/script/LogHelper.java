package ch.dunes.scripting.server.script;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.scripting.server.log.IPolicyLogCenter;

import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

/**
 * Writes a script log line for an owner (a policy or a run) to the policy log center. Severity:
 * -1 debug, 0 info, 1 warning, 2 error.
 */
public final class LogHelper {

    private static final Logger log = LoggerFactory.getLogger(LogHelper.class);

    private LogHelper() {
    }

    public static void doLog(String ownerId, String text, int severity) {
        switch (severity) {
            case -1:
                log.debug("[" + ownerId + "] " + text);
                break;
            case 1:
                log.warn("[" + ownerId + "] " + text);
                break;
            case 2:
                log.error("[" + ownerId + "] " + text);
                break;
            // Any other severity, such as 0 or 7, is logged as info.
            default:
                log.info("[" + ownerId + "] " + text);
        }
        IPolicyLogCenter logCenter = null;
        try {
            // Looked up on every call. When no bean is available, the line goes only to the local
            // log.
            logCenter = Bootstrap.getBean(IPolicyLogCenter.class);
        } catch (RuntimeException e) {
            log.debug("No policy log center : " + e.getMessage());
        }
        if (logCenter != null) {
            // Receives the severity as given, even when the local log mapped it to info.
            // Exceptions thrown here reach the caller.
            logCenter.generateLogMessage(ownerId, severity, text);
        }
    }
}
