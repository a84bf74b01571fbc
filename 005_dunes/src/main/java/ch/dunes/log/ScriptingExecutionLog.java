package ch.dunes.log;

/**
 * TODO
 */
public class ScriptingExecutionLog {
}
