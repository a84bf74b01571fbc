package ch.dunes.scripting.server.util;

/**
 * TODO
 */
public class DunesActionCall_ognlServer {
}
