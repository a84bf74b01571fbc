/*
 * Contract for a constraint on a presentation field. One method takes its settings from a type
 * qualifier value; the others validate a field or compute its values, both against a map of
 * current attribute values keyed by string.
 */
package com.vmware.o11n.web.presentation.service;

import ch.dunes.model.Attribute;
import ch.dunes.model.client.IVSOFactoryClient;
import ch.dunes.model.type.ConvertorException;
import ch.dunes.model.type.TypeQualifierValue;
import ch.dunes.model.type.UnsupportedTypeException;

import com.vmware.o11n.web.presentation.model.Field;

import java.util.Map;

public interface IConstraint {

	public void validate(Field field, IVSOFactoryClient factoryClient, Map<String, Attribute> currentValues);

	public void from(TypeQualifierValue constraint);

	public void calculateValues(Field field, IVSOFactoryClient factoryClient, Map<String, Attribute> currentValues)
			throws UnsupportedTypeException,ConvertorException;
}
