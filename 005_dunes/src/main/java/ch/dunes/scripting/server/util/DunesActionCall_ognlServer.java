package ch.dunes.scripting.server.util;

/**
 * The server-side action call used by presentation (OGNL) expressions: its class name is set in
 * the system property "ch.dunes.scripting.ognl-action-call.class" when the script launcher starts.
 */
public class DunesActionCall_ognlServer {
}
