package com.vmware.o11n.security;

/**
 * Told when a user session has been invalidated.
 */
public interface SessionInvalidateCallback {

    /**
     * Called with the id whether or not a session by that id was open; a null id never reaches it.
     */
    void onSessionInvalidate(String sessionId);
}
