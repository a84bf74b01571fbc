package ch.dunes.workflow.signal.mbean;

import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.workflow.signal.mbean.store.ITimersStore;
import ch.dunes.workflow.signal.mbean.store.TimersStoreXml;
import ch.dunes.workflow.signal.timer.SchedulableTimer;
import ch.dunes.workflow.signal.userinteraction.IUserInteractionService;
import ch.dunes.workflow.signal.userinteraction.UserInteraction;

import com.vmware.o11n.messaging.workflow.jms.WorkflowResumeMessage;
import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Keeps the timers (stored in the timers file, so they survive a restart), the plug-in watchers and
 * the user interactions of the waiting runs, and hands a run back to the workflow engine when its
 * signal arrives. Watcher events come as messages of the policy event bus (see
 * {@link #onMessage(Message)}).
 */
public class WorkflowSignalScheduler implements IWorkflowSignalScheduler, MessageListener,
        ApplicationListener<ContextRefreshedEvent>, DisposableBean {

    /** Wake-up message type: the run goes on (PolicyMessageHelper's wake-up signal). */
    private static final int WAKEUP = 122;

    /** Wake-up message type of a signal in the past: the run fails ("Timeout on signal"). */
    private static final int WAKEUP_IN_THE_PAST = 123;

    /** Message type of a plug-in watcher event (EventMessageHelper.createWatcherConditionReachedMessage). */
    private static final int WATCHER_CONDITION_REACHED = 221;

    private final Logger log = LoggerFactory.getLogger(getClass().getName());

    private final ITimersStore timersStore = new TimersStoreXml(this);
    private final Map<String, PluginWatcher> watchers = new ConcurrentHashMap<String, PluginWatcher>();
    /**
     * This is a daemon thread, so it never keeps the JVM alive. One thread runs every timer in
     * turn, so a slow resume delays all the others.
     */
    private final Timer timer = new Timer("WorkflowSignalScheduler", true);
    /**
     * Guarded by the lock on this. A ContextRefreshedEvent can arrive more than once.
     */
    private boolean started;

    private IWorkflowEngine workflowEngine;
    private IScriptingSDK scriptingSDK;
    private IUserInteractionService userInteractionService;

    /**
     * Once the server context is up (the first refresh; child contexts refresh later), schedules the
     * timers kept in the store; a timer whose time has passed fires at once.
     */
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Only the first refresh restores timers. A later refresh would schedule the same tasks
        // again, and Timer.schedule throws IllegalStateException for a task that is already
        // scheduled.
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        // The store is restored before the loop, so the loop schedules exactly what the store
        // holds after reading the timers file.
        timersStore.restoreTimers();
        for (SchedulableTimer schedulableTimer : timersStore.getAllArchivedTimers()) {
            timer.schedule(schedulableTimer, new Date(schedulableTimer.getNextRun()));
        }
        // A failing user interaction service is only logged, so the restored timers still run.
        try {
            userInteractionService.start();
        } catch (Exception ex) {
            log.error("Unable to start the user interaction service", ex);
        }
        log.info("Workflow signal scheduler is started ({} stored timer(s))", timersStore.getAllArchivedTimers().size());
    }

    /** Stops the timer thread; the stored timers stay in the store for the next start. */
    @Override
    public void destroy() {
        // Once cancelled, the Timer runs no further task and accepts no new one. The stored timers
        // stay in the store and are scheduled again at the next start.
        timer.cancel();
        userInteractionService.stop();
    }

    @Override
    public void addTimer(String workflowTokenId, long time) {
        SchedulableTimer schedulableTimer = new SchedulableTimer(workflowTokenId, time, this);
        // The timer is stored before it is scheduled, so it is kept across a restart. The time is
        // in milliseconds since the epoch: now plus 60000 fires one minute later.
        timersStore.addTimerToArchive(schedulableTimer);
        timer.schedule(schedulableTimer, new Date(time));
    }

    @Override
    public void timerExpired(String workflowTokenId) {
        resume(workflowTokenId, WAKEUP, WorkflowResumeMessage.SIGNAL_TIMER);
    }

    @Override
    public void addWatcher(PluginWatcher watcher) {
        // Keyed by watcher id. onMessage and removeWatcher look the watcher up with the same key.
        watchers.put(watcher.getId(), watcher);
        scriptingSDK.addWatcher(watcher);
    }

    /**
     * A watcher event of the policy event bus: resumes the run whose watcher it names, when this
     * node holds that watcher.
     */
    @Override
    public void onMessage(Message message) {
        try {
            String watcherId = message.getStringProperty("sdkWatcherId");
            // Events for watchers this node does not hold are ignored. The watcher id is passed on
            // as the token id of the run to resume.
            if (message.getIntProperty("type") == WATCHER_CONDITION_REACHED && watcherId != null
                    && watchers.containsKey(watcherId)) {
                resume(watcherId, WAKEUP, WorkflowResumeMessage.SIGNAL_WATCHER);
            }
        } catch (JMSException ex) {
            log.warn("Unable to read a watcher event", ex);
        }
    }

    @Override
    public void addUserInteraction(String tenantId, String principal, UserInteraction userInteraction) {
        userInteractionService.addUserInteraction(tenantId, principal, userInteraction);
    }

    @Override
    public void resumeUserInteraction(String tenantId, String principal, UserInteraction userInteraction) {
        userInteractionService.resumeUserInteraction(tenantId, principal, userInteraction);
    }

    @Override
    public void userInteractionAnswered(String workflowTokenId) {
        resume(workflowTokenId, WAKEUP, WorkflowResumeMessage.SIGNAL_USER_INTERACTION);
    }

    @Override
    public void userInteractionHasTimeout(String workflowTokenId) {
        // A timeout still resumes the run, but with the in-the-past type, so the run fails instead
        // of going on.
        resume(workflowTokenId, WAKEUP_IN_THE_PAST, WorkflowResumeMessage.SIGNAL_USER_INTERACTION);
    }

    @Override
    public void removeTimer(String workflowTokenId) {
        // Every stored timer of the run is cancelled before the run is dropped from the store. A
        // cancelled TimerTask that has not yet run never runs.
        for (SchedulableTimer schedulableTimer : timersStore.getAllArchivedTimers()) {
            if (schedulableTimer.getWfTokenId().equals(workflowTokenId)) {
                schedulableTimer.cancel();
            }
        }
        timersStore.removeTimerFromArchive(workflowTokenId);
    }

    @Override
    public void removeWatcher(String workflowTokenId) {
        PluginWatcher watcher = watchers.remove(workflowTokenId);
        if (watcher != null) {
            scriptingSDK.removeWatcher(watcher);
        }
    }

    @Override
    public void removeUserInteraction(String workflowTokenId) {
        userInteractionService.removeUserInteraction(workflowTokenId);
    }

    @Override
    public void removeAnySignal(String workflowTokenId) {
        // The three removals do not depend on each other, so their order does not matter.
        removeTimer(workflowTokenId);
        removeWatcher(workflowTokenId);
        removeUserInteraction(workflowTokenId);
    }

    /**
     * Hands the run to the engine, which resumes it on its own threads. Errors are logged so the
     * timer thread keeps running.
     */
    private void resume(String workflowTokenId, int messageType, int signalType) {
        log.debug("Signal {} for workflow token {}", signalType, workflowTokenId);
        // This is called from the timer thread. An exception escaping a TimerTask would end that
        // thread and cancel every other pending timer, so the exception is caught and logged here.
        try {
            workflowEngine.resumeWaitingWorkflow(new WorkflowResumeMessage(workflowTokenId, messageType, signalType));
        } catch (RuntimeException ex) {
            log.warn("Unable to resume workflow token " + workflowTokenId, ex);
        }
    }

    public void setWorkflowEngine(IWorkflowEngine workflowEngine) {
        this.workflowEngine = workflowEngine;
    }

    public void setScriptingSDK(IScriptingSDK scriptingSDK) {
        this.scriptingSDK = scriptingSDK;
    }

    public void setUserInteractionService(IUserInteractionService userInteractionService) {
        this.userInteractionService = userInteractionService;
    }
}
