package com.vmware.o11n.web.presentation.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.vmware.o11n.web.common.model.Value;
import com.vmware.o11n.web.common.model.parameters.CompositeObject;
import com.vmware.o11n.web.presentation.model.constraint.BaseConstraint;
import com.vmware.o11n.web.presentation.model.constraint.ClientConstraint;
import com.vmware.o11n.web.presentation.model.constraint.Mandatory;
import com.vmware.o11n.web.presentation.model.constraint.NumberFormatConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RangeConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RegExpConstraint;
import com.vmware.o11n.web.presentation.model.constraint.RestrictDuplicatesConstraint;
import com.vmware.o11n.web.presentation.model.decorator.BaseDecorator;
import com.vmware.o11n.web.presentation.model.decorator.ClientDecorator;
import com.vmware.o11n.web.presentation.model.decorator.EnumeratedDecorator;
import com.vmware.o11n.web.presentation.model.decorator.MultilineDecorator;
import com.vmware.o11n.web.presentation.model.decorator.ReloadDecorator;
import com.vmware.o11n.web.presentation.model.decorator.SelectDecorator;
import com.vmware.o11n.web.presentation.service.IConstraint;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are written as a type attribute, then only the client constraints and client decorators;
 * server-only ones stay out of the XML and JSON.
 */
@XmlType(name = "field", propOrder =
{
	"type",
	"constraints",
	"clientDecorators"
})
@XmlAccessorType(XmlAccessType.FIELD)
public class Field extends PresentationElement
{
	@XmlAttribute private String type;

	// the field may have many constraints or decorators
	// here we keep both client and server part
	// client constraints are computed JIT through getters

	@XmlTransient
	@JsonIgnore private List<BaseConstraint> constraints = new ArrayList<BaseConstraint>();

	// parent field 
	@XmlTransient
	@JsonIgnore private Field parent;

	// Kept apart from the active constraints; nothing in this class reads or changes them except
	// the plain getter and setter.
	@XmlTransient
	@JsonIgnore private List<? extends BaseConstraint> dormantConstraints = new ArrayList<BaseConstraint>();

	public Field()
	{
	}

	// Child fields keep their value as a property of this parent's CompositeObject, so a parent is
	// needed before setValue.
	public Field(Field parent)
	{
		this.parent = parent;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@JsonProperty("constraints")
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
	@JsonSubTypes({
		@JsonSubTypes.Type(name = "mandatory", value = Mandatory.class),
		@JsonSubTypes.Type(name = "restrict-duplicates", value = RestrictDuplicatesConstraint.class),
		@JsonSubTypes.Type(name = "regexp", value = RegExpConstraint.class),
		@JsonSubTypes.Type(name = "number-range", value = RangeConstraint.class),
		@JsonSubTypes.Type(name = "number-format", value = NumberFormatConstraint.class)
	})
	@XmlElementWrapper(name = "constraints")
	@XmlElements({
		@XmlElement(name = "mandatory", type = Mandatory.class),
		@XmlElement(name = "restrict-duplicates", type = RestrictDuplicatesConstraint.class),
		@XmlElement(name = "regexp", type = RegExpConstraint.class),
		@XmlElement(name = "number-range", type = RangeConstraint.class),
		@XmlElement(name = "number-format", type = NumberFormatConstraint.class)
	})
	public List<? extends BaseConstraint> getConstraints()
	{
		// A fresh list on each call, so adding to the result does not change this field's
		// constraints.
		List<BaseConstraint> result = new ArrayList<BaseConstraint>();

		// pick the client constraints from the complete set
		// because we do not have a strict XML contract (declared at runtime)
		// we'll pick the client constraint only
		for (BaseConstraint constraint : constraints)
		{
			if (constraint instanceof ClientConstraint)
			{
				result.add(constraint);
			}
		}

		return result;
	}

	/**
	 * Gets the list containing both client and server side constraints
	 */
	@JsonIgnore
	public List<? extends BaseConstraint> getAllConstraints()
	{
		return constraints;
	}

	@JsonIgnore
	public void setConstraints(List<BaseConstraint> constraints)
	{
		this.constraints = constraints;
	}

	// Range constraints are merged rather than stacked, so a field holds at most one
	// RangeConstraint when only this method adds them; a second range narrows or widens the first
	// in place.
	public void addConstraint(IConstraint constraint)
	{
		boolean added = false;

		// a range constraint is merged into the first existing range constraint
		if (RangeConstraint.class.isInstance(constraint))
		{
			for (IConstraint c : constraints)
			{
				if (RangeConstraint.class.isInstance(c))
				{
					((RangeConstraint) c).merge((RangeConstraint) constraint);
					added = true;
					break;
				}
			}
		}

		if (!added)
		{
			// The cast throws ClassCastException for an IConstraint that is not a BaseConstraint.
			constraints.add((BaseConstraint) constraint);
		}
	}

	/**
	 * Decorators are picked from the first layer of decorators discriminating
	 * by type and only returning the client decorators
	 */
	@JsonProperty("decorators")
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
	@JsonSubTypes({
		@JsonSubTypes.Type(name = "chooser", value = SelectDecorator.class),
		@JsonSubTypes.Type(name = "refresh-on-change", value = ReloadDecorator.class),
		@JsonSubTypes.Type(name = "drop-down", value = EnumeratedDecorator.class),
		@JsonSubTypes.Type(name = "multiline", value = MultilineDecorator.class)
	})
	@XmlElementWrapper(name = "decorators")
	@XmlElements({
		@XmlElement(name = "chooser", type = SelectDecorator.class),
		@XmlElement(name = "refresh-on-change", type = ReloadDecorator.class),
		@XmlElement(name = "drop-down", type = EnumeratedDecorator.class),
		@XmlElement(name = "multiline", type = MultilineDecorator.class)
	})
	public List<? extends BaseDecorator> getClientDecorators()
	{
		// Only this element's own decorators are filtered, not those of parents or children.
		List<? extends BaseDecorator> decorators = super.getDecorators();

		List<BaseDecorator> result = new ArrayList<BaseDecorator>();

		// pick client only decorators
		for (BaseDecorator decorator : decorators)
		{
			if (decorator instanceof ClientDecorator)
			{
				result.add(decorator);
			}
		}

		return result;
	}

	/**
	 * Get the value of a field by resolving the property from its composite parent
	 */
	public Value getValue()
	{
		// A field with no parent, or whose parent has no value yet, reads as null; the parent's
		// value is looked up recursively up the chain.
		if (parent != null && parent.getValue() != null)
		{
			if (!doesValueSupportProperties(parent.getValue()))
			{
				// the parent's value has no properties to read from
				return null;
			}

			// get the value from the parent
			// the field's value is a property
			CompositeObject parentComposite = (CompositeObject) parent.getValue();
			// The property key is this field's identifier, so two sibling fields with the same id
			// share one value.
			return getPropertyFromValue(parentComposite, getIdentifier());
		}

		return null;
	}

	/**
	 * Set the value of this field by storing it as a property of the composite parent
	 */
	public void setValue(Value value)
	{
		// set the fields value
		if (parent.getValue() == null)
		{
			// instantiate a composite value for the parent before setting
			// this handles new objects that have no previous value
			parent.setValue(new CompositeObject(parent.getType()));
		}

		// check if the parent's value supports properties
		if (!doesValueSupportProperties(parent.getValue()))
		{
			// Reached when the parent already holds a value that is not a CompositeObject; the
			// existing value is never replaced. With no parent at all the call above throws
			// NullPointerException instead.
			throw new IllegalStateException(String.format("The type of field %1$s type doesn't support child fields",
			        parent.getIdentifier()));
		}

		// update the actual value
		CompositeObject parentComposite = (CompositeObject) parent.getValue();
		setPropertyToValue(parentComposite, getIdentifier(), value);
	}

	private boolean doesValueSupportProperties(Value value)
	{
		return value instanceof CompositeObject;
	}

	private Value getPropertyFromValue(CompositeObject value, String propKey)
	{
		return value.get(propKey);
	}

	private void setPropertyToValue(CompositeObject value, String propKey, Value propValue)
	{
		value.put(propKey, propValue);
	}

	/**
	 * Get the parent field of this field
	 */
	@JsonIgnore
	public Field getParentField()
	{
		return parent;
	}

	// JAXB callback: the parent is restored from the enclosing XML element, since the parent link
	// itself is not serialized.
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
	{
		// only a field can be the parent of a field
		if (parent instanceof Field)
		{
			this.parent = (Field) parent;
		}
	}

	@Override
	public void accept(PresentationElementVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		// Exact class match, so a Field never equals an instance of a subclass with the same id
		// and type.
		if (getClass() != obj.getClass())
		{
			return false;
		}

		Field other = (Field) obj;

		String id = this.getIdentifier();
		String otherId = other.getIdentifier();
		if ((id == null) ? (otherId != null) : !id.equals(otherId))
		{
			return false;
		}

		if ((this.type == null) ? (other.type != null) : !this.type.equals(other.type))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Uses the same id and type as equals, keeping the two consistent; the parent, value and
		// constraints are ignored.
		int hash = 7;

		String id = this.getIdentifier();
		hash = 83 * hash + ((id == null) ? 0 : id.hashCode());
		hash = 83 * hash + ((this.type == null) ? 0 : this.type.hashCode());

		return hash;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		// The label stays as it is for every subclass.
		builder.append("CompositeField [type=");
		builder.append(this.getType());
		builder.append(", id=");
		builder.append(this.getIdentifier());
		builder.append("]");
		return builder.toString();
	}

	public void setDormantConstraints(List<? extends BaseConstraint> dormantConstraints)
	{
		this.dormantConstraints = dormantConstraints;
	}

	public List<? extends BaseConstraint> getDormantConstraints()
	{
		return dormantConstraints;
	}
}
