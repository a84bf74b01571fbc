/*
 * Suspends a token until a date taken from the item's timer binding. The date is resolved from the
 * inputs, converted to epoch milliseconds and passed to the signal scheduler with the token id.
 * Success only sets status "waiting-signal". A missing or invalid date, or a scheduler error, ends
 * in an exception transition.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowItemWaitingTimer;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;

import java.util.Collection;
import java.util.Date;

/**
 * This workflow item runner will wait until a specific date before to trigger
 * the outgoing transition.
 *
 */
public class WorkflowItemWaitingTimerRunner extends AbstractWorkflowItemWaitingRunner<WorkflowItemWaitingTimer> {

    public WorkflowItemWaitingTimerRunner(IVSOFactory workflowFactory, IWorkflowSignalScheduler workflowSignalScheduler) {
        super(workflowFactory, workflowSignalScheduler);
    }

    @Override
    public ActivityResult execute(
            ActivityContext context,
            WorkflowToken token,
            WorkflowItemWaitingTimer item,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {
        ActivityResult result = new ActivityResult();
        // The handler's token id is used only in the debug log inside findTimer. Scheduling uses
        // token.getId().
        String tokenId = context.getHandler().getWorkflowTokenId();
        // The value is epoch milliseconds, or -1 when no usable date was found.
        long timer = findTimer(item, inputs, context.getFactory(), tokenId);
        // Only positive times schedule. A date at the epoch itself gives 0 and one before it gives
        // a negative value, and both fall into the same error as a missing date.
        if (timer > 0) {
            result.setActivityStatus("waiting-signal");

            try {
                // The scheduler is given the absolute wake-up time, not a delay. For example, a
                // date of 1000 ms after the epoch is passed as 1000.
                workflowSignalScheduler.addTimer(token.getId(), timer);
            } catch (Exception ex) {
                log.warn("Unable to add timer to workflow signal scheduler (Reason : " + ex.getMessage() + ")");
                log.debug("Unable to add timer to workflow signal scheduler", ex);

                result.setException(ex);
                result.setResultTransition(TransitionType.exception);
            }
        } else {
            // The message is the same for every failed lookup. The specific cause is only in the
            // warn logs from findTimer.
            String msg = "Mandatory 'timer.date' parameter is not set or not a Date";
            result.setException(new RuntimeException(msg));
            result.setResultTransition(TransitionType.exception);
        }

        return result;
    }

    /**
     * Resolves the binding to an input attribute, converts it through the factory and accepts only
     * a java.util.Date. Every other outcome leaves the -1 sentinel.
     */
    private long findTimer(WorkflowItemWaitingTimer wfTimer, Collection<ExecutionWorkflowTokenAttribute> inputs, IVSOFactoryClient factory, String tokenId) {
        // -1 marks "not found". Callers test with greater than zero, so the sentinel is never
        // scheduled.
        long timer = -1;

        BindingElement be = wfTimer.getTimerDateBindingElement();
        if (be != null) {
            String expName = be.getLocalName();
            // A null name and an explicitly unbound binding share the else branch and its "export
            // name is null" warning.
            if (expName != null && !be.isExplicitlyNotBound()) {
                WorkflowTokenAttribute attr = findAttribute(expName, inputs);
                if (null != attr) {
                    try {
                        Object convertedObj = AttributesConverterHelper.convertAttributeValueToObject(attr.getValue(), attr.getType(), factory);
                        if (convertedObj != null) {
                            if (convertedObj instanceof Date) {
                                // Date.getTime gives milliseconds since the epoch, which is the
                                // unit passed to addTimer.
                                timer = ((Date) convertedObj).getTime();
                                log.debug("Timer date for token [" + tokenId + "],is:[" + convertedObj + "]");
                            } else {
                                log.warn("'timer.date' is not a Date (" + convertedObj.getClass().getName() + ")");
                            }
                        }
                    } catch (ConvertorException ex) {
                        log.warn("Unable to convert 'timer.date'", ex);
                    }
                } else {
                    log.warn("Unable to find source attribute for export name : '" + expName + "'");
                }
            } else {
                log.warn("Unable to find source attribute because the export name is null");
            }
        } else {
            log.warn("'timer.date' is not set");
        }

        return timer;
    }
}
