package ch.dunes.workflow.engine.mbean.runner;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemDecisionActivity;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowItemLink;
import ch.dunes.model.workflow.WorkflowItemSubElements;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowItemTask;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import com.vmware.o11n.security.VcoSecurityService;
import com.vmware.o11n.security.session.SessionKeyFactory;

/**
 * The runner of each item type. Items without a runner (the end item) are handled by the
 * workflow handler itself.
 */
public class ActivityRunnerRegistry {

    private static final Logger log = LoggerFactory.getLogger(ActivityRunnerRegistry.class);

    /**
     * This map is only touched inside synchronized methods. A lookup therefore never sees it half
     * filled during initialization or shutdown.
     */
    private final Map<Class<?>, AbstractWorkflowItemRunner<? extends WorkflowItem>> runners =
            new HashMap<Class<?>, AbstractWorkflowItemRunner<? extends WorkflowItem>>();

    public synchronized void initializeRunners(IVSOFactory factory, VcoSecurityService securityService,
            IWorkflowSignalScheduler signalScheduler, SessionKeyFactory sessionKeyFactory) {
        // The map is cleared first, so a second initialization replaces every runner instead of
        // mixing old and new ones.
        runners.clear();
        // Keys are exact item classes. Subclasses reach these runners through the superclass walk
        // in runnerFor.
        runners.put(WorkflowItemTask.class, new WorkflowItemTaskRunner(factory));
        runners.put(WorkflowItemCondition.class, new WorkflowItemConditionRunner(factory));
        runners.put(WorkflowItemSwitch.class, new WorkflowItemSwitchRunner(factory));
        runners.put(WorkflowItemDecisionActivity.class, new WorkflowItemDecisionActivityRunner(factory));
        runners.put(WorkflowItemForeach.class, new WorkflowItemForeachRunner(factory));
        runners.put(WorkflowItemLink.class, new WorkflowItemLinkRunner(factory));
        runners.put(WorkflowItemInput.class, new WorkflowItemInputRunner(factory, signalScheduler));
        runners.put(WorkflowItemWaitingEvent.class, new WorkflowItemWaitingEventRunner(factory, signalScheduler));
        runners.put(WorkflowItemWaitingTimer.class, new WorkflowItemWaitingTimerRunner(factory, signalScheduler));
        runners.put(WorkflowItemSubElements.class, new WorkflowItemSubElementsRunner(factory, securityService, sessionKeyFactory));
    }

    /**
     * The runner of the item class (or of its nearest super class that has one); null when none.
     */
    public synchronized AbstractWorkflowItemRunner<? extends WorkflowItem> runnerFor(Class<? extends WorkflowItem> itemClass) {
        // The walk goes up from the item class. A subclass of WorkflowItemTask without its own
        // entry gets the task runner. Reaching past Object without a match returns null, which is
        // the case of the end item.
        Class<?> current = itemClass;
        while (current != null) {
            AbstractWorkflowItemRunner<? extends WorkflowItem> runner = runners.get(current);
            if (runner != null) {
                return runner;
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Terminates every runner.
     */
    public synchronized void shutdown() {
        // Each runner is caught on its own, so one that fails to terminate does not keep the
        // others running.
        for (AbstractWorkflowItemRunner<? extends WorkflowItem> runner : runners.values()) {
            try {
                runner.terminate();
            } catch (Exception e) {
                log.warn("Unable to terminate runner " + runner.getClass().getSimpleName(), e);
            }
        }
        // After this, runnerFor returns null for every class until initializeRunners runs again.
        runners.clear();
    }
}
