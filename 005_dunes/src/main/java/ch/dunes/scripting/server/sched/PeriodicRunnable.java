package ch.dunes.scripting.server.sched;

/**
 * TODO
 */
public class PeriodicRunnable {
}
