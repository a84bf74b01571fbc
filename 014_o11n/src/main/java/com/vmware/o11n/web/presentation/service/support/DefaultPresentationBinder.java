/*
 * Binds submitted parameter values to a presentation execution and runs the visitor passes that
 * set values, decorators and constraints, then reports ERROR messages found in the step tree.
 * doBind builds two maps. The calculated map merges holder attributes, previous execution values
 * and the new inputs over every declared parameter. The user-input map holds only the inputs that
 * match a declared parameter. The value, decorator and constraint visitors all share these maps,
 * so doBind must run before any of them. Error queries walk steps, groups and fields and can skip
 * hidden ones.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;
import ch.dunes.model.IParameter;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.presentation.PresentationElement;
import ch.dunes.model.presentation.PresentationParameter;

import com.vmware.o11n.sdk.common.Parameter;
import com.vmware.o11n.web.common.model.WsParameter;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.IPresentationMessage;
import com.vmware.o11n.web.presentation.model.PresentationExecution;
import com.vmware.o11n.web.presentation.model.PresentationMessageInfo;
import com.vmware.o11n.web.presentation.model.PrimaryField;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.ValidationErrors;
import com.vmware.o11n.web.presentation.repository.PresentationRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default presentation binder implementation.
 */
public class DefaultPresentationBinder extends PresentationBinder {

    /**
     * Supplies parameter definitions, stored attributes and both dependency lookups used by the
     * decorator passes.
     */
    private final PresentationRepository.PresentationHolder holder;
    private IVSOFactoryClient factoryClient;
    /**
     * Replaced on each bind. The visitors receive this same map, updateDecorators writes into it,
     * and getValues exposes a read-only view of it.
     */
    private Map<String, Attribute>  calculatedValues = new HashMap<String, Attribute>();
    /**
     * The initial decorator pass uses this map to leave user-filled elements alone.
     */
    private Map<String, Attribute>  userInputValues = new HashMap<String, Attribute>();

    public DefaultPresentationBinder(PresentationExecution execution, PresentationRepository.PresentationHolder holder, IVSOFactoryClient factoryClient) {
        super(execution);
        this.holder = holder;
        this.factoryClient = factoryClient;
    }

    @Override
    protected void doBind(List<com.vmware.o11n.sdk.common.Parameter> parameters) {
        // The value setter receives the merged calculated map, not only the raw inputs.
        this.calculatedValues = mergeWithCurrentAttributes(parameters);
        this.userInputValues = toAttributes(parameters);
        getPresentationExecution().accept(new ValueSetterVisitor(this.factoryClient, calculatedValues));
    }

    private Map<String, Attribute> toAttributes(List<Parameter> parameters) {
        Map<String, Attribute> result = new HashMap<String, Attribute>();
        Map<String, IParameter> params = this.holder.parameters;
        // An input with no matching definition is dropped. Otherwise the attribute takes its name
        // and type from the definition and its value from the input.
        for (Parameter param : parameters) {
            IParameter paramDefinition = params.get(param.getName());
            if (paramDefinition != null) {
                result.put(param.getName(), new Attribute(paramDefinition.getName(), paramDefinition.getType(), param.getValue()));
            }
        }
        return result;
    }

    /**
     * Precedence from lowest to highest: holder attributes, non-null values already on the
     * execution, then submitted inputs. A declared parameter with no value anywhere gets a typed
     * attribute with no value. Example: the execution holds x=1 and the input has x=2, so x ends
     * as 2, and a declared y with no value becomes an empty attribute of y's type.
     */
    private Map<String, Attribute> mergeWithCurrentAttributes(List<Parameter> parameters) {
        Map<String, Attribute> result = gatherCurrentValues();

        Map<String, Parameter> inputs = new HashMap<String, Parameter>();
        for (Parameter p : parameters) {
            // A later parameter with the same name overwrites an earlier one.
            inputs.put(p.getName(), p);
        }

        Map<String, IParameter> params = this.holder.parameters;
        for(Map.Entry<String, IParameter> entry : params.entrySet()) {
            IParameter p = entry.getValue();
            Attribute attribute = new Attribute(p.getName(), p.getType());
            if (inputs.containsKey(p.getName())) {
                attribute.setValueAsString(inputs.get(p.getName()).getValue());
                result.put(p.getName(), attribute);
            } else {
                // A value gathered earlier is kept rather than replaced by an empty attribute.
                if (!result.containsKey(p.getName())) {
                    result.put(p.getName(), attribute);
                }
            }
        }
        return result;
    }

    protected PresentationRepository.PresentationHolder getPresentationHolder() {
        return this.holder;
    }

    private Map<String, Attribute> gatherCurrentValues() {
        Map<String, Attribute> currentValues = new HashMap<String, Attribute>();
        Collection<Attribute> attributes = this.holder.attributes;
        for (Attribute attribute : attributes) {
            currentValues.put(attribute.getName(), attribute);
        }

        List<WsParameter> oldValues = getPresentationExecution().getParameters();
        for (WsParameter param : oldValues) {
            // A null value is skipped, so it never overwrites a stored attribute of the same name.
            if (param.getValue() == null) {
                continue;
            }
            Attribute attribute = new Attribute(param.getName(), param.getType());
            attribute.setValueAsString(param.getValue().toString());
            currentValues.put(param.getName(), attribute);
        }

        return currentValues;
    }

    /**
     * Order matters: bind, initial decorator pass, field updates, then constraints. This way the
     * constraints are computed from the values the decorators set.
     */
    public void initializeAndUpdate(List<Parameter> parameters, List<String> updatedFields) {
        doBind(parameters);
        initializeDecorators();

        updateDecorators(updatedFields);
        
        applyConstraints();
    }

    /**
     * Like initializeAndUpdate but without the initial decorator pass. If updatedFields is null or
     * empty, no decorator runs at all.
     */
    public void updateOnly(List<Parameter> parameters, List<String> updatedFields) {
        doBind(parameters);
        updateDecorators(updatedFields);
        applyConstraints();
        
    }

    public Map<String, Attribute> getValues() {
        // A later bind assigns a new map, so a view obtained earlier keeps showing the old values.
        return Collections.unmodifiableMap(this.calculatedValues);
    }

    public void validate() {
        getPresentationExecution().accept(new ValidationVisitor(this.factoryClient, calculatedValues));
    }

    /**
     * Returns true at the first field with an ERROR message. When hidden elements are ignored, a
     * hidden step or group also hides all of its fields.
     */
    public boolean hasErrors(boolean ignoreErrorsInHiddenFields) {
        PresentationExecution execution = getPresentationExecution();
        List<StepInfo> steps = execution.getSteps();
        for (StepInfo step : steps) {
            if (hasErrors(step, ignoreErrorsInHiddenFields)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Collects every ERROR message from all steps, using the same hiding rule as hasErrors.
     */
    public ValidationErrors getValidationErrors(boolean ignoreErrorsInHiddenFields) {
        ValidationErrors errors = new ValidationErrors("");
        PresentationExecution execution = getPresentationExecution();
        List<StepInfo> steps = execution.getSteps();
        for (StepInfo step : steps) {
            ValidationErrors stepErrors = getValidationErrors(step, ignoreErrorsInHiddenFields);
            errors.addAllErrors(stepErrors);
        }
        return errors;
    }

    private void initializeDecorators() {
        getPresentationExecution().accept(
                new DecoratorsInitializerVisitor(this.factoryClient, calculatedValues, userInputValues,
                        getPresentationHolder().dependenciesGraph));
    }

    /**
     * For each changed field, the user's value replaces the calculated one, and binding decorators
     * run on the fields that depend on it, transitively. A final pass with an empty set then runs
     * all non-data decorators on every element.
     */
    private void updateDecorators(List<String> updatedFields) {
        if (updatedFields == null || (updatedFields.size() == 0)) {
            return;
        }

        for (String updatedField : updatedFields) {
            if (this.userInputValues.containsKey(updatedField)) {
                this.calculatedValues.put(updatedField, this.userInputValues.get(updatedField));
            }
            // Each changed field gets a new visited set, so cycle protection applies only within
            // that field's chain.
            applyUpdateOnDependentFields(updatedField, new HashSet<String>());
        }

        getPresentationExecution().accept(
                new DecoratorsUpdateVisitor(this.factoryClient, calculatedValues, new HashSet<String>()));
    }
    
    private void applyConstraints(){
        getPresentationExecution().accept(
                new ConstraintsInitializerVisitor(this.factoryClient, calculatedValues));
    }

    /**
     * Depth-first walk over direct dependencies: each level binds all its unvisited direct
     * dependents in one visitor pass, then recurses into each of them. The field leaves visited
     * when it is done, so the set holds only the current path. Cycles are cut, but a field reached
     * by two paths is handled twice. Example: with A→{B,C} and B→{C}, A's pass binds B and C, B's
     * pass binds C again, and C is then walked once from B and once from A.
     */
    private void applyUpdateOnDependentFields(String updatedField, Set<String> visited) {
        visited.add(updatedField);

        Set<String> dependentFields = computeDirectDependencies(updatedField);
        dependentFields.removeAll(visited);
        if (dependentFields.size() != 0) {
            getPresentationExecution().accept(
                    new DecoratorsUpdateVisitor(this.factoryClient, calculatedValues, dependentFields));
        }

        for (String field : dependentFields) {
            if (visited.contains(field)) {
                continue;
            }
            applyUpdateOnDependentFields(field, visited);
        }
        visited.remove(updatedField);

    }

    /**
     * Only dependents that are presentation parameters contribute names. Returns a new mutable
     * set, which the caller trims of visited names.
     */
    private Set<String> computeDirectDependencies(String updatedField) {
        List<PresentationElement> dependentElements = getPresentationHolder() .directDependencies
                .getDependenciesForParameterName(updatedField);
        Set<String> dependentValues = new HashSet<String>();
        if (dependentElements == null) {
            return dependentValues;
        }
        for (PresentationElement el : dependentElements) {
            if (el instanceof PresentationParameter) {
                dependentValues.add(((PresentationParameter) el).getParameterName());
            }
        }

        return dependentValues;
    }

    private boolean hasErrors(StepInfo step, boolean ignoreErrorsInHiddenFields) {
        if (ignoreErrorsInHiddenFields && step.isHidden()) {
            return false;
        }
        // Any step element that is not a primary field is cast to Group.
        for (com.vmware.o11n.web.presentation.model.PresentationElement element : step.getElements()) {
            if (element instanceof PrimaryField) {
                if (hasErrors((PrimaryField) element, ignoreErrorsInHiddenFields)) {
                    return true;
                }
            } else {
                if (hasErrors((Group) element, ignoreErrorsInHiddenFields)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean hasErrors(Group group, boolean ignoreErrorsInHiddenFields) {
        if (ignoreErrorsInHiddenFields && group.isHidden()) {
            return false;
        }
        for (PrimaryField field : group.getFields()) {
            if (hasErrors(field, ignoreErrorsInHiddenFields)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only ERROR severity counts. The INFO messages recorded by the decorator and constraint
     * visitors do not.
     */
    private boolean hasErrors(PrimaryField field, boolean ignoreErrorsInHiddenFields) {
        if (ignoreErrorsInHiddenFields && field.isHidden()) {
            return false;
        }
        if (!field.getMessages().isEmpty()) {
            for (PresentationMessageInfo message : field.getMessages()) {
                if (message.getSeverity() == IPresentationMessage.Severity.ERROR) {
                    return true;
                }
            }
        }

        return false;
    }
    
    private ValidationErrors getValidationErrors(StepInfo step, boolean ignoreErrorsInHiddenFields) {
        ValidationErrors errors = new ValidationErrors("");
        
        if (ignoreErrorsInHiddenFields && step.isHidden()) {
            return errors;
        }
        for (com.vmware.o11n.web.presentation.model.PresentationElement element : step.getElements()) {
            ValidationErrors fieldErrors;
            if (element instanceof PrimaryField) {
                fieldErrors = getValidationErrors((PrimaryField) element, ignoreErrorsInHiddenFields);
            } else {
                fieldErrors = getValidationErrors((Group) element, ignoreErrorsInHiddenFields);
            }
            errors.addAllErrors(fieldErrors);
        }
        
        return errors;
    }
    
    private ValidationErrors getValidationErrors(Group group, boolean ignoreErrorsInHiddenFields) {
        ValidationErrors errors = new ValidationErrors("");
        
        if (ignoreErrorsInHiddenFields && group.isHidden()) {
            return errors;
        }
        for (PrimaryField field : group.getFields()) {
           ValidationErrors fieldErrors = getValidationErrors(field, ignoreErrorsInHiddenFields);
           errors.addAllErrors(fieldErrors);
        }

        return errors;
    }
    
    private ValidationErrors getValidationErrors(PrimaryField field, boolean ignoreErrorsInHiddenFields) {
        ValidationErrors errors = new ValidationErrors("");
        if (ignoreErrorsInHiddenFields && field.isHidden()) {
            return errors;
        }
        if (!field.getMessages().isEmpty()) {
            for (PresentationMessageInfo message : field.getMessages()) {
                if (message.getSeverity() == IPresentationMessage.Severity.ERROR) {
                    // Each ERROR message becomes a rejection keyed by the field's display name,
                    // with the message code, the message itself as argument and its summary as
                    // default text.
                    errors.rejectValue(field.getDisplayName(), message.getCode(), new Object[]{message}, message.getSummary());
                  
                }
            }
        }

        return errors;
    }

}
