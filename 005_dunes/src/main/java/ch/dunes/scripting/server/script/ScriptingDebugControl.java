package ch.dunes.scripting.server.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.scripting.debugger.AbstractDebugControl;

/**
 * The script debugger of debug mode: it shows watched variables when they change, dumps the
 * variables of the current scope, and stops the script at a line when the user asks to suspend.
 */
public class ScriptingDebugControl extends AbstractDebugControl implements Debugger {

    private static final Logger log = LoggerFactory.getLogger(ScriptingDebugControl.class);

    /**
     * Keeps insertion order, so changes are shown in the order the variables were watched.
     */
    private final Set<String> watchedVariables = new LinkedHashSet<String>();
    /**
     * Holds the last shown value of each watched name as text, so a change means a different text.
     */
    private final Map<String, String> lastWatchedValues = new HashMap<String, String>();
    private ScriptingDebuggerAdaptor adaptor;
    private volatile Scriptable currentScope;
    private volatile int currentLine = -1;
    private volatile String currentSource;

    public void setAdaptor(ScriptingDebuggerAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public synchronized void addWatchedVariable(String name) {
        watchedVariables.add(name);
    }

    public synchronized void removeWatchedVariable(String name) {
        watchedVariables.remove(name);
        // Dropping the last value makes a re-added watch show its value again at once.
        lastWatchedValues.remove(name);
    }

    /**
     * Writes every variable of the current scope.
     */
    public void dumpCurrentVariables() {
        // Read once, because another thread's onExit may set the field to null meanwhile.
        Scriptable scope = currentScope;
        if (scope == null) {
            info("No current scope");
            return;
        }
        StringBuilder text = new StringBuilder("Variables at line " + currentLine + " :");
        for (Object id : scope.getIds()) {
            String name = String.valueOf(id);
            text.append("\n\t").append(name).append(" = ").append(valueOf(scope, name));
        }
        info(text.toString());
    }

    /**
     * The names and values of the current scope as text, for the debugger views.
     */
    public List<String[]> getCurrentVariables() {
        List<String[]> result = new ArrayList<String[]>();
        Scriptable scope = currentScope;
        if (scope != null) {
            for (Object id : scope.getIds()) {
                String name = String.valueOf(id);
                result.add(new String[] {name, valueOf(scope, name)});
            }
        }
        return result;
    }

    private static String valueOf(Scriptable scope, String name) {
        try {
            return Context.toString(ScriptableObject.getProperty(scope, name));
        } catch (RuntimeException e) {
            // A failing getter shows as "<message>" instead of ending the dump.
            return "<" + e.getMessage() + ">";
        }
    }

    /**
     * Synchronized with add and remove, so the set cannot change while it is walked. Names absent
     * from the scope are skipped and keep their last value.
     */
    private synchronized void showWatchedChanges(Scriptable scope) {
        for (String name : watchedVariables) {
            if (!ScriptableObject.hasProperty(scope, name)) {
                continue;
            }
            String value = valueOf(scope, name);
            String last = lastWatchedValues.put(name, value);
            // The first value seen for a name is always shown.
            if (last == null || !last.equals(value)) {
                info("[line " + currentLine + "] " + name + " = " + value);
            }
        }
    }

    private void info(String message) {
        if (adaptor != null) {
            adaptor.writeDebuggerInfo(message);
        } else {
            log.debug(message);
        }
    }

    @Override
    public void handleCompilationDone(Context cx, DebuggableScript fnOrScript, String source) {
        // nothing kept per script
    }

    @Override
    public DebugFrame getFrame(Context cx, final DebuggableScript fnOrScript) {
        return new DebugFrame() {
            private Scriptable scope;

            @Override
            public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
                scope = activation;
                // currentScope follows the innermost frame, and each frame keeps its own scope so
                // it can restore it.
                currentScope = activation;
                currentSource = fnOrScript.getSourceName();
            }

            @Override
            public void onLineChange(Context cx, int lineNumber) {
                currentLine = lineNumber;
                // Restores this frame's scope after a nested call whose onExit set currentScope to
                // null.
                currentScope = scope;
                currentSource = fnOrScript.getSourceName();
                // Checked before watches and suspension, so a canceled run stops at its next line,
                // even while stepping.
                if (Thread.currentThread().isInterrupted()) {
                    throw new ScriptInterruptedException("Script interrupted at line " + lineNumber);
                }
                if (scope != null) {
                    showWatchedChanges(scope);
                }
                // A suspend request only takes effect at a line boundary.
                if (isSuspendRequested()) {
                    stopHere(lineNumber);
                }
            }

            @Override
            public void onExceptionThrown(Context cx, Throwable ex) {
                if (adaptor != null) {
                    // Every thrown exception is written, including ones the script catches, with
                    // the last line reached.
                    adaptor.writeDebuggerError("[line " + currentLine + "] " + ex.getMessage());
                }
            }

            @Override
            public void onExit(Context cx, boolean byThrow, Object resultOrException) {
                currentScope = null;
            }

            @Override
            public void onDebuggerStatement(Context cx) {
                stopHere(currentLine);
            }
        };
    }

    private void stopHere(final int lineNumber) {
        onEnter(null, null, currentSource, new DebuggerExectuionUnit() {
            @Override
            public void executeUnit() {
                DebugLocation location = getDebugLocation();
                if (location != null) {
                    location.setLineNumber(lineNumber);
                    // The script waits only when stepping into or over; otherwise only the line is
                    // recorded.
                    if (location.getStepInto() || location.getStepOver()) {
                        suspend();
                    }
                }
            }

            @Override
            public Object getResult() {
                return null;
            }
        });
    }
}
