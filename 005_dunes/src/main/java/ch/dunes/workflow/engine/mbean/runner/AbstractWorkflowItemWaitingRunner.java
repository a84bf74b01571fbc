package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

/**
 * Runs the items that make the run wait for a signal (timer, trigger, user interaction) through
 * the signal scheduler.
 */
public abstract class AbstractWorkflowItemWaitingRunner<T extends WorkflowItem> extends AbstractWorkflowItemRunner<T> {

    /**
     * ActivityRunnerRegistry passes one scheduler to every waiting runner, so all of them register
     * their signals in the same place.
     */
    protected final IWorkflowSignalScheduler workflowSignalScheduler;

    protected AbstractWorkflowItemWaitingRunner(IVSOFactory workflowFactory, IWorkflowSignalScheduler workflowSignalScheduler) {
        super(workflowFactory);
        this.workflowSignalScheduler = workflowSignalScheduler;
    }
}
