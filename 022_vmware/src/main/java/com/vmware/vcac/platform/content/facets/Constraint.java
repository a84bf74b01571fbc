/*
 * Abstract base for constraints and behaviors that each hold one Evaluator deciding their value.
 * Subclasses are told apart in JSON by a "type" property and in XML by JAXB type names, and the
 * evaluator is stored under "value". Copying rests on cloneWithValue: clone reuses the same
 * evaluator, and transform clones with a transformed one, so subclasses supply that factory and a
 * merge rule. Dependency visits go to the evaluator, and equality combines the concrete class with
 * evaluator equality.
 */
package com.vmware.vcac.platform.content.facets;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vmware.vcac.platform.content.evaluators.Evaluator;
import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.evaluators.HasFieldDependencies;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.util.Assert;
import com.vmware.vcac.platform.util.ObjectUtil;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@XmlType(name = "constraint")
@XmlSeeAlso({
    // The XmlSeeAlso list names the same subclasses as both JsonSubTypes lists.
    DisplayTextBehavior.class,
    NullDisplayTextBehavior.class,
    DefaultValueBehavior.class,
    IncrementBehavior.class,
    FixedValueConstraint.class,
    MandatoryConstraint.class,
    MaxCardinalityConstraint.class,
    MaxValueConstraint.class,
    MaxLengthConstraint.class,
    MinLengthConstraint.class,
    MinCardinalityConstraint.class,
    MinValueConstraint.class,
    ReadOnlyConstraint.class,
    RegexpConstraint.class,
    VisibilityConstraint.class,
    ResetValueBehavior.class,
})
@XmlAccessorType(XmlAccessType.FIELD)
@JsonTypeInfo(
        use=JsonTypeInfo.Id.NAME,
        include=JsonTypeInfo.As.PROPERTY,
        property="type")
@com.fasterxml.jackson.annotation.JsonTypeInfo(
        use=com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME,
        include=com.fasterxml.jackson.annotation.JsonTypeInfo.As.PROPERTY,
        property="type")
@JsonSubTypes({
    // These names are the JSON "type" values. Two differ from the names FacetTypeRegistry uses:
    // "derivedValue" versus "fixedValue", and "visible" versus "visibility". The two name sets
    // cannot be swapped for one another.
    @JsonSubTypes.Type(value=DisplayTextBehavior.class, name="displayText"),
    @JsonSubTypes.Type(value=NullDisplayTextBehavior.class, name="nullDisplayText"),
    @JsonSubTypes.Type(value=DefaultValueBehavior.class, name="defaultValue"),
    @JsonSubTypes.Type(value=IncrementBehavior.class, name="increment"),
    @JsonSubTypes.Type(value=FixedValueConstraint.class, name="derivedValue"),
    @JsonSubTypes.Type(value=MandatoryConstraint.class, name="mandatory"),
    @JsonSubTypes.Type(value=MaxCardinalityConstraint.class, name="maxCardinality"),
    @JsonSubTypes.Type(value=MaxValueConstraint.class, name="maxValue"),
    @JsonSubTypes.Type(value=MaxLengthConstraint.class, name="maxLength"),
    @JsonSubTypes.Type(value=MinLengthConstraint.class, name="minLength"),
    @JsonSubTypes.Type(value=MinCardinalityConstraint.class, name="minCardinality"),
    @JsonSubTypes.Type(value=MinValueConstraint.class, name="minValue"),
    @JsonSubTypes.Type(value=ReadOnlyConstraint.class, name="readOnly"),
    @JsonSubTypes.Type(value=RegexpConstraint.class, name="regex"),
    @JsonSubTypes.Type(value=VisibilityConstraint.class, name="visible"),
    @JsonSubTypes.Type(value=ResetValueBehavior.class, name="resetValue")
    })
@com.fasterxml.jackson.annotation.JsonSubTypes({
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=DisplayTextBehavior.class, name="displayText"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=NullDisplayTextBehavior.class, name="nullDisplayText"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=DefaultValueBehavior.class, name="defaultValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=IncrementBehavior.class, name="increment"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=FixedValueConstraint.class, name="derivedValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MandatoryConstraint.class, name="mandatory"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MaxCardinalityConstraint.class, name="maxCardinality"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MaxValueConstraint.class, name="maxValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MaxLengthConstraint.class, name="maxLength"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MinLengthConstraint.class, name="minLength"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MinCardinalityConstraint.class, name="minCardinality"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=MinValueConstraint.class, name="minValue"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=ReadOnlyConstraint.class, name="readOnly"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=RegexpConstraint.class, name="regex"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=VisibilityConstraint.class, name="visible"),
    @com.fasterxml.jackson.annotation.JsonSubTypes.Type(value=ResetValueBehavior.class, name="resetValue")
    })
public abstract class Constraint implements Serializable, HasFieldDependencies {

    private static final long serialVersionUID = 1L;

    // With field access, JAXB reads and writes this field directly as a required, non-nillable
    // element. Both Jackson versions map it to the "value" property.
    @XmlElement(name = "value", required = true, nillable = false)

    @JsonProperty("value")
    @org.codehaus.jackson.annotate.JsonProperty("value")
    protected Evaluator value;

    // This constructor leaves value null, and FacetTypeRegistry builds its prototypes with it
    // before only calling cloneWithValue on them. visitDependencies, hashCode and transform
    // dereference value, so they need one set first.
    protected Constraint() { }

    // Assert.notNull rejects a null evaluator, so constraints built through this constructor
    // always hold one.
    protected Constraint(Evaluator value) {
        Assert.notNull(value, "Value was null.");
        this.value = value;
    }

    public final Evaluator getValue() {
        return this.value;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        value.visitDependencies(visitor);
    }

    public abstract Constraint mergeConstraint(Constraint other);

    @Override
    public Constraint clone() {
        return cloneWithValue(this.value);
    }

    /**
     * Clones this constraint with a different value.
     * @param value the value of the clone
     * @return the cloned constraint
     */
    public abstract Constraint cloneWithValue(Evaluator value);

    @Override
    public Constraint transform(FieldPathTransformer transformation) {
        Assert.notNull(transformation, "Transformation was null");
        // Per Evaluator's contract, this returns a copy with field references rewritten.
        // cloneWithValue then builds a new constraint around it, leaving this one untouched.
        Evaluator newValue = this.value.transform(transformation);
        return cloneWithValue(newValue);
    }

    @Override
    public int hashCode() {
        // XOR of the concrete class's hash and the evaluator's hash, which fits equals requiring
        // both to match. A non-null value is needed here.
        return getClass().hashCode() ^ value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof Constraint)) { return false; }
        Constraint other = (Constraint) obj;
        // Comparing getClass() keeps two different subclasses apart even when they hold equal
        // evaluators, which instanceof alone would not do.
        return ObjectUtil.equalObjects(getClass(), other.getClass())
            && ObjectUtil.equalObjects(value, other.getValue());
    }

}
