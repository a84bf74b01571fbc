package ch.dunes.model.debugger;

/**
 * TODO
 */
public interface DebugControl {
}
