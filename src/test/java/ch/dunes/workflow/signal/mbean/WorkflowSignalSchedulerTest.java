package ch.dunes.workflow.signal.mbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.util.FileSystemUtils;

import ch.dunes.messaging.EventMessageHelper;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.workflow.signal.userinteraction.UserInteraction;
import ch.dunes.workflow.signal.userinteraction.UserInteractionEngine;

import com.vmware.o11n.integration.initialization.INodeServiceDelegate;
import com.vmware.o11n.integration.initialization.NodeService;
import com.vmware.o11n.messaging.workflow.jms.WorkflowResumeMessage;
import com.vmware.o11n.messaging.workflow.jms.WorkflowSignalMessage;
import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.workflow.runtime.IWorkflowEngine;

/** The signal scheduler hands waiting runs back to the engine: timers, user interactions, watchers. */
public class WorkflowSignalSchedulerTest {

    /** TimersStoreXml's file is ../server/vmo/data/timers.xml, from the working folder. */
    private static final File STORE_ROOT = new File("../server");
    private static final File STORE = new File(STORE_ROOT, "vmo/data/timers.xml");

    /**
     * This is read before each test, so stop deletes ../server only when the test itself made it.
     */
    private final boolean storeRootExisted = STORE_ROOT.exists();
    /**
     * A blocking queue lets the tests wait with a timeout for resumes that come from the
     * scheduler's own threads.
     */
    private final BlockingQueue<WorkflowResumeMessage> resumed = new LinkedBlockingQueue<WorkflowResumeMessage>();
    private final List<Object> watchersAdded = new ArrayList<Object>();
    /**
     * Every scheduler started is destroyed after the test, even one the test destroyed already, so
     * destroy must allow a second call.
     */
    private final List<WorkflowSignalScheduler> started = new ArrayList<WorkflowSignalScheduler>();
    /**
     * There is one interaction engine per test. Each start rewires it to the newest scheduler.
     */
    private final UserInteractionEngine interactions = new UserInteractionEngine();

    /** A scheduler joined as server-engine.xml joins it, started as at the context refresh. */
    private WorkflowSignalScheduler start() {
        WorkflowSignalScheduler scheduler = new WorkflowSignalScheduler();
        // Every engine call answers null, so a method with a primitive return would fail on
        // unboxing.
        scheduler.setWorkflowEngine(proxy(IWorkflowEngine.class, (p, m, a) -> {
            if (m.getName().equals("resumeWaitingWorkflow")) {
                resumed.add((WorkflowResumeMessage) a[0]);
            }
            return null;
        }));
        // Every SDK call records its first argument, so only calls with arguments may reach it.
        scheduler.setScriptingSDK(proxy(IScriptingSDK.class, (p, m, a) -> watchersAdded.add(a[0])));
        NodeService nodeService = new NodeService();
        nodeService.setNodeServiceDelegate(proxy(INodeServiceDelegate.class, (p, m, a) -> true));
        interactions.setNodeService(nodeService);
        interactions.setSignalScheduler(scheduler);
        scheduler.setUserInteractionService(interactions);
        // The refresh event is what starts the scheduler. Without it, stored timers are not loaded
        // and nothing fires.
        scheduler.onApplicationEvent(new ContextRefreshedEvent(new StaticApplicationContext()));
        started.add(scheduler);
        return scheduler;
    }

    @After
    public void stop() {
        for (WorkflowSignalScheduler scheduler : started) {
            scheduler.destroy();
        }
        if (!storeRootExisted) {
            FileSystemUtils.deleteRecursively(STORE_ROOT);
        }
    }

    @Test
    public void storedTimerFiresAfterARestartAndResumesTheRun() throws Exception {
        WorkflowSignalScheduler before = start();
        before.addTimer("token-1", System.currentTimeMillis() + 1000);
        // The scheduler is destroyed before the timer is due. Only the stored file carries the
        // timer over to the next scheduler.
        before.destroy();

        WorkflowSignalScheduler after = start();
        assertResumed("token-1", 122, WorkflowResumeMessage.SIGNAL_TIMER);
        after.removeTimer("token-1");
        // ISO-8859-1 maps every byte to a char, so any file content decodes.
        assertFalse(new String(Files.readAllBytes(STORE.toPath()), "ISO-8859-1").contains("token-1"));
    }

    @Test
    public void removedTimerDoesNotFire() throws Exception {
        WorkflowSignalScheduler scheduler = start();
        scheduler.addTimer("token-2", System.currentTimeMillis() + 300);
        scheduler.removeTimer("token-2");
        // Waiting 1 s, past the 300 ms due time, shows the removed timer does not fire.
        assertNull(resumed.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void answeredInteractionResumesAndTimedOutOneFailsTheRun() throws Exception {
        WorkflowSignalScheduler scheduler = start();
        scheduler.addUserInteraction("tenant", "admin", new UserInteraction("wf", "token-3", "input-3", null, null));
        interactions.onMessage(WorkflowSignalMessage.inputAnsweredMessage("token-3", "input-3"));
        assertResumed("token-3", 122, WorkflowResumeMessage.SIGNAL_USER_INTERACTION);

        scheduler.addUserInteraction("tenant", "admin",
                new UserInteraction("wf", "token-4", "input-4", new Date(System.currentTimeMillis() - 1000), null));
        interactions.checkUserInteractions();
        assertResumed("token-4", 123, WorkflowResumeMessage.SIGNAL_USER_INTERACTION);
    }

    @Test
    public void watcherEventResumesOnlyTheRunWatching() throws Exception {
        WorkflowSignalScheduler scheduler = start();
        PluginWatcher watcher = new PluginWatcher();
        watcher.setId("token-5");
        scheduler.addWatcher(watcher);
        assertSame(watcher, watchersAdded.get(0));

        // This is sent first, so a resume it caused would be queued ahead of token-5's and fail
        // the check below.
        scheduler.onMessage(watcherEvent("token-other"));
        scheduler.onMessage(watcherEvent("token-5"));
        assertResumed("token-5", 122, WorkflowResumeMessage.SIGNAL_WATCHER);
        assertNull(resumed.poll());
    }

    private void assertResumed(String tokenId, int type, int signalType) throws InterruptedException {
        // With no resume within 5 s, poll answers null and the check fails at getWfTokenId.
        WorkflowResumeMessage message = resumed.poll(5, TimeUnit.SECONDS);
        assertEquals(tokenId, message.getWfTokenId());
        assertEquals(type, message.getMessageType());
        assertEquals(signalType, message.getSignalType());
    }

    /** The plug-in's watcher event as the program builds it, in a message that keeps its properties. */
    private static Message watcherEvent(String watcherId) throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        // Two-argument setters store in the map and getters read it by name. Any other call
        // answers null, and a getter without arguments would fail on a[0].
        TextMessage message = proxy(TextMessage.class, (p, m, a) -> m.getName().startsWith("set") && a.length == 2
                ? properties.put((String) a[0], a[1]) : m.getName().startsWith("get") ? properties.get(a[0]) : null);
        // Every Session call answers the same message, whatever it creates.
        Session session = proxy(Session.class, (p, m, a) -> message);
        return EventMessageHelper.createWatcherConditionReachedMessage(session, "plugin", watcherId, new Properties());
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
