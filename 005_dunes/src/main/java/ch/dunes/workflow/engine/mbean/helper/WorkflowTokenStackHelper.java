package ch.dunes.workflow.engine.mbean.helper;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.dunes.model.Attribute;
import ch.dunes.model.IArgument;
import ch.dunes.model.IVSOFactory;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.type.ConvertorContext;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.workflow.BindingElement;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItem;
import ch.dunes.model.workflow.WorkflowItemSubElement;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.model.workflow.WorkflowTokenAttributeStack;
import ch.dunes.model.workflow.WorkflowTokenHelper;
import ch.dunes.util.UserToken;
import ch.dunes.workflow.engine.mbean.AttributesConverterHelper;
import ch.dunes.workflow.engine.mbean.runner.ActivityResult;

/**
 * Moves values between the attribute stack of a run and the items: the in bindings of an item
 * give its inputs, its out bindings write its outputs back; converted objects follow the values
 * through the caches of the workflow handler.
 */
public final class WorkflowTokenStackHelper {

    private static final Logger log = LoggerFactory.getLogger(WorkflowTokenStackHelper.class);

    private WorkflowTokenStackHelper() {
    }

    /**
     * The attribute of the given name, or null.
     */
    public static <T extends WorkflowTokenAttribute> T findAttribute(String name, Collection<T> attributes) {
        // A null name or null collection gives null; null entries are skipped, and the first match
        // wins.
        if (name == null || attributes == null) {
            return null;
        }
        for (T attribute : attributes) {
            if (attribute != null && name.equals(attribute.getName())) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The attributes of a new level for the workflow: its attributes with their values, its in
     * parameters with the given values, its out parameters empty, and the given token-scope
     * arguments.
     */
    public static Collection<WorkflowTokenAttribute> createWorkflowTokenAttributes(Workflow workflow,
            Collection<? extends WorkflowTokenAttribute> arguments) {
        Collection<WorkflowTokenAttribute> result = new ArrayList<WorkflowTokenAttribute>();
        // Order matters: attributes come first, then in parameters replace any attribute of the
        // same name, then out parameters and token-scope arguments fill only names still free.
        for (Attribute attribute : workflow.getAttributes()) {
            if (attribute != null) {
                result.add(new WorkflowTokenAttribute(attribute.getName(), attribute.getType(), attribute.getStringValue()));
            }
        }
        for (ScriptModuleParameter parameter : workflow.getParameters()) {
            WorkflowTokenAttribute argument = findAttribute(parameter.getName(), arguments);
            // An in parameter with no matching argument still gets an entry, with a null value.
            add(result, new WorkflowTokenAttribute(parameter.getName(), parameter.getType(),
                    argument != null ? argument.getValue() : null));
        }
        for (ScriptModuleParameter parameter : workflow.getOutParameters()) {
            // An out parameter that is also an in parameter keeps its in value.
            if (findAttribute(parameter.getName(), result) == null) {
                result.add(new WorkflowTokenAttribute(parameter.getName(), parameter.getType()));
            }
        }
        if (arguments != null) {
            for (WorkflowTokenAttribute argument : arguments) {
                // Token-scope arguments are copied, not shared, and never override a workflow
                // attribute or parameter.
                if (IArgument.Scope.TOKEN.equals(argument.getScope()) && findAttribute(argument.getName(), result) == null) {
                    WorkflowTokenAttribute copy = new WorkflowTokenAttribute(argument.getName(), argument.getType(), argument.getValue());
                    copy.setScope(IArgument.Scope.TOKEN);
                    result.add(copy);
                }
            }
        }
        return result;
    }

    private static void add(Collection<WorkflowTokenAttribute> attributes, WorkflowTokenAttribute attribute) {
        WorkflowTokenAttribute existing = findAttribute(attribute.getName(), attributes);
        if (existing != null) {
            // Remove then add, so the new attribute ends up last and no name appears twice.
            attributes.remove(existing);
        }
        attributes.add(attribute);
    }

    /**
     * The in parameters with the values found in the given attributes (null for none).
     */
    public static Collection<WorkflowTokenAttribute> createInParameters(Collection<ScriptModuleParameter> parameters,
            Collection<WorkflowTokenAttribute> attributes) {
        Collection<WorkflowTokenAttribute> result = new ArrayList<WorkflowTokenAttribute>();
        // A null parameter list gives an empty list, not null.
        if (parameters == null) {
            return result;
        }
        for (ScriptModuleParameter parameter : parameters) {
            WorkflowTokenAttribute found = findAttribute(parameter.getName(), attributes);
            // A parameter with no attribute of its name gets a null value.
            result.add(new WorkflowTokenAttribute(parameter.getName(), parameter.getType(), found != null ? found.getValue() : null));
        }
        return result;
    }

    /**
     * Sets the parameters of a nested workflow from the values bound to them by the item.
     */
    public static void populateNestedWorkflowInputs(WorkflowItemSubElement item,
            Collection<WorkflowTokenAttribute> nestedParameters, Collection<WorkflowTokenAttribute> inputs) {
        for (BindingElement binding : item.getInBinding()) {
            if (binding.isExplicitlyNotBound()) {
                continue;
            }
            // The local name of a binding names the nested parameter, and its export name names
            // the source input. When either is missing, the parameter keeps its value.
            WorkflowTokenAttribute parameter = findAttribute(binding.getLocalName(), nestedParameters);
            WorkflowTokenAttribute source = findAttribute(binding.getExportName(), inputs);
            if (parameter != null && source != null) {
                parameter.setValue(source.getValue());
            }
        }
    }

    public static Collection<WorkflowTokenAttribute> getCurrentAttributes(WorkflowToken token) {
        return token.getCurrentAttributeStack();
    }

    /**
     * The inputs of an item from its in bindings; the converted objects of the bound attributes
     * are passed on from the workflow cache to the cache of the item.
     */
    public static Collection<ExecutionWorkflowTokenAttribute> populateInputBinding(WorkflowItem item,
            Collection<WorkflowTokenAttribute> attributes, WorkflowCache workflowCache, WorkflowHandler handler) {
        Collection<ExecutionWorkflowTokenAttribute> inputs = new ArrayList<ExecutionWorkflowTokenAttribute>();
        for (BindingElement binding : item.getInBinding()) {
            // Every in binding yields an input, even when it is unbound or unmatched (its value is
            // then null), so the item sees all its declared inputs.
            WorkflowTokenAttribute source = binding.isExplicitlyNotBound() ? null
                    : findAttribute(binding.getExportName(), attributes);
            ExecutionWorkflowTokenAttribute input = new ExecutionWorkflowTokenAttribute(binding.getLocalName(),
                    binding.getType(), false, IArgument.Scope.LOCAL);
            if (source != null) {
                input.setValue(source.getValue());
                // The converted object travels with the value, so it is not converted again from
                // its string.
                Object cached = workflowCache != null ? workflowCache.get(source) : null;
                if (cached != null && handler != null) {
                    handler.setAttributeToCache(input, cached);
                }
            }
            inputs.add(input);
        }
        return inputs;
    }

    /**
     * The token-scope attributes, given to every item through its execution context.
     */
    public static Collection<ExecutionWorkflowTokenAttribute> populateTokenScopeInputs(
            Collection<WorkflowTokenAttribute> attributes, WorkflowCache workflowCache, WorkflowHandler handler) {
        Collection<ExecutionWorkflowTokenAttribute> inputs = new ArrayList<ExecutionWorkflowTokenAttribute>();
        // attributes must not be null; only token-scope attributes are passed.
        for (WorkflowTokenAttribute attribute : attributes) {
            if (!IArgument.Scope.TOKEN.equals(attribute.getScope())) {
                continue;
            }
            ExecutionWorkflowTokenAttribute input = new ExecutionWorkflowTokenAttribute(attribute.getName(),
                    attribute.getType(), false, IArgument.Scope.TOKEN);
            input.setValue(attribute.getValue());
            Object cached = workflowCache != null ? workflowCache.get(attribute) : null;
            if (cached != null && handler != null) {
                handler.setAttributeToCache(input, cached);
            }
            inputs.add(input);
        }
        return inputs;
    }

    /**
     * The outputs of an item from its out bindings, with the current values of the bound
     * attributes.
     */
    public static Collection<ExecutionWorkflowTokenAttribute> createOutputVariables(WorkflowItem item,
            Collection<WorkflowTokenAttribute> attributes) {
        Collection<ExecutionWorkflowTokenAttribute> outputs = new ArrayList<ExecutionWorkflowTokenAttribute>();
        for (BindingElement binding : item.getOutBinding()) {
            ExecutionWorkflowTokenAttribute output = new ExecutionWorkflowTokenAttribute(binding.getLocalName(),
                    binding.getType(), false, IArgument.Scope.LOCAL);
            WorkflowTokenAttribute target = binding.isExplicitlyNotBound() ? null
                    : findAttribute(binding.getExportName(), attributes);
            // Outputs start with the current values of their targets, so an output the item leaves
            // alone writes back the same value.
            if (target != null) {
                output.setValue(target.getValue());
            }
            outputs.add(output);
        }
        return outputs;
    }

    /**
     * Writes the results of an item into the attributes of the run, through its out bindings;
     * the converted objects go from the item cache to the workflow cache.
     */
    public static void populateOutBindings(WorkflowItem item, Collection<? extends WorkflowTokenAttribute> results,
            WorkflowCache itemCache, WorkflowToken token, WorkflowHandler handler) {
        // A null item or a null result list does nothing.
        if (item == null || results == null) {
            return;
        }
        Collection<WorkflowTokenAttribute> attributes = token.getCurrentAttributeStack();
        for (BindingElement binding : item.getOutBinding()) {
            // Unbound bindings, bindings with no export name, and results the item did not return
            // all leave the run attributes unchanged.
            if (binding.isExplicitlyNotBound() || binding.getExportName() == null) {
                continue;
            }
            WorkflowTokenAttribute result = findAttribute(binding.getLocalName(), results);
            if (result == null) {
                continue;
            }
            WorkflowTokenAttribute target = findAttribute(binding.getExportName(), attributes);
            if (target == null) {
                // A missing target is created in the current level, typed from the binding.
                target = new WorkflowTokenAttribute(binding.getExportName(), binding.getType());
                attributes.add(target);
            }
            target.setValue(result.getValue());
            Object cached = itemCache != null ? itemCache.get(result) : null;
            // cached may be null here, unlike in the input methods, which pass only a found
            // object.
            if (handler != null) {
                handler.setAttributeToCache(target, cached);
            }
        }
    }

    /**
     * Writes the error message into the exception binding of the item, when it has one.
     */
    public static void populateExceptionBinding(WorkflowItem item, WorkflowToken token, ActivityResult result,
            WorkflowHandler handler) {
        // Nothing happens unless the item has an exception binding and there is a result.
        if (item == null || item.getExceptionBindingName() == null || result == null) {
            return;
        }
        // No exception gives null; an exception with no message gives the text "null" through
        // String.valueOf.
        String message = result.getException() != null ? String.valueOf(result.getException().getMessage()) : null;
        Collection<WorkflowTokenAttribute> attributes = token.getCurrentAttributeStack();
        WorkflowTokenAttribute target = findAttribute(item.getExceptionBindingName(), attributes);
        if (target == null) {
            target = new WorkflowTokenAttribute(item.getExceptionBindingName(), "string");
            attributes.add(target);
        }
        try {
            target.setValue(AttributesConverterHelper.convertObjectToAttributeValue(message,
                    target.getType() != null ? target.getType() : "string", new ConvertorContext()));
        } catch (Exception e) {
            // A conversion failure leaves the binding null rather than failing the item.
            log.warn("Unable to set the exception binding '" + target.getName() + "' : " + e.getMessage());
            target.setValue(null);
        }
        if (handler != null) {
            // The cache gets the raw message even when conversion failed.
            handler.setAttributeToCache(target, message);
        }
    }

    /**
     * Sets values edited in the debugger on the run, dropping their converted objects.
     */
    public static void populateTokenAttributes(Collection<WorkflowTokenAttribute> values, WorkflowCache cache,
            WorkflowToken token, DebuggerWorkflowHandler handler) {
        Collection<WorkflowTokenAttribute> attributes = token.getCurrentAttributeStack();
        for (WorkflowTokenAttribute value : values) {
            WorkflowTokenAttribute target = findAttribute(value.getName(), attributes);
            if (target == null) {
                target = new WorkflowTokenAttribute(value.getName(), value.getType());
                attributes.add(target);
            }
            target.setValue(value.getValue());
            if (cache != null) {
                // The converted objects are dropped from both caches, so the next read converts
                // the edited string.
                cache.put(target, null);
            }
            if (handler != null) {
                handler.clearAttributeFromCache(target);
            }
        }
    }

    /**
     * The parameters asked by a user interaction: one per out binding.
     */
    public static Collection<ScriptModuleParameter> createScriptModuleParametersForBinding(Collection<BindingElement> bindings) {
        Collection<ScriptModuleParameter> parameters = new ArrayList<ScriptModuleParameter>();
        for (BindingElement binding : bindings) {
            // One parameter per binding, named by its local name, in binding order.
            parameters.add(new ScriptModuleParameter(binding.getLocalName(), binding.getType(), null));
        }
        return parameters;
    }

    /**
     * The credential held by the named attribute, or null.
     */
    public static UserToken findCredentialForName(String name, Collection<WorkflowTokenAttribute> attributes) {
        WorkflowTokenAttribute attribute = findAttribute(name, attributes);
        if (attribute == null || attribute.getValue() == null) {
            return null;
        }
        try {
            // Converted without a factory. A value of another type gives null, and a conversion
            // error is logged and gives null.
            Object value = TypeConverter.getSharedConverter().toObject(attribute.getType(), attribute.getValue(), null);
            return value instanceof UserToken ? (UserToken) value : null;
        } catch (Exception e) {
            log.warn("Unable to read credential '" + name + "' : " + e.getMessage());
            return null;
        }
    }

    /**
     * Clears what a finished run must not keep: secure values of its attributes and its session.
     */
    public static void cleanupWorkflowToken(WorkflowToken token, IVSOFactory factory) {
        // Every level is cleaned, not only the current one.
        for (WorkflowTokenAttributeStack stack : token.getAttributeStacks()) {
            for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
                try {
                    WorkflowTokenHelper.cleanSensitiveValues(attribute);
                } catch (Exception e) {
                    log.warn("Unable to clean attribute '" + attribute.getName() + "' of run '" + token.getId() + "'", e);
                    // When cleaning fails, the whole value is dropped so that no sensitive part
                    // remains.
                    attribute.setValue(null);
                }
            }
        }
        // The running password may hold the session of the run (see PasswordTokenUtils), so
        // clearing it drops that session.
        token.setRunningPassword(null);
    }

    public static void displayAttributeStack(Collection<WorkflowTokenAttribute> attributes) {
        // Returns before building the text unless debug logging is on.
        if (!log.isDebugEnabled() || attributes == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Attribute stack :");
        for (WorkflowTokenAttribute attribute : attributes) {
            text.append("\n\t").append(attribute.getName()).append(" [").append(attribute.getType()).append("] = ")
                    .append(attribute.getValue());
        }
        log.debug(text.toString());
    }
}
