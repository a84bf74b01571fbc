package ch.dunes.scripting.debugger;

/**
 * TODO
 */
public class ActivityDebugControl {
}
