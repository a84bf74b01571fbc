/*
 * Runs the script of one workflow item inside a Rhino context already entered on the calling
 * thread. Input attributes are bound into a per-call scope, and output attributes are written back
 * as strings. execute builds a local MainScriptingObject as the sub-scope of the handler's root
 * object and installs a debugger or a plain runner. It then declares outputs as null, binds
 * inputs, and runs the script as a condition, a switch or a plain script before it reads the
 * outputs back. Converted attribute values are shared through the WorkflowHandler's cache, so
 * later items reuse objects instead of converting strings again. The root object carries the
 * sub-scope and the evaluating flag only while execute runs.
 */
package ch.dunes.workflow.engine.mbean;

import ch.dunes.model.IArgument;
import ch.dunes.model.URIGenerator;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.workflow.IdStack;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemCondition;
import ch.dunes.model.workflow.WorkflowItemRunnable;
import ch.dunes.model.workflow.WorkflowItemSwitch;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.scripting.common.ScriptInterruptedException;
import ch.dunes.scripting.server.script.DebugVariable;
import ch.dunes.scripting.server.script.MainScriptingObject;
import ch.dunes.scripting.server.script.ScriptingDebugControl;
import ch.dunes.scripting.server.script.ScriptingRunner;
import ch.dunes.util.DunesServerException;
import ch.dunes.util.TimeHelper;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.helper.WorkflowHandler;
import ch.dunes.workflow.engine.mbean.runner.ActivityContext;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowScriptRunner {

    private static final transient DateFormat _dateFormat = new java.text.SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss Z");

    protected Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Builds the log prefix from the root workflow name, adding "/" and the current workflow name
     * when the ids differ, then the start date. For example, root "Main" running sub-workflow
     * "Sub" gives "Main/Sub (formatted start date)".
     */
    private String generateLogPrefix(WorkflowToken token) {
        StringBuilder sb = new StringBuilder();
        try {
            Workflow rootWf = token.getRootWorkflow();
            sb.append(rootWf.getName());
            Workflow currentWf = token.getCurrentWorkflow();
            if (!rootWf.getId().equals(currentWf.getId())) {
                sb.append('/').append(currentWf.getName());
            }
        } catch (RemoteException e) {
            log.warn("Unable to load token's current workflow", e);
            sb.append("Unknown workflow");
        } catch (DunesServerException e) {
            log.warn("Unable to load token's current workflow", e);
            sb.append("Unknown workflow");
        }
        if (token.getStartDate() != null) {
            sb.append(" (").append(TimeHelper.formatLogDate(token.getStartDate().getTime())).append(')');
        }
        return sb.toString();
    }

    /**
     * A condition item returns a Boolean, a switch item returns the raw value of its condition
     * function, and any other item returns the script's result. A ScriptInterruptedException
     * passes through unchanged, and every other exception becomes a ScriptExecutionException that
     * keeps only the message.
     */
    public Object execute(ActivityContext context, WorkflowToken token, WorkflowItemRunnable item,
            Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs)
            throws ScriptExecutionException {

	    // Stays TRUE for a condition whose result is neither null, Boolean nor String, for example
	    // a number.
	    Object result = java.lang.Boolean.TRUE;

		// The WorkflowHandler must have entered a Rhino Context on this thread, because the
		// debugger is installed on it below.
		if(Context.getCurrentContext() == null) {
			throw new ScriptExecutionException("Current context no created by WorkflowHandler!");
        }

        String desc = "Workflow:" + item.getWorkflow().getName() + " / "
        		+ item.getDisplayName() + " (" + item.getName() + ")";

        log.debug("Executing script : DESC : " + desc);

        String tokenId = token.getId();

        MainScriptingObject rootScriptingObject = context.getHandler().getMainScriptingObject();

        // The per-call scope is chained to the handler's root object and tied to the token id.
        MainScriptingObject localRootJS = new MainScriptingObject(
        		rootScriptingObject.getFactory(),
        		context
        		.getScriptLogginService(), token.getId(),
        		2, rootScriptingObject);

        // Set Debugger if in Debug mode
        boolean inDebugMode = false;
        // When the debug-mode query throws, the plain ScriptingRunner is used.
        try {
            inDebugMode = context.getFactory().isInDebugMode();
        } catch (java.lang.Exception ex) {
            inDebugMode = false;
        }
        if (inDebugMode) {
            // The debugger is registered under the token id, so debug control applies to this
            // token's execution.
            Context.getCurrentContext().setDebugger(new ScriptingDebugControl(), tokenId);
        } else {
            Context.getCurrentContext().setDebugger(new ScriptingRunner(), tokenId);
        }

        localRootJS.setDunesObjectType("Workflow");

        localRootJS.setDunesObjectId(item.getWorkflow().getId());
        localRootJS.setElementName(item.getName());
        localRootJS.setWorkflowTokenId(tokenId);
        localRootJS.setLogPrefix(generateLogPrefix(token));
        if (inDebugMode) {
            // Binding metadata is built only for the debugger; normal runs skip it.
            localRootJS.setDebugVariables(retrieveBindings(item, inputs, outputs));
        }

        // The token itself is exposed to scripts as "workflow" on the root object, matching the
        // "workflow" debug variable.
        rootScriptingObject.setExternalProperty("workflow", token);

        rootScriptingObject.setEvaluatingScript(true);
        rootScriptingObject.setSubScope(localRootJS);
        localRootJS.setVSOFactoryClient(context.getFactory());
        rootScriptingObject.setVSOFactoryClient(context.getFactory());
        try {
            // If the URI cannot be encoded, only a debug line is logged and no origin URI is set.
            localRootJS.setOriginUri(URIGenerator.toUri(token));
        } catch (UnsupportedEncodingException e) {
            log.debug("Execute exception (URIGenerator)", e);
        }

        IdStack wfStack = new IdStack(token.getWfExecutionStack());
        // Script log lines are identified by the first id of the workflow execution stack.
        localRootJS.setLogIdentifier(wfStack.getFirstStackId());

        try {
            // Output names are declared as null in the local scope first, so each output exists
            // when the script runs even if the script never assigns it.
            createOutputVariables(localRootJS, outputs);
            populateInputBinding(localRootJS, inputs, context.getHandler());

            String script = item.getScriptContent();

            if(item instanceof WorkflowItemCondition) {
            	Object ret = localRootJS.executeConditionFunction(script, desc);
            	if (ret == null) {
            		result = java.lang.Boolean.FALSE;
            	} else if (ret instanceof java.lang.Boolean) {
                    result = ((java.lang.Boolean) ret).booleanValue();
                } else if (ret instanceof java.lang.String) {
                    String str = (java.lang.String) ret;
                    // Matching ignores case: "TRUE" or "Yes" gives true, and any other string,
                    // such as "no" or "1", gives false.
                    result = str.equalsIgnoreCase("true") ? true : str.equalsIgnoreCase("yes");
                }
            } else if(item instanceof WorkflowItemSwitch) {
                result = localRootJS.executeConditionFunction(script, desc);
            } else {
            	result = localRootJS.executeScript(script,desc);
            }

            // Outputs are read back only after the script succeeds; on an exception the output
            // attributes keep their previous values.
            populateOutputBinding(localRootJS, outputs, context.getHandler());
        } catch (ScriptInterruptedException ex) {
            // As this is an exception to stop the station, we rethrow it directly.
            throw ex;
        } catch (java.lang.Exception ex) {
            // The uncaught report goes to the handler's root object only when the item does not
            // catch the exception itself; the exception is wrapped in either case.
            if (!item.isExceptionCatched()) {
                context.getHandler().getMainScriptingObject().reportUncatchedException(desc, ex);
            }
            // any other failure is wrapped into a ScriptExecutionException
            log.debug("Execute exception", ex);
            throw new ScriptExecutionException(ex.getMessage());
        } finally {
            // Detach the local scope
            rootScriptingObject.setSubScope(null);
            // Reset together with the sub-scope in finally, so the root object does not stay
            // flagged after a failure.
            rootScriptingObject.setEvaluatingScript(false);
        }
        log.debug("Done executing script ");
        return result;
    }

    /**
     * A null string value is bound as null without conversion. Attributes with LOCAL scope become
     * plain properties of the local scope, and all others are set as typed execution-context
     * properties.
     */
    private void populateInputBinding(MainScriptingObject context,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            final WorkflowHandler wfHandler) throws ConvertorException {
        for (WorkflowTokenAttribute workflowTokenAttribute : inputs) {
            String sValue = workflowTokenAttribute.getValue();
            Object value = null;
            if (sValue != null) {
                value = createValue(wfHandler, workflowTokenAttribute, sValue);
            }

            if (workflowTokenAttribute.getScope().equals(IArgument.Scope.LOCAL)) {
                context.setExternalProperty(workflowTokenAttribute.getName(), value);
            } else {
                context.setExecutionContextProperty(workflowTokenAttribute.getName(),
                        workflowTokenAttribute.getType(), value);
            }
        }
    }

    /**
     * The handler's cache is checked first; on a miss the string is converted to an object of the
     * attribute's type and the result is cached for the next lookup of the same attribute.
     */
    private Object createValue(WorkflowHandler wfHandler, WorkflowTokenAttribute workflowTokenAttribute, String sValue)
            throws ConvertorException {
        Object value = null;
        if (wfHandler != null) {
            value = wfHandler.getAttributeFromCache(workflowTokenAttribute);
        }

        if (value == null) {
            log.debug("Fetching " + workflowTokenAttribute.getName());
            value = AttributesConverterHelper.convertAttributeValueToObject(
                    sValue, workflowTokenAttribute.getType(), wfHandler.getVSOFactory());
            if (wfHandler != null) {
                wfHandler.setAttributeToCache(workflowTokenAttribute, value);
            }
        }
        return value;
    }

    /**
     * Each output is read from the local scope by name. The raw object is cached on the handler
     * before it is converted to its string form and stored on the attribute, so a later item
     * reading it as input gets the object, not a fresh conversion.
     */
    private void populateOutputBinding(MainScriptingObject context,
            Collection<ExecutionWorkflowTokenAttribute> outputs,
            final WorkflowHandler wfHandler) throws ConvertorException {
        // One server-mode converter context is shared by all outputs of this call.
        ConvertorContext convertorCtx = new ConvertorContext(
                ConvertorContext.Mode.Server);

        for (WorkflowTokenAttribute workflowTokenAttribute : outputs) {
            Object other = ScriptableObject.getProperty(context, workflowTokenAttribute.getName());
            if (wfHandler != null) {
                wfHandler.setAttributeToCache(workflowTokenAttribute, other);
            }
            String converted = AttributesConverterHelper.convertObjectToAttributeValue(other,
                    workflowTokenAttribute.getType(), convertorCtx);
            workflowTokenAttribute.setValue(converted);
        }
    }

    private void createOutputVariables(MainScriptingObject localContext,
            Collection<ExecutionWorkflowTokenAttribute> outputs) throws ConvertorException {
        for (WorkflowTokenAttribute workflowTokenAttribute : outputs) {
            localContext.setProperty(workflowTokenAttribute.getName(), null);
        }
    }

    /**
     * Lists the variables the debugger shows, in order: inputs tagged 1, outputs tagged 2, the
     * exception binding tagged 3 when the item names one, and finally "workflow" tagged 5. Null
     * input or output collections are skipped.
     */
    private List<DebugVariable> retrieveBindings(WorkflowItemRunnable item,
            Collection<ExecutionWorkflowTokenAttribute> inputs,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {

        List<DebugVariable> bindings = new Vector<DebugVariable>();

        if (inputs != null) {
            for (WorkflowTokenAttribute input : inputs) {
                bindings.add(new DebugVariable(input.getName(), 1));
            }
        }

        if (outputs != null) {
            for (WorkflowTokenAttribute output : outputs) {
                bindings.add(new DebugVariable(output.getName(), 2));
            }
        }

        if (item.getExceptionBindingName() != null) {
            bindings.add(new DebugVariable(item.getExceptionBindingName(), 3));
        }

        // the workflow variable is always added
        bindings.add(new DebugVariable("workflow",
                5));

        return bindings;
    }
}
