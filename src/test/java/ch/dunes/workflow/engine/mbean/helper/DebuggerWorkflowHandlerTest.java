package ch.dunes.workflow.engine.mbean.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.debugger.Breakpoint;
import ch.dunes.model.debugger.DebugLocation;
import ch.dunes.model.debugger.DebugOptions;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenContent;
import ch.dunes.scripting.debugger.AbstractDebugControl;
import ch.dunes.scripting.debugger.ActivityDebugControl;
import ch.dunes.workflow.engine.mbean.ExecutionContext;

import com.vmware.o11n.service.workflow.runtime.Debugger;

/** Debugged workflow runs handed to the server's debugger, and the breakpoints of each session. */
public class DebuggerWorkflowHandlerTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own debugger and no locations or
     * breakpoints carry over.
     */
    private final Debugger debugger = new Debugger();

    private static WorkflowToken token(String id) {
        WorkflowToken token = new WorkflowToken(id);
        WorkflowTokenContent content = new WorkflowTokenContent();
        // count = 2 on the attribute stack is what evalScript("count + 1") turns into "3".
        content.pushAttributesInStack(Arrays.asList(new WorkflowTokenAttribute("count", "number", "2")));
        token.setWorkflowTokenContent(content);
        return token;
    }

    /** A handler on a factory that gives the token and reports what the debugger saw when the run was saved. */
    private DebuggerWorkflowHandler handler(final WorkflowToken token, final List<DebugLocation> seenOnSave)
            throws Exception {
        // Every other factory call answers FALSE for a boolean return and null otherwise. A method
        // with another primitive return would fail on unboxing, so the handler must not reach one.
        IVSOFactory factory = (IVSOFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IVSOFactory.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getWorkflowTokenForId")) {
                            return token;
                        }
                        if (method.getName().equals("updateWorkflowTokenOnly")) {
                            // seenOnSave is null for the handler of token-3, which is only valid
                            // as long as that handler never saves.
                            seenOnSave.add(debugger.retrieveDebugLocation(token.getId()));
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        // The context's token id is the token's own id, so the handler's lookups find this token.
        return new DebuggerWorkflowHandler(false, new ExecutionContext("session-1", "admin", "wf-1", token.getId(),
                null, null), null, factory, new WorkflowsHolder(), null, null, debugger, new DebugOptions(true, false));
    }

    @Test
    public void theDebuggerSeesADebugRunWhileTheEngineRunsIt() throws Exception {
        WorkflowToken token = token("token-1");
        List<DebugLocation> seenOnSave = new ArrayList<DebugLocation>();
        handler(token, seenOnSave).execute(); // no factory client here: the run fails and is saved
        // While the run was saved, the debugger had an unsuspended location for it. Once execute
        // returns, that location is gone.
        assertFalse(seenOnSave.isEmpty());
        assertEquals("token-1", seenOnSave.get(0).getWorkflowTokenId());
        assertFalse(seenOnSave.get(0).isSuspended());
        assertNull(debugger.retrieveDebugLocation("token-1"));
        assertTrue(debugger.retrieveAllDebugLocations().isEmpty());
    }

    @Test
    public void aDebugRunNotYetStartedCanBeTerminated() throws Exception {
        handler(token("token-4"), new ArrayList<DebugLocation>()).terminate();
        assertNull(debugger.retrieveDebugLocation("token-4"));
    }

    @Test
    public void aSuspendedRunIsFoundEvaluatedAndSteppedThroughTheDebugger() throws Exception {
        WorkflowToken token = token("token-2");
        final ActivityDebugControl control = new ActivityDebugControl();
        debugger.addDebugControl(token, control); // as the handler does when it runs the token
        final AtomicBoolean itemRan = new AtomicBoolean();
        Thread run = new Thread() {
            public void run() {
                // onEnter suspends this thread before running the unit. The unit runs only after
                // stepOver below.
                control.onEnter("token-2", "wf-1", "item1", new AbstractDebugControl.DebuggerExectuionUnit() {
                    public void executeUnit() {
                        itemRan.set(true);
                    }

                    public Object getResult() {
                        return null;
                    }
                });
            }
        };
        run.start();
        // This waits until the run is suspended. There is no time limit, so it hangs if the run
        // never suspends.
        while (control.getDebugLocation() == null) {
            Thread.sleep(10);
        }
        DebugLocation location = debugger.retrieveDebugLocation("token-2");
        assertTrue(location.isSuspended());
        assertEquals("item1", location.getElementName());
        // A handler for another token finds the parent's debug control through the debugger.
        assertSame(control, handler(token("token-3"), null).getActivityDebuggerForParent(token));
        assertEquals("3", debugger.evalScript(location.getId(), "count + 1"));
        assertEquals("count", debugger.getScriptSlotEntries(location.getId(), null).get(0).getName());

        debugger.stepOver(location.getId());
        // The 5 s bound makes a run that never resumes fail the asserts below instead of hanging.
        run.join(5000);
        assertTrue(itemRan.get());
        assertTrue(location.isStepOver());
        assertFalse(location.isSuspended());
    }

    @Test
    public void breakpointsBelongToTheirSessionUntilRemovedOrTheWorkflowGoes() throws Exception {
        Breakpoint breakpoint = debugger.addBreakpoint("session-1", "wf-1", "item1", 0);
        // This second breakpoint is in another workflow, so it survives the removal of wf-1's
        // breakpoints.
        debugger.addBreakpoint("session-1", "wf-2", "item1", 0);
        assertEquals(Collections.singletonList(breakpoint), debugger.retrieveBreakpoints("session-1", "wf-1", "item1"));
        assertTrue(debugger.retrieveBreakpoints("session-2", "wf-1", "item1").isEmpty());
        debugger.disableBreakpoint("session-1", breakpoint.getId());
        // A disabled breakpoint stays retrievable, only inactive.
        assertFalse(debugger.retrieveBreakpoint("session-1", breakpoint.getId()).isActive());
        debugger.removeBreakpointsForWorkflow("wf-1");
        assertEquals(1, debugger.retrieveAllBreakpoints("session-1").size());
        debugger.removeAllBreakpoints("session-1");
        assertTrue(debugger.retrieveAllBreakpoints("session-1").isEmpty());
    }
}
