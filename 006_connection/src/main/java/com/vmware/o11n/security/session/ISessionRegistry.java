package com.vmware.o11n.security.session;

import java.util.List;

import com.vmware.o11n.security.auth.IVcoUserToken;

/**
 * Registry of the open sessions.
 */
public interface ISessionRegistry {

    /**
     * @return the ids of all open sessions
     */
    List<String> listAllSessions();

    /**
     * @param sessionId the session id
     * @param touch true to count the lookup as a use of the session (extends its life)
     * @return the token of the session, or null when the session is unknown
     */
    IVcoUserToken loadTokenFor(String sessionId, boolean touch);
}
