package ch.dunes.scripting.server.script;

/**
 * TODO
 */
public interface ScriptingDebuggerAdaptor {
}
