package com.vmware.o11n.service.workflow.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugControl;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.debugger.AbstractDebugControl;
import ch.dunes.util.DunesServerException;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;

/**
 * The workflow debugger of the server: the breakpoints of each client session, the debugged runs
 * that the engine hands over (see DebuggerWorkflowHandler) with their location and control, and
 * the server's debug mode.
 */
@Service
public class Debugger implements IDebugger {

    /**
     * The breakpoint maps are LinkedHashMaps and not thread-safe, so every access holds this
     * instance's lock. The runs map is concurrent and is used without that lock.
     */
    private static final Logger log = LoggerFactory.getLogger(Debugger.class);

    /** Breakpoints by session id, then by breakpoint id. */
    private final Map<String, Map<String, Breakpoint>> breakpoints = new LinkedHashMap<String, Map<String, Breakpoint>>();

    /** The debugged runs in the engine, by workflow token id. */
    private final Map<String, DebugRun> runs = new ConcurrentHashMap<String, DebugRun>();

    /**
     * Read and written without the lock; volatile makes a new value visible to all threads. Starts
     * as "false".
     */
    private volatile String debugMode = Boolean.FALSE.toString();

    /**
     * A debugged run: its token (as the engine runs it) and its control.
     */
    private static final class DebugRun {
        private final WorkflowToken token;
        private final AbstractDebugControl control;

        private DebugRun(WorkflowToken token, AbstractDebugControl control) {
            this.token = token;
            this.control = control;
        }

        /**
         * Where the run stopped last; before its first stop, a location at its current item that is
         * not suspended. The location id is the control's id.
         */
        private DebugLocation location() {
            DebugLocation location = control.getDebugLocation();
            if (location == null) {
                // A fallback location is built anew on each call, so it always shows the token's
                // current item at the moment of the call.
                location = new DebugLocation(control.getId(), token.getId(), token.getWorkflowId(),
                        token.getCurrentItemName());
            }
            return location;
        }
    }

    @Override
    public synchronized Breakpoint addBreakpoint(String sessionId, String workflowId, String elementName, int lineNumber)
            throws DunesServerException {
        // The id is random on each call, so adding the same workflow, element and line twice gives
        // two breakpoints.
        Breakpoint breakpoint = new Breakpoint(UUID.randomUUID().toString(), sessionId, workflowId, elementName,
                lineNumber);
        Map<String, Breakpoint> ofSession = breakpoints.get(sessionId);
        // A session's map is created with its first breakpoint and is kept, even when emptied,
        // until removeAllBreakpoints.
        if (ofSession == null) {
            ofSession = new LinkedHashMap<String, Breakpoint>();
            breakpoints.put(sessionId, ofSession);
        }
        ofSession.put(breakpoint.getId(), breakpoint);
        log.debug("Breakpoint added on '{}' of workflow {} (line {})", new Object[] {elementName, workflowId, lineNumber});
        return breakpoint;
    }

    @Override
    public synchronized Breakpoint retrieveBreakpoint(String sessionId, String breakpointId) throws DunesServerException {
        Map<String, Breakpoint> ofSession = breakpoints.get(sessionId);
        // Null for an unknown session or id; getBreakpoint turns that into an exception.
        return ofSession == null ? null : ofSession.get(breakpointId);
    }

    @Override
    public List<Breakpoint> retrieveAllBreakpoints(String sessionId) throws DunesServerException {
        // Not synchronized itself, but the three-argument method takes the lock.
        return retrieveBreakpoints(sessionId, null, null);
    }

    @Override
    public List<Breakpoint> retrieveBreakpoints(String sessionId, String workflowId) throws DunesServerException {
        return retrieveBreakpoints(sessionId, workflowId, null);
    }

    /**
     * The session's breakpoints of the workflow and element; a null workflow or element matches all.
     */
    @Override
    public synchronized List<Breakpoint> retrieveBreakpoints(String sessionId, String workflowId, String elementName)
            throws DunesServerException {
        List<Breakpoint> result = new ArrayList<Breakpoint>();
        Map<String, Breakpoint> ofSession = breakpoints.get(sessionId);
        if (ofSession != null) {
            for (Breakpoint breakpoint : ofSession.values()) {
                if ((workflowId == null || workflowId.equals(breakpoint.getWorkflowId()))
                        && (elementName == null || elementName.equals(breakpoint.getElementName()))) {
                    result.add(breakpoint);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized void removeBreakpoint(String sessionId, String breakpointId) throws DunesServerException {
        Map<String, Breakpoint> ofSession = breakpoints.get(sessionId);
        if (ofSession != null) {
            ofSession.remove(breakpointId);
        }
    }

    @Override
    public synchronized void removeAllBreakpoints(String sessionId) throws DunesServerException {
        breakpoints.remove(sessionId);
    }

    /**
     * Drops the breakpoints of every session on the workflow (it was deleted).
     */
    @Override
    public synchronized void removeBreakpointsForWorkflow(String workflowId) throws DunesServerException {
        // workflowId must not be null. Session maps emptied here stay in place.
        for (Map<String, Breakpoint> ofSession : breakpoints.values()) {
            Iterator<Breakpoint> it = ofSession.values().iterator();
            while (it.hasNext()) {
                // Removal goes through the iterator, because removing from the map while looping
                // over it would throw ConcurrentModificationException.
                if (workflowId.equals(it.next().getWorkflowId())) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public synchronized void enableBreakpoint(String sessionId, String breakpointId) throws DunesServerException {
        getBreakpoint(sessionId, breakpointId).setActive(true);
    }

    @Override
    public synchronized void disableBreakpoint(String sessionId, String breakpointId) throws DunesServerException {
        getBreakpoint(sessionId, breakpointId).setActive(false);
    }

    private Breakpoint getBreakpoint(String sessionId, String breakpointId) throws DunesServerException {
        // The lock is reentrant, so this synchronized call from a synchronized caller cannot
        // block.
        Breakpoint breakpoint = retrieveBreakpoint(sessionId, breakpointId);
        if (breakpoint == null) {
            throw new DunesServerException("No breakpoint with id '" + breakpointId + "'");
        }
        return breakpoint;
    }

    @Override
    public void addDebugControl(WorkflowToken workflowToken, AbstractDebugControl control) {
        // A null token is ignored. A second control for the same token id replaces the earlier
        // run.
        if (workflowToken != null) {
            runs.put(workflowToken.getId(), new DebugRun(workflowToken, control));
        }
    }

    @Override
    public void removeDebugControl(WorkflowToken workflowToken) {
        if (workflowToken != null) {
            runs.remove(workflowToken.getId());
        }
    }

    /**
     * The location of each debugged run in the engine.
     */
    @Override
    public List<DebugLocation> retrieveAllDebugLocations() throws DunesServerException {
        List<DebugLocation> result = new ArrayList<DebugLocation>();
        // Iterates the concurrent map live: runs added or removed meanwhile may or may not be
        // listed, and no exception is thrown.
        for (DebugRun run : runs.values()) {
            result.add(run.location());
        }
        return result;
    }

    /**
     * The location of the run, null when the run is not debugged in the engine.
     */
    @Override
    public DebugLocation retrieveDebugLocation(String workflowTokenId) throws DunesServerException {
        // A null id yields null, because ConcurrentHashMap.get would throw on it.
        DebugRun run = workflowTokenId == null ? null : runs.get(workflowTokenId);
        return run == null ? null : run.location();
    }

    /**
     * The control of the run at the location, null when there is none.
     */
    @Override
    public DebugControl retrieveDebugControl(String debugLocationId) throws DunesServerException {
        DebugRun run = findRun(debugLocationId);
        return run == null ? null : run.control;
    }

    private DebugRun findRun(String debugLocationId) {
        // This is a linear scan, because runs are keyed by token id but a location id is the
        // control's id.
        for (DebugRun run : runs.values()) {
            if (run.control.getId().equals(debugLocationId)) {
                return run;
            }
        }
        return null;
    }

    private DebugRun getRun(String debugLocationId) throws DunesServerException {
        DebugRun run = findRun(debugLocationId);
        if (run == null) {
            throw new DunesServerException("No debugged run at location '" + debugLocationId + "'");
        }
        return run;
    }

    /**
     * The run's current attributes (top-level entries); attributes have no child entries.
     */
    @Override
    public List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId)
            throws DunesServerException {
        DebugRun run = getRun(debugLocationId);
        List<ScriptSlotEntry> result = new ArrayList<ScriptSlotEntry>();
        // Only the top level is listed, so any non-null root id gives an empty list.
        if (rootScriptSlotEntryId == null) {
            for (WorkflowTokenAttribute attribute : run.token.getCurrentAttributeStack()) {
                // The entry id is the location id, a slash and the attribute name: location "c1"
                // with attribute "vm" gives "c1/vm".
                result.add(new ScriptSlotEntry(debugLocationId + "/" + attribute.getName(), null, attribute.getName(),
                        attribute.getType(), attribute.getValue()));
            }
        }
        return result;
    }

    @Override
    public void resume(String debugLocationId) throws DunesServerException {
        // Each step call throws DunesServerException when no run has the location id.
        getRun(debugLocationId).control.resume();
    }

    @Override
    public void suspend(String debugLocationId) throws DunesServerException {
        getRun(debugLocationId).control.suspend();
    }

    @Override
    public void stepInto(String debugLocationId) throws DunesServerException {
        getRun(debugLocationId).control.stepInto();
    }

    @Override
    public void stepOver(String debugLocationId) throws DunesServerException {
        getRun(debugLocationId).control.stepOver();
    }

    @Override
    public void stepReturn(String debugLocationId) throws DunesServerException {
        getRun(debugLocationId).control.stepReturn();
    }

    /**
     * Evaluates the script where the run stands: its current attributes are the script's variables.
     * Gives the result as text.
     */
    @Override
    public String evalScript(String debugLocationId, String script) throws DunesServerException {
        DebugRun run = getRun(debugLocationId);
        // Context.enter binds a Rhino context to this thread; the exit in finally balances it even
        // when evaluation fails.
        Context cx = Context.enter();
        try {
            // A new scope is built on each call, so variables the script defines are gone after it
            // returns.
            Scriptable scope = cx.initStandardObjects();
            for (WorkflowTokenAttribute attribute : run.token.getCurrentAttributeStack()) {
                // Attributes are put in stack order, so a later one with the same name hides an
                // earlier one.
                ScriptableObject.putProperty(scope, attribute.getName(), Context.javaToJS(toObject(attribute), scope));
            }
            return Context.toString(cx.evaluateString(scope, script, "debugger", 1, null));
        } catch (RhinoException e) {
            // Script errors are rethrown as DunesServerException, carrying Rhino's message.
            throw new DunesServerException("Unable to evaluate the script: " + e.getMessage(), e);
        } finally {
            Context.exit();
        }
    }

    /**
     * The attribute's value as the engine reads it; a value that needs a plug-in's factory stays text.
     */
    private static Object toObject(WorkflowTokenAttribute attribute) {
        try {
            // No factory is passed, so a type needing one fails. That failure, or any other
            // exception, falls back to the stored value and is logged only at debug level.
            return AttributesConverterHelper.convertAttributeValueToObject(attribute.getValue(), attribute.getType(), null);
        } catch (Exception e) {
            log.debug("Attribute '" + attribute.getName() + "' given as text to the script", e);
            return attribute.getValue();
        }
    }

    /**
     * The values are set on the run before its current item runs.
     */
    @Override
    public void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes)
            throws DunesServerException {
        getRun(debugLocationId).control.applyAttributes(attributes);
    }

    @Override
    public String getDebugMode() throws DunesServerException {
        return debugMode;
    }

    @Override
    public void setDebugMode(String value) throws DunesServerException {
        // The value is stored as given, with no check that it is "true" or "false".
        log.info("Server debug mode: " + value);
        debugMode = value;
    }
}
