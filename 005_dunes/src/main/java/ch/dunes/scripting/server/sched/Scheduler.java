/*
 * Runs the schedule items of one policy on a periodic thread and turns their timing results into
 * script or workflow events. startWithPolicy loads every PolicyItemSchedule of the policy, fires
 * each one's OnInit event and then starts the periodic runner. Each tick calls execute, which asks
 * every item whether it is due. stop fires OnExit for the remaining items and halts the runner.
 * The item list is the shared state, and start, tick and stop all hold its lock, so event handlers
 * run under that lock and a tick never overlaps a start or a stop.
 */
package ch.dunes.scripting.server.sched;

import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.scripting.event.PolicyEventSchedule;
import ch.dunes.scripting.handler.util.EventExecutionHelper;
import ch.dunes.scripting.handler.util.PolicyEventConsumer;
import ch.dunes.vso.sdk.api.IUserToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scheduler extends PeriodicRunnable  {

    /**
     * Interval between ticks, as returned by getSleepTime; the constructor always overwrites this
     * default.
     */
    private long m_timer = 1000;
    private ArrayList<PolicyItemSchedule> m_items = new ArrayList<PolicyItemSchedule>();
    private SchedulerAdapter m_adapter;
    protected Logger log = LoggerFactory.getLogger(getClass());

    public Scheduler(SchedulerAdapter adapter, long timer) {
        m_timer = timer;
        m_adapter = adapter;
    }

    public void startWithPolicy(Policy pol) {
        log.debug("++Starting policy scheduler");
        synchronized (m_items) {
            m_items.clear();
            Collection<PolicyItem> itemes = pol.getPolicyItems();
            for (PolicyItem item : itemes) {
                if (item instanceof PolicyItemSchedule) {
                    log.debug("ADD scheduled item in policy : '" + pol.getName() + "' with tag : " + item.getTag());
                    // OnInit fires before the item joins the list, so its handler has run before
                    // any tick can see the item.
                    executeEvent((PolicyItemSchedule) item, "OnInit");
                    m_items.add((PolicyItemSchedule) item);
                }
            }
        }
        super.start();
    }

    /**
     * Blocked so the runner can only begin once a policy's items are loaded; startWithPolicy calls
     * the superclass start directly.
     */
    public void start() {
        throw new UnsupportedOperationException("use : startWithPolicy()");
    }

    public void stop() {
        synchronized (m_items) {
            for (PolicyItemSchedule item : m_items) {
                // Each item's OnExit is isolated, so one failing handler neither stops the others
                // from running nor keeps the list from being cleared.
                try {
                    log.debug("REMOVE scheduled item with tag : " + item.getTag());
                    executeEvent(item, "OnExit");
                } catch (Exception e) {
                    log.error("Error while stopping a scheduler: " + e.getClass() + " " + e.getMessage());
                    log.debug(e.getMessage(), e);
                }
            }
            m_items.clear();
        }
        super.stop();
    }

    protected void execute() {
        // Thread.interrupted also clears the thread's interrupt flag; an interrupted tick returns
        // without checking any item.
        if (Thread.interrupted()) {
            return;
        }
        synchronized (m_items) {
            Iterator<PolicyItemSchedule> iter = m_items.iterator();
            while (iter.hasNext()) {
                PolicyItemSchedule schedItem = iter.next();

                // A return of -1 means the item is finished, so it fires once more and is dropped;
                // 1 means it is due and stays scheduled; any other value leaves it untouched until
                // the next tick.
                int ret = schedItem.tryExecute();

                if (ret == -1) { // done
                    executeEvent(schedItem, "OnExecute");
                    iter.remove();
                }
                else if (ret == 1) { // execute and continue
                    executeEvent(schedItem, "OnExecute");
                }
            }
        }
    }

    private void executeEvent(PolicyItemSchedule schedItem, String name) {
        // Items with no handler for this event name are skipped without a log entry.
        PolicyEventDescriptor event = schedItem.getEventForName(name);
        if (event != null) {
            PolicyEventSchedule jsevent = new PolicyEventSchedule();
            jsevent.source = schedItem.getPolicyGeneric();
            jsevent.nextExecTime = schedItem.getNextExecutionTime();
            jsevent.lastExecTime = schedItem.getLastExecutionTime();

            IVSOFactoryClient factory = m_adapter.getSchedulerFactory();
            IUserToken token = factory.getToken();
            PolicyEventConsumer consumer = new PolicyEventConsumer(token, event);
            
            // verify that we can still run the thing (policy not deleted in between the call)
            Policy policy = consumer.getPolicy();
            // The policy is fetched again through the consumer because it may have been deleted
            // since the schedule was loaded; in that case the event is dropped with a warning.
            if(policy == null) {
              log.warn("Aborting execution of "+name+"("+jsevent+"): policy "+consumer.getPolicyId()+" is no longer existing.");
              return;
            }
            try {
                if (event.isUsingWorkflow()) {
                    EventExecutionHelper.executeAsWorkflow(jsevent, consumer);
                } else {
                    EventExecutionHelper.executeAsScript(jsevent, consumer);
                }

            } catch (InterruptedException e) {
                // An interrupted handler is logged only at debug level and is not reported as an
                // error.
                log.debug("Script interupted !");
            } catch (Exception e) {
                log.error("Error executing event: " + name + ", " + e.getMessage());
                log.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Narrows the timer value given to the constructor to int.
     */
    protected int getSleepTime() {
        return (int) m_timer;
    }
    protected String getName() {
        return m_adapter.getSchedulerName();
    }
}
