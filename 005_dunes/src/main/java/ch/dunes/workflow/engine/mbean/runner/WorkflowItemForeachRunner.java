/*
 * Runs a foreach item by calling an iteration workflow once for each element of its iterator-bound
 * array inputs. The loop position is kept in an "_iterator" number attribute on the token's
 * current attribute stack, so it survives between calls. Each execute validates the arrays and
 * advances the counter. It then returns a CallWorkflowResult for that index, or, once past the
 * end, removes the counter and returns a plain normal result. resume merges one iteration's
 * outputs into the item's outputs and answers with the iterate transition. Every failure path
 * removes the counter, so a later run starts again at index 0.
 */
package ch.dunes.workflow.engine.mbean.runner;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.Type;
import ch.dunes.model.type.TypeConverter;
import ch.dunes.model.type.UnsupportedTypeException;
import ch.dunes.model.workflow.TransitionType;
import ch.dunes.model.workflow.Workflow;
import ch.dunes.model.workflow.WorkflowItemForeach;
import ch.dunes.model.workflow.WorkflowToken;
import ch.dunes.model.workflow.WorkflowTokenAttribute;
import ch.dunes.workflow.engine.mbean.ArrayValueExtractor;
import ch.dunes.workflow.engine.mbean.ScriptExecutionException;
import ch.dunes.workflow.engine.mbean.helper.ExecutionWorkflowTokenAttribute;

import com.vmware.o11n.service.workflow.runtime.IExecutionContext;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Execution of workflow foreach item.
 * 
 */
public class WorkflowItemForeachRunner extends AbstractWorkflowItemRunner<WorkflowItemForeach> {

    /**
     * Builds the inputs for each index and folds each iteration's results back into the outputs.
     */
    private final ArrayValueExtractor arrayValueExtractor = new ArrayValueExtractor();

    public WorkflowItemForeachRunner(IVSOFactory workflowFactory) {
        super(workflowFactory);
    }

    @Override
    public ActivityResult execute(final ActivityContext context, final WorkflowToken token, final WorkflowItemForeach item,
            Collection<ExecutionWorkflowTokenAttribute> inputs, Collection<ExecutionWorkflowTokenAttribute> outputs) {
        ActivityResult result = new ActivityResult();
        try {
            int iterationLength;
            // Validation runs on every execute, not only the first, so the arrays are converted
            // and checked again on each iteration.
            try {
                iterationLength = validateAndReturnIterableAttributesLength(inputs, context.getFactory(), item.getDisplayName());
            } catch (Exception e) {
                cleanUpIteratorState(token);
                result.setResultTransition(TransitionType.exceptionInLoopInitializer);
                result.setException(new ScriptExecutionException(e.toString()));
                return result;
            }
            // Example with arrays of length 3: successive calls get 0, 1 and 2 and each starts an
            // iteration; the fourth gets 3, fails the range test and ends the loop. An empty array
            // ends the loop on the first call, at 0.
            final int currentIteration = updateIteratorState(token);
            if (currentIteration >= 0 && currentIteration < iterationLength) {
                Workflow currWorkflow = getWorkflowFactory().getWorkflowForId(item.getIterationElement().getReferencedId());
                currWorkflow.getWorkflowItems();
                // For each parameter of the iteration workflow, takes the element at
                // currentIteration from the matching inputs.
                final ArrayList<ExecutionWorkflowTokenAttribute> subInputs = arrayValueExtractor.populateIterationInputs(
                        currWorkflow.getParameters(), inputs, currentIteration);
                // The call uses this token's id as execution identifier and passes only this
                // index's inputs as arguments.
                return new CallWorkflowResult(new IExecutionContext() {
                    
                    private static final long serialVersionUID = 1L;

                    public boolean isCheckpointingEnabled() {
                        return true;
                    }

                    @Override
                    public String getWorkflowId() {
                        return item.getIterationElement().getReferencedId();
                    }

                    @Override
                    public String getPrincipalSessionId() {
                        return context.getPrincipalSessionId();
                    }

                    @Override
                    public String getPrincipal() {
                        return context.getPrincipal();
                    }

                    @Override
                    public String getExecutionIdentifier() {
                        return token.getId();
                    }

                    @Override
                    public Collection<? extends WorkflowTokenAttribute> getArguments() {
                        return subInputs;
                    }

                    @Override
                    public String getTenantId() {
                        return context.getTenantId();
                    }
                });
            } else {
                // The loop is finished: the counter is removed and the default result, normal
                // transition with no exception, is returned.
                cleanUpIteratorState(token);
            }

        } catch (Exception e) {
            result.setResultTransition(TransitionType.exception);
            result.setException(e);
            cleanUpIteratorState(token);
        }

        return result;
    }

    /**
     * Returns the index for this call. That is 0 when no counter exists yet; otherwise it is the
     * stored value plus one, written back as a number string through the shared converter.
     */
    private int updateIteratorState(WorkflowToken token) throws UnsupportedTypeException, ConvertorException {
        int currentIteration = getIteratorValue(token);
        if (currentIteration == -1) {
            currentIteration = 0;
            setAttributeValue("_iterator", "0", token);
        } else {
            TypeConverter sharedConverter = TypeConverter.getSharedConverter();
            currentIteration++;
            setAttributeValue("_iterator", sharedConverter.toString("number", Integer.valueOf(currentIteration)), token);
        }
        return currentIteration;
    }

    private void cleanUpIteratorState(WorkflowToken token) {
        undefineAttribute("_iterator", token);
    }

    @Override
    public ActivityResult resume(ActivityResult innerResult, ActivityContext context, WorkflowToken token, WorkflowItemForeach item,
            Collection<ExecutionWorkflowTokenAttribute> outputs) {

        Collection<ExecutionWorkflowTokenAttribute> resultAttr = innerResult.getResultAttributes();
        ActivityResult result = new ActivityResult();
        try {
            // The result's attributes become the current outputs merged with this iteration's
            // results, as built by the extractor.
            result.setResultAttributes(arrayValueExtractor.populateForeachIterationResult(outputs, resultAttr));
        } catch (UnsupportedTypeException e) {
            cleanUpIteratorState(token);
            return new ActivityResult(TransitionType.exception, e);
        } catch (ConvertorException e) {
            cleanUpIteratorState(token);
            return new ActivityResult(TransitionType.exception, e);
        } catch (Exception e) {
            cleanUpIteratorState(token);
            throw new RuntimeException(e);
        }
        // Every successful merge answers iterate; the loop ends only through the range test in
        // execute.
        result.setResultTransition(TransitionType.iterate);
        return result;
    }

    /**
     * Removes the loop counter so no stale index stays on the token after an error.
     */
    @Override
    public void cleanUpAfterException(WorkflowToken token) {
        cleanUpIteratorState(token);
    }

    /**
     * -1 means no counter exists; a stored value is parsed as a number by the shared converter and
     * truncated to int.
     */
    private int getIteratorValue(WorkflowToken token) throws UnsupportedTypeException, ConvertorException {
        String value = getCurrentAttributeValue("_iterator", token);
        if (value == null) {
            return -1;
        } else {
            return ((Number) TypeConverter.getSharedConverter().toObject("number", value, null)).intValue();
        }
    }

    /**
     * Checks every input marked as an iterator: it must have an array type, must not convert to
     * NULL_OBJECT, and all such arrays must share one length, which is returned. Inputs not marked
     * as iterators are ignored. -1 marks that none was found and leads to a
     * ScriptExecutionException. Example: iterator arrays of lengths 3 and 3 return 3, while 3 and
     * 4 throw.
     */
    private int validateAndReturnIterableAttributesLength(Collection<ExecutionWorkflowTokenAttribute> inputs, IVSOFactoryClient factory,
            String itemName) throws UnsupportedTypeException, ConvertorException, ScriptExecutionException {
        int expectedIterableLength = -1;
        for (ExecutionWorkflowTokenAttribute iterableAttr : inputs) {
            if (iterableAttr.isIterator()) {
                if (!Type.isArray(iterableAttr.getType())) {
                    throw new IllegalArgumentException("Iteration over non-array attributes is not supported: " + iterableAttr.getName());
                }

                Object iterableObject = TypeConverter.getSharedConverter().toObject(iterableAttr.getType(), iterableAttr.getValue(), factory);
                if (iterableObject == TypeConverter.NULL_OBJECT) {
                    throw new IllegalArgumentException("Cannot iterate over null objects: " +iterableAttr.getName());
                }

                if (expectedIterableLength != -1) {
                    if (Array.getLength(iterableObject) != expectedIterableLength) {
                        throw new IllegalArgumentException("Iteration over multiple arrays requires that they have the same length: " + iterableAttr.getName());
                    }
                } else {
                    expectedIterableLength = Array.getLength(iterableObject);
                }
            }
        }
        if (expectedIterableLength == -1) {
            throw new ScriptExecutionException(String.format("Workflow foreach item %s doesn't have any iterator binding", itemName));
        }
        
        return expectedIterableLength;
    }

    /**
     * Returns null when the current stack has no attribute of that name.
     */
    private String getCurrentAttributeValue(String attributeName, WorkflowToken workflowToken) {
        WorkflowTokenAttribute attr = getCurrentAttribute(attributeName, workflowToken.getCurrentAttributeStack());
        return attr != null ? attr.getStringValue() : null;
    }

    /**
     * Linear search that returns the first attribute with a matching name, or null.
     */
    private WorkflowTokenAttribute getCurrentAttribute(String attributeName, Collection<WorkflowTokenAttribute> attributeStack) {
        for (WorkflowTokenAttribute tokenAttr : attributeStack) {
            if (tokenAttr.getName().equals(attributeName)) {
                return tokenAttr;
            }
        }
        return null;
    }

    /**
     * Updates an existing attribute in place, or appends a new number-typed one to the current
     * stack when none exists.
     */
    private void setAttributeValue(String attributeName, String value, WorkflowToken workflowToken) {
        WorkflowTokenAttribute attr = getCurrentAttribute(attributeName, workflowToken.getCurrentAttributeStack());
        if (attr == null) {
            attr = new WorkflowTokenAttribute(attributeName, "number");
            attr.setValue(value);
            workflowToken.getCurrentAttributeStack().add(attr);
        } else {
            attr.setValue(value);
        }
    }

    /**
     * Removes only the first matching attribute; nothing happens if none exists.
     */
    private void undefineAttribute(String attributeName, WorkflowToken workflowToken) {
        WorkflowTokenAttribute attr = getCurrentAttribute(attributeName, workflowToken.getCurrentAttributeStack());
        if (attr != null) {
            workflowToken.getCurrentAttributeStack().remove(attr);
        }
    }


}
