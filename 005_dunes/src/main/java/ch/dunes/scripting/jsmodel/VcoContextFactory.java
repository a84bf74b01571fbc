package ch.dunes.scripting.jsmodel;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

import ch.dunes.scripting.common.ScriptInterruptedException;

/**
 * The script context factory of the server: a script stops with a
 * {@link ScriptInterruptedException} soon after its thread is interrupted (canceled run).
 */
public class VcoContextFactory extends ContextFactory {

    /** Instructions run between two checks of the interrupt flag. */
    public static final int INSTRUCTION_CHECK_THRESHOLD = 10000;

    @Override
    protected Context makeContext() {
        Context context = super.makeContext();
        // the instruction observer only works in interpreted mode
        context.setOptimizationLevel(-1);
        // Rhino calls observeInstructionCount about every 10000 instructions, so a canceled script
        // stops within about that many steps.
        context.setInstructionObserverThreshold(INSTRUCTION_CHECK_THRESHOLD);
        return context;
    }

    @Override
    protected void observeInstructionCount(Context cx, int instructionCount) {
        // The flag is read but not cleared. The exception unwinds the whole script.
        if (Thread.currentThread().isInterrupted()) {
            throw new ScriptInterruptedException("Script interrupted");
        }
    }
}
