package ch.dunes.scripting.handler.util;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.connection.SharedFactoryFinderHelper;
import ch.dunes.model.connection.SharedVSOFactoryClient;
import ch.dunes.model.dunes.IPolicyEventHolder;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyEventDescriptor;
import ch.dunes.model.dunes.PolicyGaugeEventDescriptor;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.scripting.server.script.LogHelper;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.URI;
import ch.dunes.util.security.AccessPointType;
import ch.dunes.vso.sdk.api.IUserToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is an object which represents an listener on a policy.
 * This object is helpfull to avoid to fetch the policy everytimes and to
 * add some marker to the policy.
 * 
 * Nevertheless, the size of the object should not be too big as the policy
 * itself because thousand of this event will be stored in memory
 */
public class PolicyEventConsumer implements Serializable {

    /**
     * Only non-transient fields are serialized; after deserialization the factory and owner object
     * are looked up again on demand and the timing fields start at 0.
     */
    private static final long serialVersionUID  = 2L;

    private IUserToken          ownerUser;
    private String              policyId;
    private String              tag;
    private String              description;
    private String              script;
    private URI                 ownerUri;

    private String              eventName;
    private int                 priority;

    private boolean             gaugeEvent = false;
    private Double              minValue;
    private Double              maxValue;

    //If non null, the policy entry will execute a workflow every time
    private String              workflowId;
    /**
     * This is set only when a workflow id is present, otherwise it stays null.
     */
    private Collection          workflowBindings;
    
    //Transient data
    private transient SharedVSOFactoryClient factory;
    private transient Object                 ownerObject;
    /**
     * A value of -1 means the entry has not been started since it was built in this process.
     */
    private transient long                   lastTrigged       = -1;
    private transient long                   lastExecutionTime = -1;

    protected final static Logger log = LoggerFactory.getLogger(PolicyEventConsumer.class);

    /**
     * Build a new entry
     * 
     * @param user
     * @param ped
     */
    public PolicyEventConsumer(IUserToken user,PolicyEventDescriptor ped) {
        this.ownerUser = user;
        IPolicyEventHolder holder = ped.getPolicyEventHolder();
        workflowId = ped.getWorkflowId();
        eventName = ped.getName();
        script = ped.getScript();
        // Only gauge descriptors carry min and max bounds; for other events they stay null.
        if (ped instanceof PolicyGaugeEventDescriptor) {
            PolicyGaugeEventDescriptor gped = (PolicyGaugeEventDescriptor) ped;
            minValue = gped.getMinValue();
            maxValue = gped.getMaxValue();
            gaugeEvent = true;
        } else {
            gaugeEvent = false;
        }
        if (workflowId!=null && workflowId.length()>0) {
            workflowBindings = ped.getBindings();
        }
        
        if (holder instanceof PolicyItemObject) {
            PolicyItemObject pi = (PolicyItemObject) holder;
            policyId = pi.getPolicyGeneric().getId();
            tag = pi.getTag();
            description = pi.getDescription();
            ownerUri = pi.getUri();
            // The priority is read through a cast to Policy, so the generic policy of an item must
            // be a Policy or a ClassCastException is thrown.
            priority = ((Policy)pi.getPolicyGeneric()).getPriority();
        } else if (holder instanceof Policy) {
            Policy root = ((Policy)holder);
            policyId = root.getId();
            // A policy holder uses the fixed tag "root", which match() compares against.
            tag = "root";
            description = root.getDescription();
            try {
                ownerUri = URIGenerator.toUri(root);
            } catch (UnsupportedEncodingException e) {
                IgnoredException.ignore(e);
            }
            priority = (root).getPriority();
        } else if (holder instanceof PolicyItemSchedule) {
            PolicyItemSchedule pi = (PolicyItemSchedule) holder;
            policyId = pi.getPolicyGeneric().getId();
            tag = pi.getTag();
            description = pi.getDescription();
            try {
                // A schedule item has no URI of its own, so the owner URI points at its policy.
                ownerUri = URIGenerator.toUri(pi.getPolicyGeneric());
            } catch (UnsupportedEncodingException e) {
                IgnoredException.ignore(e);
            }
            priority = ((Policy)pi.getPolicyGeneric()).getPriority();
        } else {
            // Any other holder type is rejected, so every built entry has a policy id and a tag.
            throw new IllegalArgumentException("Unsupported PolicyEventDescriptor holder : "+holder);
        }
    }

    public int getPriority() {
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public String getEventName() {
        return eventName;
    }

    public SharedVSOFactoryClient getFactory() {
        // A new factory is fetched when none is cached or the cached one is disconnected; each
        // fetched factory is retained and released in finalize().
        if (factory==null || !factory.isConnected()) {
            // This takes the first registered MBean server and throws NoSuchElementException if
            // none exists.
            MBeanServer server = MBeanServerFactory.findMBeanServer(null).iterator().next();
            try {
                factory = SharedFactoryFinderHelper.findFactory(server,ownerUser,AccessPointType.internal);
                factory.retain();
            } catch (Exception e) {
                IgnoredException.ignore(e);
                // On failure the method returns null or the stale disconnected factory, so callers
                // must expect either.
                LogHelper.doLog(policyId, "Bad username/password in policy !", 2);
            }
        }
        return factory;
    }

    public Object getOwnerObject() {
        if (ownerObject==null) {
            try {
                // The resolved object is cached; a failed lookup leaves it null so the next call
                // retries.
                ownerObject = URIGenerator.fromUri(ownerUri,getFactory(),ConvertorContext.SERVER_CONTEXT);
            } catch (Exception e) {
                log.error("Unable to find object",e);
            }
        }
        return ownerObject;
    }
    
    public URI getOwnerUri() {
        return ownerUri;
    }
    
    public IUserToken getOwnerUser() {
        return ownerUser;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getScript() {
        return script;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Get the policy this event is associated with. If the sharedfactroy is down,
     * the result will be null
     * 
     * @return The policy
     */
    public Policy getPolicy() {
        Policy ret = null;
        try {
            // A null factory makes this throw, which is caught below so null is returned instead.
            ret = getFactory().getPolicyForId(policyId);
        } catch (Exception e) {
            log.error("Policy Not found",e);
            LogHelper.doLog(policyId, "Policy not found fo reason : "+e.getMessage(), 2);
        }
        return ret;
    }

    /**
     * return true if the other policyId and tag are the same
     * @param otherPolicyId
     * @param otherTag
     * @return boolean
     */
    public boolean match(String otherPolicyId,String otherTag) {
        // This throws NullPointerException if policyId or tag was left null.
        if (this.policyId.equals(otherPolicyId)
                && this.tag.equals(otherTag)) {
            return true;
        }
        return false;
    }

    /**
     * Inform the system that we have started the execution
     */
    public void startExecuting() {
        lastTrigged = System.currentTimeMillis();
    }

    /**
     * Inform the system that we have finished the execution of this entry
     */
    public void endExecuting() {
        // If startExecuting() was never called, lastTrigged is -1 and the result is the current
        // time plus one.
        lastExecutionTime = System.currentTimeMillis()-lastTrigged;
    }

    /**
     * Return the time at which the last execution was started.
     * The state is lost when we lose the object
     * @return long
     */
    public long getLastTrigged() {
        return lastTrigged;
    }

    public boolean isGaugeEvent() {
        return gaugeEvent;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Collection getWorkflowBindings() {
        return workflowBindings;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    public boolean useWorklow() {
        return (workflowId!=null && workflowId.length()>0);
    }

    public Workflow getLinkedWorkflow() throws DunesServerException,RemoteException {
        if (useWorklow()) {
            return getFactory().getWorkflowForId(workflowId);
        }
        return null;
    }
    
    @Override
    protected void finalize() throws Throwable {
        // The factory retained in getFactory() is released when this entry is collected.
        if (factory!=null) {
            factory.release();
        }
        super.finalize();
    }
    
}
