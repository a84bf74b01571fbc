/*
 * Bridges the SDK Parameter model and workflow token attributes: request parameters are wrapped as
 * token attributes, and a token's input or output attributes are selected and wrapped back as
 * Parameters with their values set. Input attributes are matched by name, ignoring case, against
 * the root workflow's parameters across all attribute stacks, while output attributes come only
 * from the current stack. validateRequestParameters checks provided parameters against a
 * workflow's declared parameters and gathers type mismatches into a single
 * IllegalArgumentException whose message formatErrors builds.
 */
package com.vmware.o11n.sdk.util;

import ch.dunes.model.IArgument;
import ch.dunes.model.IParameter;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowInput;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.util.DunesServerException;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.sdk.common.adapter.ParameterAdapter;
import com.vmware.o11n.sdk.workflow.adapter.WorkflowTokenAttributeAdapter;
import com.vmware.o11n.web.presentation.model.ValidationErrors;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * The WorkflowServiceUtils contains several utility methods for the workflow
 */
public class WorkflowServiceUtils {

    private static final Logger LOG = LoggerFactory.getLogger(WorkflowServiceUtils.class);

    public static List<WorkflowTokenAttribute> createWorkflowTokenAttributes(final List<Parameter> inputs) {
        // Stays null when inputs is null, so the result is null rather than empty; an empty inputs
        // list gives an empty list.
        List<WorkflowTokenAttribute> workflowInputs = null;

        if (inputs != null) {
            workflowInputs = new ArrayList<WorkflowTokenAttribute>();

            for (Parameter param : inputs) {
                workflowInputs.add(new WorkflowTokenAttributeAdapter(param));
            }
        }

        return workflowInputs;
    }

    public static List<Parameter> createInputParameters(final WorkflowToken wfToken) throws RemoteException, DunesServerException {
        return createParameters(WorkflowServiceUtils.getInputParametersFromToken(wfToken));
    }

    public static List<Parameter> createOutputParameters(final WorkflowToken wfToken) throws RemoteException, DunesServerException {
        return createParameters(WorkflowServiceUtils.getOutputParametersFromToken(wfToken));
    }

    public static List<Parameter> createParameters(final Collection<WorkflowTokenAttribute> attributes) throws RemoteException, DunesServerException {
        ArrayList<Parameter> params = new ArrayList<Parameter>();

        // create parameters
        Parameter param = null;
        for (WorkflowTokenAttribute attr : attributes) {
            param = new ParameterAdapter(attr);
            param.setValue(attr.getValue());

            params.add(param);
        }

        return params;
    }

    /**
     * Builds a one-line summary, labelling field errors by field and others by object name; e.g.
     * one field error on x with message m gives "1 error(s) found: [ { x - m } ]".
     */
    public static String formatErrors(final Errors errors) {
        StringBuilder msg = new StringBuilder();
        msg.append(errors.getErrorCount()).append(" error(s) found: ");
        msg.append("[");
        for (ObjectError error : errors.getAllErrors()) {
            msg.append(" { ");
            if (error instanceof FieldError) {
                msg.append(((FieldError) error).getField());
            } else {
                msg.append(error.getObjectName());
            }
            msg.append(" - ");
            msg.append(error.getDefaultMessage());
            msg.append(" } ");
        }
        msg.append("]");

        return msg.toString();
    }

    /**
     * Returns the input parameters from the given token.
     *
     * @param token
     * @return
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
    private static Collection<WorkflowTokenAttribute> getInputParametersFromToken(final WorkflowToken token)
            throws RemoteException, DunesServerException {
        Collection<WorkflowTokenAttribute> workflowTokenAttributes = new LinkedList<WorkflowTokenAttribute>();
        // Parameter names come from the root workflow, whose content is loaded first, while
        // attributes are searched in every attribute stack of the token.
        Workflow workflow = token.getRootWorkflow();
        workflow.loadContent();

        for (ScriptModuleParameter smp : workflow.getParameters()) {
            for (Iterator<?> iter2 = token.getAttributeStacks().iterator(); iter2.hasNext(); ) {
                WorkflowTokenAttributeStack wtas = (WorkflowTokenAttributeStack) iter2.next();
                for (Iterator<?> iter3 = wtas.getWorkflowAttributes().iterator(); iter3.hasNext(); ) {
                    WorkflowTokenAttribute wtatmp = (WorkflowTokenAttribute) iter3.next();
                    // The match ignores case, and an attribute is added once per matching
                    // parameter and per stack it appears in, so the result can hold duplicates.
                    if (wtatmp.getName().equalsIgnoreCase(smp.getName())) {
                        workflowTokenAttributes.add(wtatmp);
                    }
                }
            }
        }
        return workflowTokenAttributes;
    }

    /**
     * Returns the output parameters from the given token.
     *
     * @param token The workflow token that might contain output attributes.
     * @return The need output parameters from the given token. There might be
     * no output parameter returned if there is no output attribute
     * defined.
     */
    @SuppressWarnings("unchecked")
    private static Collection<WorkflowTokenAttribute> getOutputParametersFromToken(final WorkflowToken token)
            throws DunesServerException {
        final Collection<WorkflowTokenAttribute> result = new ArrayList<WorkflowTokenAttribute>();

        try {
            // Only the current attribute stack is read; when it is null the result stays empty.
            final Collection<WorkflowTokenAttribute> modelWorkflowTokenAttributes = token.getCurrentAttributeStack();

            // load the token content
            token.getWorkflowTokenContent();

            if (modelWorkflowTokenAttributes != null) {
                // Get the current workflow
                final Workflow currentWorkflow = token.getCurrentWorkflow();
                // Load all the contents of the workflow
                currentWorkflow.loadContent();

                final Collection<String> workflowParameterNames = new ArrayList<String>();
                // Get all the needed parameters
                final Collection<? extends IParameter> neededParameters = currentWorkflow.getOutParameters();

                for (IParameter parameter : neededParameters) {
                    workflowParameterNames.add(parameter.getName());
                }
                // An attribute is kept when it has LOCAL scope and the name of an out-parameter of
                // the current workflow, or when it has TOKEN scope, whatever its name.
                for (final WorkflowTokenAttribute modelWorkflowTokenAttribute : modelWorkflowTokenAttributes) {
                    for (final String name : workflowParameterNames) {
                        // Unlike the input lookup, this name match is case-sensitive.
                        if (name.equals(modelWorkflowTokenAttribute.getName())
                                && IArgument.Scope.LOCAL.equals(modelWorkflowTokenAttribute.getScope())) {
                            result.add(modelWorkflowTokenAttribute);
                        }
                    }

                    if (IArgument.Scope.TOKEN.equals(modelWorkflowTokenAttribute.getScope())) {
                        result.add(modelWorkflowTokenAttribute);
                    }
                }
            }

            return result;

        } catch (Exception ex) {
            // Any exception, including runtime ones, is rethrown as DunesServerException with the
            // method name prefixed to its message.
            throw new DunesServerException("getOutputParametersFromToken() --> " + ex.getMessage(), ex);
        }
    }

    public static void validateRequestParameters(final List<Parameter> providedParameters,
                                                 final WorkflowToken wfToken) throws RemoteException, DunesServerException {
        // Checks against the parameters of the token's current workflow.
        validateRequestParameters(providedParameters, wfToken.getCurrentWorkflow().getParameters());
    }

    public static void validateRequestParameters(final List<Parameter> providedParameters,
                                                 final WorkflowInput wfInput) {
        validateRequestParameters(providedParameters, wfInput.getParameters());
    }

    public static void validateRequestParameters(final List<Parameter> providedParameters,
                                                 final Collection<? extends IParameter> actualParameters) {
        // validation succeed
        if (providedParameters == null) {
            // A null list of provided parameters counts as valid.
            return;
        }

        final ValidationErrors errors = new ValidationErrors("");
        boolean found;
        // verify provided input parameters
        for (Parameter provided : providedParameters) {
            found = false;

            // With a null collection of declared parameters nothing is compared and no warning or
            // error is produced, so validation passes.
            if (actualParameters != null) {
                for (IParameter actual : actualParameters) {
                    if (actual.getName().equals(provided.getName())) {
                        found = true;

                        // Only a type mismatch is an error, and only when the declared type is
                        // non-null; e.g. a provided x typed number against a declared string
                        // rejects field x, while an unknown name only logs a warning.
                        if (actual.getType() != null && !actual.getType().equals(provided.getType())) {
                            final String msg = "The type of parameter " + actual.getName() + " does not match; expected: "
                                    + actual.getType() + ", actual: " + provided.getType();
                            LOG.warn(msg);
                            errors.rejectValue(actual.getName(), null, null, msg);
                        }

                        // Stops at the first declared parameter with the same name.
                        break;
                    }
                }
                if (!found) {
                    LOG.warn("No parameter exists with name: " + provided.getName());
                }
            }
        }

        // integral validation failed
        if (errors.hasErrors()) {
            // All mismatches are reported together in one exception after every provided parameter
            // has been checked.
            throw new IllegalArgumentException(formatErrors(errors));
        }

    }

}
