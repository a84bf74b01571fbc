package ch.dunes.model.ejb.util;

import java.util.Hashtable;

/**
 * The table of the open client sessions (session id to user name), shared in the server.
 */
public final class VSOFactorySessionInfo {

    /**
     * Open sessions: session id to the name of the connected user.
     */
    public static final Hashtable<String, String> sessions = new Hashtable<String, String>();

    /**
     * Only static use.
     */
    private VSOFactorySessionInfo() {
    }
}
