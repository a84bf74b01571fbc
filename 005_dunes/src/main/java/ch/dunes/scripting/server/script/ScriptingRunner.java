package ch.dunes.scripting.server.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

import ch.dunes.scripting.common.ScriptInterruptedException;

/**
 * The script debugger used outside debug mode: it stops a script whose thread was interrupted at
 * its next line, and keeps the line being run for error reports.
 */
public class ScriptingRunner implements Debugger {

    /**
     * -1 until the first line runs. After that it is the last line reached in any frame, for error
     * reports.
     */
    private volatile int currentLine = -1;
    private volatile String currentSource;

    public int getCurrentLine() {
        return currentLine;
    }

    public String getCurrentSource() {
        return currentSource;
    }

    @Override
    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source) {
        // nothing kept per script
    }

    @Override
    public DebugFrame getFrame(Context cx, final DebuggableScript fnOrScript) {
        return new DebugFrame() {
            @Override
            public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
                // Set on every call entry and not restored when the call returns.
                currentSource = fnOrScript.getSourceName();
            }

            @Override
            public void onLineChange(Context cx, int lineNumber) {
                currentLine = lineNumber;
                // Checked at every line, so an interrupted run stops before its next statement,
                // even between instruction-count checks.
                if (Thread.currentThread().isInterrupted()) {
                    throw new ScriptInterruptedException("Script interrupted at line " + lineNumber);
                }
            }

            @Override
            public void onExceptionThrown(Context cx, Throwable ex) {
                // reported by the caller
            }

            @Override
            public void onExit(Context cx, boolean byThrow, Object resultOrException) {
                // nothing to do
            }

            @Override
            public void onDebuggerStatement(Context cx) {
                // no stop outside debug mode
            }
        };
    }
}
