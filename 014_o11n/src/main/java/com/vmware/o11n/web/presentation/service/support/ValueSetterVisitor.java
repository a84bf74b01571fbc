/*
 * Copies submitted attribute values onto the primary fields of a presentation model. For each
 * primary field whose identifier is in the value map, the visitor clears old messages, converts
 * the attribute through the factory client and stores the result. Conversion failures become error
 * messages on the field. Groups, steps and other fields are left untouched.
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
import com.vmware.o11n.web.presentation.model.PrimaryField;
import com.vmware.o11n.web.presentation.model.StepInfo;

import java.util.Map;

public class ValueSetterVisitor implements PresentationElementVisitor {

	private Map<String, Attribute> fieldValues;

	private IVSOFactoryClient factory;

	/**
	 * Constructor of the Visitor Implementation.
	 */
	public ValueSetterVisitor(IVSOFactoryClient factory,
			Map<String, Attribute> fieldValues) {

		this.factory = factory;
		this.fieldValues = fieldValues;
	}

	public void visit(Group group) {

	}

	public void visit(StepInfo step) {

	}

	public void visit(Field field) {

		if (field instanceof PrimaryField) {

			String id = field.getIdentifier();

			// Fields with no entry in the map keep their current value and messages.
			if (fieldValues.containsKey(id)) {

				// Clearing comes first, so messages from earlier rounds are removed while any
				// error raised below stays on the field.
				field.getMessages().clear();

				Attribute value = fieldValues.get(id);

				try {

					// An attribute whose string value is null sets the field to null instead of
					// being converted. The map entry itself must not be null.
					if (value.getStringValue() != null) {

						((PrimaryField) field).setValueAsObject(value
								.getValue(factory));
					} else {
						((PrimaryField) field).setValueAsObject(null);
					}
				} catch (UnsupportedTypeException e) {
					// VCO-MSG0002 marks an unsupported type and VCO-CNV0001 a failed conversion.
					// Both are recorded at ERROR severity with no extra arguments.
					field.handleError(IPresentationMessage.Severity.ERROR,
							"VCO-MSG0002", null, e);
				} catch (ConvertorException e) {
					field.handleError(IPresentationMessage.Severity.ERROR,
							"VCO-CNV0001", null, e);
				}
			}
		}
	}

	@Override
	public void visit(PresentationElement element) {
		// Only primary fields are passed on to the Field overload, which checks for PrimaryField
		// again.
		if (element instanceof PrimaryField) {
			visit((PrimaryField) element);
		}
	}
}
