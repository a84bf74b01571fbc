/*
 * Applies each element's decorators against the calculated field values during the first pass over
 * a presentation. Binding and default-value decorators are skipped for elements the user already
 * filled in, so user input wins. When such a decorator does run and a dependency graph is present,
 * the element is recorded. Any element that depends on it and was already visited then has its
 * binding and default decorators applied again, so it sees the new value. Decorator failures
 * become informational messages on the element instead of stopping the visit.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.IPresentationMessage;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PresentationElementVisitor;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.DataBindingDecorator;
import com.vmware.o11n.web.presentation.model.decorator.DefaultValueDecorator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DecoratorsInitializerVisitor implements PresentationElementVisitor {

    private IVSOFactoryClient factory;
    private Map<String, Attribute> calculatedFieldValues;
    private Map<String, Attribute> userFieldValues;
    /**
     * Elements whose data-modifying decorators have run, keyed by identifier. It is filled only
     * when a dependency graph is present and is used to find dependents that were visited earlier.
     */
    private Map<String, PresentationElement> alreadyProcessed = new HashMap<String, PresentationElement>();
    private Map<String, Set<String>> dependeciesGraph;

    /**
     * @param factory
     * @param fieldValues values that are gathered either from the default values of parameters and from initial user input
     * @param userFieldValues values that user has provided
     * @param dependenciesGraph reverse dependencies lookup: key is a parameter name and value is a set of parameter names
     */
    public DecoratorsInitializerVisitor(IVSOFactoryClient factory, Map<String, Attribute> fieldValues, 
            Map<String, Attribute> userFieldValues, Map<String, Set<String>> dependenciesGraph) {
        this.factory = factory;
        this.calculatedFieldValues = fieldValues;
        this.userFieldValues = userFieldValues;
        dependeciesGraph = dependenciesGraph;
    }

    /**
     * Groups, steps and fields all go through the same decorator handling.
     */
    public void visit(Group group) {
        visit((PresentationElement) group);
    }

    public void visit(StepInfo step) {
        visit((PresentationElement) step);
    }

    public void visit(Field field) {
        visit((PresentationElement) field);
    }

    public void visit(PresentationElement element) {
        if (element.getDecorators().isEmpty()) {
            return;
        }

        applyDecorators(element);
    }

    /**
     * Protected so subclasses can choose which decorators run. Each decorator goes through
     * applyDecorator, which catches its own errors, so one failure does not stop the rest.
     */
    protected void applyDecorators(PresentationElement element) {
        for (BaseDecorator decorator : element.getDecorators()) {
            applyDecorator(element, decorator);
        }
    }

    protected void applyDecorator(PresentationElement element, BaseDecorator decorator) {
        try {
            // An element with a user-provided value keeps it. Its data-modifying decorators are
            // not applied, and it is never recorded as processed.
            if (isDataModifyingDecorator(decorator) && hasUserProvidedValue(element.getIdentifier())) {
                return;
            }

            decorator.apply(element, this.factory, this.calculatedFieldValues);

            // Example: field B is visited first, then A's binding runs, and the graph maps A to
            // {B}. B's binding and default decorators are then applied again with A's new value in
            // the calculated map.
            if (isDataModifyingDecorator(decorator) && dependeciesGraph != null) {
                alreadyProcessed.put(element.getIdentifier(), element);
                Set<String> dependentFields = dependeciesGraph.get(element.getIdentifier());
                if (dependentFields != null) {
                    for (String dependentField : dependentFields) {
                        PresentationElement alreadyProcessedElement = alreadyProcessed.get(dependentField);
                        // A dependent that has not been visited yet will see the new value on its
                        // own visit. A dependent with user input keeps that input.
                        if (alreadyProcessedElement == null || hasUserProvidedValue(alreadyProcessedElement.getIdentifier())) {
                            continue;
                        }
                        // Decorators are re-applied by calling apply directly, so this goes only
                        // one level deep: dependents of the dependent are not revisited. An
                        // exception thrown here is reported on the original element, not on the
                        // dependent.
                        for (BaseDecorator decor : alreadyProcessedElement.getDecorators()) {
                            if (!isDataModifyingDecorator(decor)) {
                                continue;
                            }
                            decor.apply(alreadyProcessedElement, this.factory, this.calculatedFieldValues);
                        }
                    }
                }
            }
        } catch (UnsupportedTypeException e) {
            element.handleError(IPresentationMessage.Severity.INFO, "VCO-MSG0002", null, e);
        } catch (ConvertorException e) {
            element.handleError(IPresentationMessage.Severity.INFO, "VCO-CNV0001", null, e);
        } catch (Exception e) {
            String reason = String.format("<%3$s> while evaluating decorator <%1$s> for element <%2$s>",
                    decorator.getClass().getSimpleName(),
                    element.getIdentifier(),
                    e.getClass().getSimpleName());
            element.handleError(IPresentationMessage.Severity.INFO, reason, null, e);
        }
    }

    /**
     * A null user map means no element counts as user-provided.
     */
    private boolean hasUserProvidedValue(String id) {
        return userFieldValues != null && userFieldValues.containsKey(id);
    }

    /**
     * The instanceof test means subclasses of these two decorator types also count as
     * data-modifying.
     */
    private boolean isDataModifyingDecorator(BaseDecorator decorator) {
        return decorator instanceof DataBindingDecorator || decorator instanceof DefaultValueDecorator;
    }

}
