package com.vmware.o11n.service.workflow.runtime;

import java.util.Collection;
import java.util.List;

import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugControl;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.ScriptSlotEntry;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.debugger.AbstractDebugControl;
import ch.dunes.util.DunesServerException;

/**
 * The workflow debugger: breakpoints of each client session, the locations where debugged runs are
 * suspended, and the stepping controls of those runs.
 */
public interface IDebugger {

    /**
     * Each call creates a new breakpoint with a new id, even for a place that already has one.
     */
    Breakpoint addBreakpoint(String sessionId, String workflowId, String elementName, int lineNumber)
            throws DunesServerException;

    Breakpoint retrieveBreakpoint(String sessionId, String breakpointId) throws DunesServerException;

    List<Breakpoint> retrieveAllBreakpoints(String sessionId) throws DunesServerException;

    List<Breakpoint> retrieveBreakpoints(String sessionId, String workflowId) throws DunesServerException;

    List<Breakpoint> retrieveBreakpoints(String sessionId, String workflowId, String elementName)
            throws DunesServerException;

    void removeBreakpoint(String sessionId, String breakpointId) throws DunesServerException;

    void removeAllBreakpoints(String sessionId) throws DunesServerException;

    /**
     * Applies across all sessions, not just one; workflowId must not be null.
     */
    void removeBreakpointsForWorkflow(String workflowId) throws DunesServerException;

    void enableBreakpoint(String sessionId, String breakpointId) throws DunesServerException;

    void disableBreakpoint(String sessionId, String breakpointId) throws DunesServerException;

    /**
     * Hands over the control of a debugged run while the engine runs it (ignored without a token).
     */
    void addDebugControl(WorkflowToken workflowToken, AbstractDebugControl control);

    /**
     * Forgets the control of a run that left the engine (ended, waiting or stopped).
     */
    void removeDebugControl(WorkflowToken workflowToken);

    List<DebugLocation> retrieveAllDebugLocations() throws DunesServerException;

    /**
     * Takes a workflow token id, whereas the calls below take a debug location id.
     */
    DebugLocation retrieveDebugLocation(String workflowTokenId) throws DunesServerException;

    /**
     * Returns null rather than throwing when no run matches; the stepping calls throw instead.
     */
    DebugControl retrieveDebugControl(String debugLocationId) throws DunesServerException;

    /**
     * A null root asks for the top-level entries.
     */
    List<ScriptSlotEntry> getScriptSlotEntries(String debugLocationId, String rootScriptSlotEntryId)
            throws DunesServerException;

    void resume(String debugLocationId) throws DunesServerException;

    void suspend(String debugLocationId) throws DunesServerException;

    void stepInto(String debugLocationId) throws DunesServerException;

    void stepOver(String debugLocationId) throws DunesServerException;

    void stepReturn(String debugLocationId) throws DunesServerException;

    /**
     * Returns the script's result as text.
     */
    String evalScript(String debugLocationId, String script) throws DunesServerException;

    void applyAttributes(String debugLocationId, Collection<WorkflowTokenAttribute> attributes)
            throws DunesServerException;

    /**
     * "true" when the server runs in debug mode.
     */
    String getDebugMode() throws DunesServerException;

    /**
     * Accepts any string, and getDebugMode returns it exactly as set.
     */
    void setDebugMode(String value) throws DunesServerException;
}
