/*
 * Runs every constraint of each field it visits, passing each one the factory client and the map
 * of submitted attribute values given to the constructor. Groups and steps are visited but get no
 * checks.
 */
package com.vmware.o11n.web.presentation.service.support;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;

import com.vmware.o11n.web.presentation.model.Field;
import com.vmware.o11n.web.presentation.model.Group;
import com.vmware.o11n.web.presentation.model.PresentationElement;
import com.vmware.o11n.web.presentation.model.PresentationElementVisitor;
import com.vmware.o11n.web.presentation.model.StepInfo;
import com.vmware.o11n.web.presentation.model.constraint.BaseConstraint;

import java.util.List;
import java.util.Map;

/**
 * Walks through all the Field instances in a PresentationModel and calls
 * validation on each of them
 */

public class ValidationVisitor implements PresentationElementVisitor {

	private IVSOFactoryClient factory;
	private Map<String, Attribute> fieldValues;

	public ValidationVisitor(IVSOFactoryClient factory,
			Map<String, Attribute> fieldValues) {
		this.factory = factory;
		this.fieldValues = fieldValues;
	}

	public void visit(Group group) {

	}

	public void visit(StepInfo step) {

	}

	public void visit(Field field) {
		// The list must not be null. Constraints run in list order, and nothing here ends the loop
		// early, so every constraint of the field is called.
		List<? extends BaseConstraint> constraints = field.getAllConstraints();

		for (BaseConstraint constraint : constraints) {
			constraint.validate(field, factory, fieldValues);
		}
	}

	@Override
	public void visit(PresentationElement element) {
		// Elements that are not fields are ignored at this generic entry point.
		if (element instanceof Field) {
			visit((Field) element);
		}
	}
}
