package ch.dunes.util.network;

/**
 * TODO
 */
public class IPHelper {
}
