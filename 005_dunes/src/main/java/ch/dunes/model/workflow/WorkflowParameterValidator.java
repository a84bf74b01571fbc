package ch.dunes.model.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.ejb.client.VSOServerFactoryClient;
import ch.dunes.model.IObjectFactory;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.ParameterValidationProblem;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeConverter;

/**
 * Checks the input values of a run against the constraints of the workflow presentation.
 */
public final class WorkflowParameterValidator {

    private static final Logger log = LoggerFactory.getLogger(WorkflowParameterValidator.class);

    private WorkflowParameterValidator() {
    }

    /**
     * The problems found in the given inputs; empty when all are valid. A value that cannot be
     * converted is checked as missing.
     */
    public static Collection<ParameterValidationProblem> validateWorkflowInputs(Workflow workflow,
            Collection<WorkflowTokenAttribute> inputs, VSOServerFactoryClient factory) {
        Collection<ParameterValidationProblem> problems = new ArrayList<ParameterValidationProblem>();
        ParameterPresentation presentation = workflow.getPresentation();
        if (presentation == null || inputs == null) {
            return problems;
        }
        // When the client is not also an IObjectFactory, conversion and validation run with a null
        // factory.
        IObjectFactory objectFactory = factory instanceof IObjectFactory ? (IObjectFactory) factory : null;
        // All values are converted before any check, so a parameter can be validated against the
        // others. With a duplicate name, the later value wins.
        Map<String, Object> values = new HashMap<String, Object>();
        for (WorkflowTokenAttribute input : inputs) {
            values.put(input.getName(), toObject(input, objectFactory));
        }
        for (WorkflowTokenAttribute input : inputs) {
            PresentationParameter parameter = presentation.getPresentationParameter(input.getName());
            // Inputs the presentation does not describe are never checked.
            if (parameter == null) {
                continue;
            }
            Collection<ParameterValidationProblem> found = parameter.validate(values.get(input.getName()), objectFactory, values);
            if (found != null) {
                problems.addAll(found);
            }
        }
        return problems;
    }

    private static Object toObject(WorkflowTokenAttribute input, IObjectFactory factory) {
        // A missing value or type gives null, which the parameter then treats as a missing value.
        if (input.getValue() == null || input.getType() == null) {
            return null;
        }
        try {
            return TypeConverter.getSharedConverter().toObject(input.getType(), input.getValue(), factory);
        } catch (Exception e) {
            log.debug("Unable to convert input '" + input.getName() + "' for validation : " + e.getMessage());
            return null;
        }
    }
}
