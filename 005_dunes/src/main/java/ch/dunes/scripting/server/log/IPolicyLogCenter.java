package ch.dunes.scripting.server.log;

/**
 * TODO
 */
public interface IPolicyLogCenter {
}
