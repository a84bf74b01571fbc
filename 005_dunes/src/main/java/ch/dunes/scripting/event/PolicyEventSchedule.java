package ch.dunes.scripting.event;

/**
 * TODO
 */
public class PolicyEventSchedule {
}
