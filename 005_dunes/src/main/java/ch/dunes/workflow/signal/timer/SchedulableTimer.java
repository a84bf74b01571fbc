package ch.dunes.workflow.signal.timer;

/**
 * TODO
 */
public class SchedulableTimer {
}
