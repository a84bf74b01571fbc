/*
 * Turns a policy event into a workflow run: executeWorkflow fetches the consumer's linked workflow
 * and owner user token, builds the inputs with createWorkflowTokenParameters, and passes them to
 * the workflow runtime service taken from Bootstrap. Each binding's export name picks its value
 * source: event fields, the object of the policy's first object item, the policy, the owner
 * object, or a policy attribute with that name. Bindings that fail type conversion are logged and
 * left out. A missing workflow, a missing user token or a failing runtime call is reported as a
 * DunesServerException.
 */
package ch.dunes.scripting.handler.util;

import ch.dunes.log.IgnoredException;
import ch.dunes.model.Attribute;
import ch.dunes.model.configuration.ConfigurationElement;
import ch.dunes.model.configuration.IConfigurationElementFactory;
import ch.dunes.model.dunes.Policy;
import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemObject;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.event.PolicyEvent;
import ch.dunes.scripting.event.PolicyEventGauge;
import ch.dunes.scripting.event.PolicyEventTrigger;
import ch.dunes.util.DunesServerException;
import ch.dunes.vso.sdk.api.IUserToken;

import com.vmware.o11n.service.spring.bootstrap.Bootstrap;
import com.vmware.o11n.service.workflow.runtime.IWorkflowRuntimeService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convert a policy event to a workflow execution the goal is to started a workflow with a collection of parametters
 */
public class WorkflowStarter {

    /**
     * Logger is taken from getClass(), so a subclass logs under its own class name.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());
    
    //Service used to start the workflow
    protected IWorkflowRuntimeService workflowInvoker = Bootstrap.getBean(IWorkflowRuntimeService.class);

    /**
     * Supplies the workflow id, bindings, policy, owner object and user token; executeWorkflow
     * refuses to run when it is null.
     */
    protected PolicyEventConsumer   consumer;
    /**
     * Read only for "event." exports; its runtime subtype (trigger or gauge) decides which fields
     * can resolve.
     */
    protected PolicyEvent           event;

    /**
     * Build a new starter for this event on a consumer
     * 
     * @param event
     * @param consumer
     */
    public WorkflowStarter(PolicyEvent event,PolicyEventConsumer consumer) {
        // Not checked here; the null check happens in executeWorkflow.
        this.consumer = consumer;
        this.event = event;
    }

    /**
     * Convert the workflow bindings of the consumer to a list of WorkflowTokenAttribute
     * 
     * @return The created attributes
     */
    protected Collection<WorkflowTokenAttribute> createWorkflowTokenParameters() {
        Collection<WorkflowTokenAttribute> workflowTokens = new ArrayList<WorkflowTokenAttribute>();
        // The raw collection is treated as BindingElements, so an element of another type fails
        // with ClassCastException in the loop below.
        Collection<BindingElement> vars = consumer.getWorkflowBindings();
        // Only the two conversion exceptions are caught per binding; a failing binding is dropped
        // from the list, and any other exception aborts the whole build.
        for (BindingElement be:vars) {
            try {
                WorkflowTokenAttribute wta = createWorkflowTokenAttribute(be);
                workflowTokens.add(wta);
            } catch (UnsupportedTypeException e) {
                log.warn("Wrong Workflow parameter in Policy : "+be.getLocalName()+"->"+be.getBindName()+", UnsupportedType",e);
            } catch (ConvertorException e) {
                log.warn("Wrong Workflow parameter in Policy : "+be.getLocalName()+"->"+be.getBindName()+", Convertion error",e);
            }
        }

        // Attributes keep the iteration order of the bindings.
        return workflowTokens;
    }

    /**
     * Convert a BindingElement to a Token. The value is resolved
     * from the export name of the element.
     * 
     * @param elm The element to convert 
     * @return The created token
     * @throws UnsupportedTypeException 
     * @throws ConvertorException 
     */
    protected WorkflowTokenAttribute createWorkflowTokenAttribute(BindingElement elm) throws UnsupportedTypeException, ConvertorException {
        // The attribute is created first with the local name and type, so it is returned even when
        // no value resolves; it then carries no value.
        WorkflowTokenAttribute result = new WorkflowTokenAttribute(elm.getLocalName(),elm.getType());
        String variable = elm.getExportName();
        String subVar = null;
        String stringValue = null;
        
        // A binding without an export name yields an attribute with no value.
        if (variable == null) {
            return result;
        }
        
        if (variable!=null && variable.startsWith("event.")) {
            subVar = variable.substring("event.".length());
            // Field names match case-insensitively, e.g. "event.GaugeName" works, but only when
            // the event has the matching subtype; otherwise the value stays null.
            if (subVar.equalsIgnoreCase("triggerName")
                    && event instanceof PolicyEventTrigger) {
                stringValue = ((PolicyEventTrigger)event).triggerName;
            } else if (subVar.equalsIgnoreCase("properties")
                    && event instanceof PolicyEventTrigger) {
                Properties properties = ((PolicyEventTrigger)event).properties;
                if (properties!=null) {
                    TypeConverter.getSharedConverter().getBestMatchingTypeForObject(properties);
                    StringBuffer buff = new StringBuffer();
                    // Conversion uses the binding's declared type, not a type detected from the
                    // properties.
                    TypeConverter.getSharedConverter().toString(buff,elm.getType(), properties ,new ConvertorContext());
                    stringValue = buff.toString();
                }
            } else if (subVar.equalsIgnoreCase("gaugeValue")
                    && event instanceof PolicyEventGauge) {
                // String concatenation gives the Java text form of the gauge value.
                stringValue = ""+((PolicyEventGauge)event).value;
            } else if (subVar.equalsIgnoreCase("gaugeName")
                    && event instanceof PolicyEventGauge) {
                stringValue = ((PolicyEventGauge)event).key;
            } else if (subVar.equalsIgnoreCase("gaugeDevice")
                    && event instanceof PolicyEventGauge) {
                stringValue = ((PolicyEventGauge)event).device;
            }
            // Checked after the chain, so "event.key.host" reads property "host" of a trigger
            // event; unlike the prefix names, the key lookup is case-sensitive, and a non-trigger
            // event leaves the value null.
            if (variable.startsWith("event.key.")) {
                subVar = variable.substring("event.key.".length());
                if (event instanceof PolicyEventTrigger) {
                    Properties properties = ((PolicyEventTrigger)event).properties;
                    if (properties!=null) {
                        stringValue = properties.getProperty(subVar);
                    }
                }
            }
        } else if (variable!=null && variable.startsWith("tag.")) {
            subVar = variable.substring("tag.".length());
            // The first PolicyItemObject in the policy's item order is used, whatever the tag
            // suffix.
            Policy pol = consumer.getPolicy();
            Collection items = pol.getPolicyItems();
            for (Iterator iter = items.iterator(); iter.hasNext();) {
                PolicyItem pi = (PolicyItem) iter.next();
                if (pi instanceof PolicyItemObject) {
                    PolicyItemObject pio = (PolicyItemObject)pi;
                    Object obj = pio.getObject();
                    if (obj!=null) {
                        TypeConverter.getSharedConverter().getBestMatchingTypeForObject(obj);
                        StringBuffer buff = new StringBuffer();
                        TypeConverter.getSharedConverter().toString(buff,elm.getType(), obj ,new ConvertorContext());
                        stringValue = buff.toString();
                    }
                    // Stops at the first object item even when its object is null, so later items
                    // are never consulted.
                    break;
                }
            }
        } else if (variable.equalsIgnoreCase("policy")) {
            StringBuffer buff = new StringBuffer();
            // The policy is converted using the binding's declared type.
            TypeConverter.getSharedConverter().toString(buff,elm.getType(), consumer.getPolicy() ,new ConvertorContext());
            stringValue = buff.toString();
        } else if (variable.equalsIgnoreCase("self")) {
            Object self = consumer.getOwnerObject();
            // Unlike the other cases, the type comes from the owner object itself rather than from
            // the binding.
            String type = TypeConverter.getSharedConverter().getBestMatchingTypeForObject(self);
            StringBuffer buff = new StringBuffer();
            TypeConverter.getSharedConverter().toString(buff,type, self ,new ConvertorContext());
            stringValue = buff.toString();
        } else {
            // Any other name is matched case-insensitively against the policy's attributes; the
            // first match wins.
            Policy pol = consumer.getPolicy();
            Collection attributes = pol.getAttributes();
            for (Iterator iter = attributes.iterator(); iter.hasNext();) {
                Attribute att = (Attribute) iter.next();
                if (att.getName().equalsIgnoreCase(variable)) {
                    try {
                        // An attribute linked to a configuration element takes its value from that
                        // element's attribute with the stored key; a missing element or key only
                        // logs a warning and leaves the value unset.
                        if (att.getConfigurationElementId()!=null) {
                            // Requires the policy's factory to implement
                            // IConfigurationElementFactory, otherwise the cast fails.
                            ConfigurationElement ce = ((IConfigurationElementFactory)pol.getFactory()).getConfigurationElementForId(att.getConfigurationElementId());
                            if (ce!=null) {
                                Attribute linkedAtt = ce.getAttributeWithKey(att.getConfigurationElementKey());
                                if (linkedAtt!=null) {
                                    stringValue = linkedAtt.getStringValue();
                                } else {
                                    log.warn("Cannot find configuration key : "+att.getConfigurationElementKey()+" for policy '"+pol.getName()+"'");
                                }
                            } else {
                                log.warn("Cannot find configuration element with ID : "+att.getConfigurationElementId()+" for policy '"+pol.getName()+"'");
                            }
                        } else { 
                            stringValue = att.getStringValue();
                        }
                    } catch (RemoteException e) {
                        IgnoredException.ignore(e);
                        log.warn("Linked attribute cannot be fetched");
                    } catch (DunesServerException e) {
                        IgnoredException.ignore(e);
                        log.warn("Linked attribute cannot be fetched");
                    }
                    break;
                }
            }
        }

        // Set only when resolved, so an unresolved binding keeps the attribute as constructed.
        if (stringValue!=null) {
            result.setStringValue(stringValue);
        }
        
        return result;
    }

    /**
     * Execute the workflow for this event
     * 
     * @return The token of the started workflow
     * @throws RemoteException
     * @throws DunesServerException
     */
    public WorkflowToken executeWorkflow() throws RemoteException,DunesServerException {
        if (consumer==null) {
            throw new NullPointerException("consumer == null");
        }

        WorkflowToken retToken = null;
        // Null when the consumer has no workflow id; lookup errors propagate as RemoteException or
        // DunesServerException.
        Workflow workflow = consumer.getLinkedWorkflow();
        if (workflow!=null) {
            IUserToken userToken = consumer.getOwnerUser();
            if (userToken!=null) {
                try {
                    // Parameters are built at call time, so event and policy state are read now;
                    // any exception is wrapped in a DunesServerException whose message points to
                    // the server log, and executeAsWorkflow writes that message to the policy log.
                    retToken = workflowInvoker.executeWorkflow(workflow.getId(),null,createWorkflowTokenParameters(),userToken);
                } catch (Exception ex) {
                    retToken = null;
                    log.error("Can't execute workflow (Exception in MBean)",ex);
                    throw new DunesServerException("Can't execute workflow (Exception in MBean, see server log for more details)");
                }
            } else {
                retToken = null;
                log.error("Can't execute workflow, no user token");
                // Without a user token the workflow cannot be run on anyone's behalf, so this is
                // treated as an error, not a silent skip.
                throw new DunesServerException("Can't execute workflow, no user token");
            }
        } else {
            retToken = null;
            log.error("Can't execute workflow, no workflow found");
            throw new DunesServerException("Can't execute workflow, no workflow found");
        }
        return retToken;
    }
    
}
