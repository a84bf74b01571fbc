/*
 * Suspends a token until a plugin trigger fires. The trigger is read from the item's watcher
 * binding among the inputs and converted through the factory. It is then wrapped in a
 * PluginWatcher keyed by the token id and registered with the signal scheduler. On success the
 * result only reports status "waiting-signal" and sets no transition. A missing or unusable
 * trigger, or a scheduler failure, gives an exception transition instead.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItemWaitingEvent;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.vso.sdk.api.PluginTrigger;
import ch.dunes.vso.sdk.api.PluginWatcher;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import java.util.Collection;

/**
 * This workflow item waits for an event.
 *
 */
public class WorkflowItemWaitingEventRunner extends AbstractWorkflowItemWaitingRunner<WorkflowItemWaitingEvent> {

    public WorkflowItemWaitingEventRunner(IVSOFactory workflowFactory, IWorkflowSignalScheduler workflowSignalScheduler) {
        super(workflowFactory, workflowSignalScheduler);
    }

    @Override
    public ActivityResult execute(
            ActivityContext context,
            WorkflowToken token,
            WorkflowItemWaitingEvent item,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        ActivityResult result = new ActivityResult();
        // Returns null whenever the binding, its input attribute or the conversion is missing or
        // not a PluginTrigger. That null sends execution to the else branch.
        PluginTrigger trigger = findPluginTrigger(item, inputs, context.getFactory());
        if (trigger != null) {
            // The status is set before registration. It therefore stays on the result even when
            // addWatcher throws and the exception transition is added.
            result.setActivityStatus("waiting-signal");

            try {
                PluginWatcher watcher = new PluginWatcher(trigger);
                // The watcher is tagged with the token id so that a later signal can be matched
                // back to this waiting token.
                watcher.setId(token.getId());

                workflowSignalScheduler.addWatcher(watcher);
            } catch (Exception ex) {
                log.warn("Unable to add watcher to workflow signal scheduler (Reason : " + ex.getMessage() + ")");
                log.debug("Unable to add watcher to workflow signal scheduler", ex);

                result.setException(ex);
                result.setResultTransition(TransitionType.exception);
            }
        } else {
            // One message covers every reason the lookup returned null, so the warn logs from
            // findPluginTrigger are the only place that tells those reasons apart.
            result.setException(new RuntimeException("Mandatory 'trigger.ref' parameter is not set or not a Watcher"));
            result.setResultTransition(TransitionType.exception);
        }

        return result;
    }

    /**
     * Walks binding, attribute name, input attribute, converted value, then type check, and stops
     * at the first step that yields nothing. Only a missing binding element, a non-trigger object
     * and a conversion error are logged. A null name, an explicitly unbound binding, a missing
     * attribute or a null conversion return null silently.
     */
    private PluginTrigger findPluginTrigger(WorkflowItemWaitingEvent wfItem, Collection<ExecutionWorkflowTokenAttribute> inputs, IVSOFactoryClient factory) {
        PluginTrigger trigger = null;

        BindingElement be = wfItem.getWatcherBindingElement();
        if (be != null) {
            String expName = be.getLocalName();
            // A binding marked as explicitly not bound is treated like an absent one, even when it
            // has a name.
            if (expName != null && !be.isExplicitlyNotBound()) {
                WorkflowTokenAttribute srcAtt = findAttribute(expName, inputs);
                if (srcAtt != null) {
                    try {
                        // The raw attribute value and its declared type go through the factory,
                        // which can resolve a stored reference into a live plugin object.
                        Object convertedObj = AttributesConverterHelper.convertAttributeValueToObject(srcAtt.getValue(), srcAtt.getType(), factory);
                        if (convertedObj != null) {
                            if (convertedObj instanceof PluginTrigger) {
                                trigger = (PluginTrigger) convertedObj;
                            } else {
                                // A value of the wrong type is only logged. The trigger stays
                                // null, so execute reports the exception.
                                log.warn("'trigger.ref' is not a Watcher (" + convertedObj.getClass().getName() + ")");
                            }
                        }
                    } catch (ConvertorException ex) {
                        log.warn("Unable to convert 'trigger.ref'", ex);
                    }
                }
            }
        } else {
            log.warn("'trigger.ref' is not set");
        }

        return trigger;
    }
}
