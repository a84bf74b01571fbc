package ch.dunes.scripting.server.locking;

/**
 * TODO
 */
public class LockingSystem {
}
