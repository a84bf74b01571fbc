package ch.dunes.workflow.engine.mbean.helper;

import java.util.ArrayList;
import java.util.Collection;

import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowItemInput;
import ch.dunes.model.workflow.WorkflowTokenAttribute;

/**
 * The user interaction the engine adds when an item fails and error handling by a user is on: it
 * asks whether to resume the run (retry the failed item) or to let it fail. The answer is the
 * value of {@link #ANSWER_ATTRIBUTE}: "resume" or "fail".
 */
public class ErrorWorkflowInput extends WorkflowItemInput {

    private static final long serialVersionUID = 1L;

    /** The item name of the interaction, which marks it as an error interaction. */
    public static final String ITEM_NAME = "__system_error_input__";
    public static final String ANSWER_ATTRIBUTE = "errorResolution";
    public static final String ANSWER_RESUME = "resume";
    public static final String ANSWER_FAIL = "fail";
    /** The attribute holding the date after which an unanswered interaction fails the run. */
    public static final String TIMEOUT_ATTRIBUTE = "resume.fail.timeout.date";

    private Collection<WorkflowTokenAttribute> attributes;

    public Collection<WorkflowTokenAttribute> getAttributes() {
        return attributes;
    }

    /**
     * The interaction for a run, without timeout and without failed item.
     */
    public static ErrorWorkflowInput createStandartWorkflowInput(Collection<WorkflowTokenAttribute> attributes) {
        // Same as the full form, with no timeout binding and display name "Error".
        return createStandartWorkflowInput(attributes, false, null);
    }

    /**
     * The interaction for a run whose item failedItemName failed; with a timeout, the date is
     * read from {@link #TIMEOUT_ATTRIBUTE}.
     */
    public static ErrorWorkflowInput createStandartWorkflowInput(Collection<WorkflowTokenAttribute> attributes,
            boolean withTimeout, String failedItemName) {
        ErrorWorkflowInput input = new ErrorWorkflowInput();
        input.attributes = attributes;
        // isErrorWorkflowInput recognises the interaction by this name, so the name must stay
        // unique to error interactions.
        input.setName(ITEM_NAME);
        input.setDisplayName(failedItemName != null ? "Error in '" + failedItemName + "'" : "Error");
        input.setDescription("The run failed" + (failedItemName != null ? " in '" + failedItemName + "'" : "")
                + ". Answer '" + ANSWER_RESUME + "' to run the item again or '" + ANSWER_FAIL + "' to end the run.");
        // The failed item name is kept as the out name; it is null in the one-argument form.
        input.setOutName(failedItemName);
        Collection<BindingElement> out = new ArrayList<BindingElement>();
        // The single output is a string attribute named errorResolution, bound to a run attribute
        // of the same name.
        out.add(new BindingElement(ANSWER_ATTRIBUTE, "string", ANSWER_ATTRIBUTE));
        input.setOutBinding(out);
        if (withTimeout) {
            // The timeout date is read from the run attribute TIMEOUT_ATTRIBUTE, typed Date.
            input.setTimeoutDateBindingElement(new BindingElement(TIMEOUT_ATTRIBUTE, "Date", TIMEOUT_ATTRIBUTE));
        }
        return input;
    }

    /**
     * True when the interaction was created for an error.
     */
    public static boolean isErrorWorkflowInput(WorkflowInput input) {
        return input != null && ITEM_NAME.equals(input.getWorkflowItemName());
    }

    /**
     * Resume when the answer is "resume", fail otherwise.
     */
    public static TransitionType getTransitionFromAnswer(Collection<WorkflowTokenAttribute> answer) {
        // With no answer, no errorResolution attribute, or a null value, the run fails.
        if (answer != null) {
            for (WorkflowTokenAttribute attribute : answer) {
                if (ANSWER_ATTRIBUTE.equals(attribute.getName()) && attribute.getValue() != null
                        && attribute.getValue().endsWith(ANSWER_RESUME)) {
                    return TransitionType.resumeFromException;
                }
            }
        }
        return TransitionType.failFromException;
    }
}
