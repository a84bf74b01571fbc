/*
 * Runs one stored policy on behalf of its owner user. start() fetches the policy by id through a
 * newly connected server factory client and copies its attributes. It then queues the policy's
 * OnInit script and attaches consumers for each object item's events to shared item handlers
 * obtained from the policy center, then hands the loaded policy to the scheduler. stop() works in
 * reverse: it stops the scheduler and script runner, detaches each item's consumers and runs its
 * OnExit, runs the policy OnExit to completion, and disconnects the factory client. The policy,
 * its attribute copy and the factory client are shared state set by start and cleared by stop.
 */
package ch.dunes.scripting.handler.mbean;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.log.IgnoredException;
import ch.dunes.mbean.util.DunesMBeanException;
import ch.dunes.model.Attribute;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.sdk.FinderEvent;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.handler.util.EventExecutionHelper;
import ch.dunes.scripting.handler.util.PolicyEventConsumer;
import ch.dunes.scripting.server.sched.Scheduler;
import ch.dunes.scripting.server.sched.SchedulerAdapter;
import ch.dunes.scripting.server.script.LogHelper;
import ch.dunes.scripting.server.script.ScriptRunner;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.logging.ILoggingService;
import com.vmware.o11n.service.sdk.IScriptingSDK;
import com.vmware.o11n.service.spring.bootstrap.Bootstrap;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyHandler implements SchedulerAdapter
{

    private static final Logger log        = LoggerFactory.getLogger(PolicyHandler.class);

    /**
     * Working copy of the policy's attributes, refilled on every fetch. setAttribute appends
     * unknown keys to this list only.
     */
    private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

    private String       policyId;
    private IUserToken   ownerUser;
    private ScriptRunner scriptRunner      = new ScriptRunner();
    /**
     * The scheduler calls back into this handler through the SchedulerAdapter methods near the end
     * of the class, which read the loaded policy.
     */
    private Scheduler    scheduler         = new Scheduler(this, 1000);
    private Policy       policy;
    /**
     * Connected as ownerUser in fetchPolicyObject and disconnected and cleared in
     * exitPolicyObject. It is transient, so Java serialization skips it.
     */
    private transient VSOServerFactoryClient sharedFactory;

    /**
     * Looked up in startService. isEventManagedByItem depends on it, so items can only be
     * initialized after that lookup.
     */
    private IScriptingSDK                    scriptingSDK;
    private IPolicyCenter               policyCenter;
    private ILoggingService             loggingService;

    private String                      handlerName;

    /**
     * Leaves the id, user and collaborators null. policyId and ownerUser can be filled later
     * through their setters.
     */
    public PolicyHandler()
    {

    }

    /**
     * Only stores the collaborators. No connection, lookup or fetch happens until start().
     */
    public PolicyHandler(String id, IUserToken ownerUser, String handlerName,
            IPolicyCenter policyCenter, ILoggingService loggingService)
        throws DunesMBeanException
    {
        this.policyId = id;
        this.ownerUser = ownerUser;
        this.handlerName = handlerName;
        this.policyCenter = policyCenter;
        this.loggingService = loggingService;
    }

    /**
     * Only logs the error; the caller decides whether to rethrow.
     */
    private void reportError(Exception ex)
    {
        log.error("** REPORT ERROR **", ex);
    }

    /**
     * Unlike stop(), any failure from startService propagates to the caller.
     */
    public void start() throws Exception
    {
        log.debug("** start()");
        startService();
    }

    /**
     * Exceptions from stopService are logged with the handler name and not rethrown, so callers
     * cannot see a failed stop.
     */
    public void stop()
    {
        log.debug("** stopping a policy handler **");
        try {
            stopService();
        } catch (Exception e) {
            log.error("Unable to stop policy handler :" + this.handlerName, e);
        }
    }

    /**
     * The order matters. The SDK lookup comes first because item setup inside initPolicyObject
     * queries it. The script runner must be running before OnInit scripts are queued or awaited.
     * The scheduler receives the policy only after it has been loaded.
     */
    protected void startService() throws Exception
    {
        log.debug("++startService()");
        scriptingSDK = Bootstrap.getBean(IScriptingSDK.class);
        scriptRunner.start();
        this.initPolicyObject();
        this.scheduler.startWithPolicy(policy);
    }

    /**
     * The scheduler and the script runner are each stopped in their own try, so a failure in one
     * does not skip the other or the item and policy teardown.
     */
    protected void stopService() throws Exception
    {
        log.debug("** handler name " + handlerName + " policyId: " + policyId + " **");

        try {
        	scheduler.stop();
        } catch (Exception e) {
            log.error("Error while stoping policy: " + this.policyId + "'s scheduler. " + e.getMessage());
            log.debug(e.getMessage(), e);
        }

        try {
        	scriptRunner.stop();
        } catch (Exception e) {
            log.error("Error while stoping policy: " + this.policyId + "'s script runner. " + e.getMessage());
            log.debug(e.getMessage(), e);
        }

        this.exitPolicyObject();
    }

    /**
     * Every attribute whose name equals the key is updated, because the loop does not stop at the
     * first match. Only when none matches is a new attribute of type "string" appended. A
     * conversion failure is logged and otherwise ignored.
     */
    public void setAttribute(String key, Object value)
    {
        boolean createIt = true;
        try {
            for (Attribute att : attributes) {
                if (att.getName().equals(key)) {
                    att.setValue(value);
                    createIt = false;
                }
            }

            if (createIt) {
                log.debug("-- Added custom attribute : " + key + " == " + value);
                Attribute att = new Attribute(key, "string");
                att.setValue(value);
                this.attributes.add(att);
            }
        } catch (ConvertorException e) {
            log.error("Unable to set policy attribute", e);
        }
    }

    /**
     * Returns the value of the first matching attribute that converts successfully, using the
     * policy's factory, or a null factory when no policy is loaded. It returns null when no
     * attribute has the key.
     */
    public Object getAttribute(String key)
    {
        for (Attribute att : attributes) {
            if (att.getName().equals(key)) {
                IObjectFactory factory = null;
                if (this.policy != null) {
                    factory = this.policy.getFactory();
                }
                try {
                    return att.getValue(factory);
                } catch (ConvertorException e) {
                    log.error("Unable to get policy attribute", e);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when no policy is loaded or when building the URI fails on encoding.
     */
    public URI getPolicyUri()
    {
        URI result = null;
        if (this.policy != null) {
            try {
                result = URIGenerator.toUri(this.policy);
            } catch (UnsupportedEncodingException e) {
                IgnoredException.ignore(e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Each call creates and connects a new factory client as the owner and keeps it in
     * sharedFactory, which exitPolicyObject later disconnects. A missing policy and each checked
     * failure are turned into a DunesMBeanException that carries only the message text.
     */
    protected void fetchPolicyObject() throws DunesMBeanException
    {
        log.debug("fetchPolicyObject() : id=" + this.policyId);

        try {

            sharedFactory = new VSOServerFactoryClient();
            sharedFactory.connect(ownerUser);

            policy = sharedFactory.getPolicyForId(policyId);

            if (policy == null) {
                throw new DunesMBeanException("Unable to find policy with ID : " + policyId);
            }

            policy.invalidate();

            this.attributes.clear();
            // Replaces the working attribute list with the freshly fetched policy's attributes.
            attributes.addAll(policy.getAttributes());

        } catch (RemoteException e) {
            IgnoredException.ignore(e);
            throw new DunesMBeanException("Connection exception when fetching policy, reason:" + e.getMessage());
        } catch (DunesServerException e) {
            IgnoredException.ignore(e);
            throw new DunesMBeanException("Server exception when fetching policy, reason:" + e.getMessage());
        } catch (LoginException e) {
            IgnoredException.ignore(e);
            throw new DunesMBeanException("Login exception when fetching policy, reason:" + e.getMessage());
        }
        if (policy == null) {
            LogHelper.doLog(policyId, "Unable to start Policy, username/password may be wrong !", 2);
            throw new DunesMBeanException("Policy not found");
        }
    }

    /**
     * A fetch failure is logged through reportError and rethrown, so start() fails before any
     * script or consumer is set up.
     */
    protected void initPolicyObject() throws DunesMBeanException
    {
        try {
            fetchPolicyObject();
        } catch (DunesMBeanException e) {
            reportError(e);
            throw e;
        }

        this.attributes.clear();
        this.attributes.addAll(policy.getAttributes());
        // The policy-level OnInit is queued, not awaited (it is called with waiting=false),
        // so item setup can begin before it finishes.
        this.executePolicyEvent("OnInit", false);

        Collection<PolicyItem> items = policy.getPolicyItems();
        for (PolicyItem pi : items) {
            // Only PolicyItemObject items are set up. exitPolicyObject applies the same filter, so
            // setup and teardown cover the same items.
            if (! (pi instanceof PolicyItemObject)) {
                continue;
            }
            this.initPolicyItemObject((PolicyItemObject) pi);
        }
    }

    /**
     * Retains the item handler shared by every policy watching this URI and runs the item's OnInit
     * to completion. It then registers a consumer for each remaining event that the scripting SDK
     * lists for the object's type.
     */
    private void initPolicyItemObject(PolicyItemObject pio)
    {
        URI uri = pio.getUri();
        pio.getObject();

        PolicyItemHandler policyItem = policyCenter.retainOrCreatePolicyItem(uri);

        this.executePolicyItemEvent("OnInit", pio);
        Collection<PolicyEventDescriptor> evs = pio.getEvents();
        for (PolicyEventDescriptor ped : evs) {
            // OnInit and OnExit are run directly during setup and teardown, so they are never
            // registered as consumers.
            if (ped.getName().equals("OnInit") || ped.getName().equals("OnExit")) {
                continue;
            }

            if (isEventManagedByItem(uri, ped.getName())) {
                PolicyEventConsumer ec = new PolicyEventConsumer(this.ownerUser, ped);
                try {
                    policyItem.addEventConsumer(ec);
                } catch (Exception e) {
                    log.error("Unable to 'addEventConsumer' to Item !", e);
                }
            } else {
                // An event the SDK does not list for the type, or whose lookup failed, only
                // produces this warning and gets no consumer.
                log.warn("Event management of type : " + ped.getName() + " not yet implemented !");
            }

        }
    }

    /**
     * Items are torn down first, then the policy OnExit runs to completion, then the policy is
     * dropped. The finally block still disconnects and clears the factory client if an item or
     * OnExit throws.
     */
    protected void exitPolicyObject()
    {
        try {

            Collection<PolicyItem> items = policy.getPolicyItems();
            for (PolicyItem pi : items) {
                if (! (pi instanceof PolicyItemObject)) {
                    continue;
                }
                this.exitPolicyItemObject((PolicyItemObject) pi);
            }

            this.executePolicyEvent("OnExit", true);

            // Once cleared, getSchedulerFactory returns null, getSchedulerName returns
            // "UnknownPolicy" and getPolicyUri returns null.
            this.policy = null;
        } finally {
        	try {
    			sharedFactory.disconnect();
    		} catch (Exception e) {
    			log.error("Error shutdown policy handler", e);
    		}
            sharedFactory = null;
        }
    }

    /**
     * Mirrors initPolicyItemObject. Consumers are removed by this policy's id and the item's tag
     * for each non-lifecycle event, then the item's OnExit runs to completion, then the shared
     * handler is released.
     */
    private void exitPolicyItemObject(PolicyItemObject pio)
    {
        URI uri = pio.getUri();

        PolicyItemHandler policyItem = policyCenter.findPolicyItem(uri);

        Collection<PolicyEventDescriptor> evs = pio.getEvents();
        for (Iterator ep = evs.iterator(); ep.hasNext();) {
            PolicyEventDescriptor e = (PolicyEventDescriptor) ep.next();
            if (e.getName().equals("OnInit") || e.getName().equals("OnExit")) {
                continue;
            }

            // Each removal has its own try, so one failure does not stop the remaining events from
            // being removed.
            try {
                policyItem.removeEventConsumer(this.policyId, pio.getTag(), e.getName());
            } catch (Exception ex) {
                log.error("Unable to 'addEventConsumer' to Imte !", ex);
            }
        }

        this.executePolicyItemEvent("OnExit", pio);

        try {
            policyCenter.releaseOrDestroyPolicyItem(uri);
        } catch (Exception e) {
            log.error("Unable to release/destory policy item reason : " + e, e);
        }
    }

    /**
     * The item's object becomes the event source. The event always runs to completion, and nothing
     * runs when the item defines no event by that name.
     */
    private void executePolicyItemEvent(String name, PolicyItemObject pio)
    {
        log.debug("++ Execute Policy Item event : " + name);
        PolicyEvent jsevent = new PolicyEvent();
        jsevent.source = pio.getObject();

        PolicyEventDescriptor ped = pio.getEventForName(name);

        if (ped != null) {
            this.executeEvent(ped, jsevent, true);
        }
    }

    /**
     * When waiting is true the event runs to completion; otherwise it is queued without waiting.
     */
    private void executePolicyEvent(String name, boolean waiting)
    {
        log.debug("++ Execute Policy event : " + name);
        PolicyEvent jsevent = new PolicyEvent();
        jsevent.source = this.policy;

        // Needs a loaded policy. If the policy defines no event by this name, no script runs.
        PolicyEventDescriptor ped = this.policy.getEventForName(name);

        if (ped != null) {
            this.executeEvent(ped, jsevent, waiting);
        }
    }

    /**
     * The consumer built for the owner decides the path. Workflow events go to
     * EventExecutionHelper, and the wait flag has no effect there. Other events run through the
     * script runner with the policy's factory, awaited or queued according to wait.
     */
    public void executeEvent(PolicyEventDescriptor ped, PolicyEvent mainEvent, boolean wait)
    {
        PolicyEventConsumer consumer = new PolicyEventConsumer(this.getUserToken(), ped);
        try {
            if (consumer.useWorklow()) {
                EventExecutionHelper.executeAsWorkflow(mainEvent, consumer);
            } else {
                IVSOFactoryClient factory = (IVSOFactoryClient) this.policy.getFactory();
                if (wait) {
                    scriptRunner.executeAndWait(factory, loggingService, ped, null, mainEvent);
                } else {
                    scriptRunner.executeLater(factory, loggingService, ped, null, mainEvent);
                }
            }
        } catch (InterruptedException e) {
            log.debug("Script interupted !", e);
            return;
        }
    }

    /*
     * Scheduler functions
     */
    public IVSOFactoryClient getSchedulerFactory()
    {
        // Null before the policy is fetched and after exitPolicyObject clears it.
        if (this.policy != null) {
            return (IVSOFactoryClient) this.policy.getFactory();
        }
        return null;
    }

    public String getSchedulerName()
    {
        if (this.policy == null) {
            return "UnknownPolicy";
        }
        // For example, a policy whose id is "abc" gives the name "Policy:abc".
        return "Policy:" + this.policy.getId();
    }

    public String getPolicyId()
    {
        return policyId;
    }

    public void setPolicyId(String id)
    {
        this.policyId = id;
    }

    public IUserToken getUserToken()
    {
        return ownerUser;
    }

    public void setUserToken(IUserToken token)
    {
        this.ownerUser = token;
    }

   /**
    * Asks the scripting SDK for the events of the URI's object type and returns true only if one
    * of them has exactly this name. A null or empty array returns false, and so does any
    * exception, which is logged.
    */
   private boolean isEventManagedByItem(URI uri, String name)
    {
        String type = uri.getDunesObjectName();
        try {


            FinderEvent[] events = scriptingSDK.getEventsForType(type);
            if (events != null && events.length > 0) {
                for (FinderEvent e : events) {
                    if (e.getEventName().equals(name)) {
                        return true;
                    };
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            log.error("Unable to get available event (trigger/gauges) for type : " + type);
            log.debug("reason : ", e);
            return false;
        }
    }
}
