package ch.dunes.scripting.server.script;

/**
 * Where the script debugger writes what it shows (watched values, errors).
 */
public interface ScriptingDebuggerAdaptor {

    void writeDebuggerInfo(String message);

    void writeDebuggerError(String message);
}
