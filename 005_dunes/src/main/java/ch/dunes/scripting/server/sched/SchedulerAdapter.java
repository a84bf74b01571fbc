package ch.dunes.scripting.server.sched;

/**
 * TODO
 */
public interface SchedulerAdapter {
}
