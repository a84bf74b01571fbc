package ch.dunes.util.security;

/**
 * Through which way a session reaches the server.
 */
public enum AccessPointType {
    /**
     * Constants are lower case, so their name() strings are these exact words.
     */
    internal,
    server,
    web,
    rest,
    other
}
