/*
 * Computes the values of every constraint on each field of a presentation, using the current field
 * values, and then runs the shared field post-processing. Type and conversion failures become
 * informational messages on the field and do not stop the visit. Groups and steps are left
 * untouched.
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
import com.vmware.o11n.web.presentation.model.constraint.BaseConstraint;

import java.util.List;
import java.util.Map;

public class ConstraintsInitializerVisitor implements PresentationElementVisitor {

    private IVSOFactoryClient factory;
    private Map<String, Attribute> fieldValues;

    public ConstraintsInitializerVisitor(IVSOFactoryClient factory, Map<String, Attribute> fieldValues){
        this.factory = factory;
        this.fieldValues = fieldValues;
    }

    public void visit(Group group) {
    }

    public void visit(StepInfo step) {
    }

    public void visit(Field field) {
        // Active constraints are computed before dormant ones. A null list is skipped.
        if (field.getAllConstraints() != null) {
            calculateConstraintsValues(field, field.getAllConstraints());
        }

        if (field.getDormantConstraints() != null) {
            calculateConstraintsValues(field, field.getDormantConstraints());
        }

        // Runs after all constraint values are computed, and runs even when the field has no
        // constraints.
        PresentationUtils.postProcessField(field, this.factory);
    }

    private void calculateConstraintsValues(Field field, List<? extends BaseConstraint> constraints) {
        for (BaseConstraint constraint : constraints) {
            // Each constraint is caught on its own, so a failing one records a message and the
            // loop goes on to the next.
            try {
                constraint.calculateValues(field, this.factory, this.fieldValues);
            } catch (UnsupportedTypeException e) {
                field.handleError(IPresentationMessage.Severity.INFO, "VCO-MSG0002", null, e);
            } catch (ConvertorException e) {
                field.handleError(IPresentationMessage.Severity.INFO, "VCO-CNV0001", null, e);
            }
        }
    }

    /**
     * Only fields are handled through this generic entry point; any other element is ignored.
     */
    public void visit(PresentationElement element) {
        if (element instanceof Field) {
            visit((Field) element);
        }

    }

}
