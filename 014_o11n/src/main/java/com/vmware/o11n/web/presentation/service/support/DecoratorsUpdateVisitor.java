/*
 * Re-applies decorators after fields change, in one of two modes chosen by the dependent-field
 * set. With an empty set, it runs every decorator except binding and default ones on all elements.
 * With a non-empty set, it runs only data-binding decorators, and only on the listed elements. No
 * user values and no dependency graph are passed to the parent, so the parent never skips an
 * element for user input and never re-applies decorators on dependents.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.DataBindingDecorator;
import com.vmware.o11n.web.presentation.model.decorator.DefaultValueDecorator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DecoratorsUpdateVisitor extends DecoratorsInitializerVisitor {

    private Set<String> dependentFields = new HashSet<String>();
    /**
     * Matched by exact class, unlike the parent's instanceof test, so subclasses of these
     * decorator types are not skipped in the empty-set mode.
     */
    private final Set<Class<? extends BaseDecorator>> DATA_MODIFIERS = new HashSet<Class<? extends BaseDecorator>>();
    
    public DecoratorsUpdateVisitor(IVSOFactoryClient factory, Map<String, Attribute> fieldValues,
            Set<String> dependentFields) {
        super(factory, fieldValues, null, null);
        DATA_MODIFIERS.add(DataBindingDecorator.class);
        DATA_MODIFIERS.add(DefaultValueDecorator.class);
        // The set must not be null, because applyDecorators calls isEmpty on it for every element.
        this.dependentFields = dependentFields;
    }

    @Override
    protected void applyDecorators(PresentationElement element) {
        if (dependentFields.isEmpty()) {
            for(BaseDecorator decorator : element.getDecorators()) {
                if (DATA_MODIFIERS.contains(decorator.getClass())) {
                    continue;
                }
                applyDecorator(element, decorator);
            }
        } else if (dependentFields.contains(element.getIdentifier())) {
            for(BaseDecorator decorator : element.getDecorators()) {
                // Exact class comparison: subclasses of the binding decorator are not applied in
                // this mode.
                if (decorator.getClass().equals(DataBindingDecorator.class)) {
                    applyDecorator(element, decorator);
                }
            }
        }
    }
}
