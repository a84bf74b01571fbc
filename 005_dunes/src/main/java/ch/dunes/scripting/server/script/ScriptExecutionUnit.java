package ch.dunes.scripting.server.script;

/**
 * TODO
 */
public class ScriptExecutionUnit {
}
