package ch.dunes.model.debugger;

/**
 * TODO
 */
public class ScriptSlotEntry {
}
