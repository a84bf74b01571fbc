/*
 * Defines one field of a schema, with its id, label, description, data type, multiplicity, display
 * advice, permissible values and state, bound to XML directly through its fields. Identity rests
 * on the id alone through equals and hashCode, while equalsForAttributes compares every attribute.
 * transform builds a new Field whose id, state and permissible values pass through a
 * FieldPathTransformer, and visitDependencies reports the evaluator dependencies held by the state
 * and the permissible values.
 */
package com.vmware.vcac.platform.content.schema;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.rest.data.adapters.RestLocalizableStringAdapter;
import com.vmware.vcac.platform.util.ObjectUtil;
import com.vmware.vcac.platform.util.StringUtil;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.codehaus.jackson.annotate.JsonProperty;

@XmlAccessorType(XmlAccessType.FIELD)
public class Field implements FieldDefinition, Serializable {
    private static final long serialVersionUID = 1L;
    
    @XmlAttribute(required = true)
    protected String id;
    /**
     * Label and description go through RestLocalizableStringAdapter when bound to XML.
     */
    @XmlElement
    @XmlJavaTypeAdapter(RestLocalizableStringAdapter.class)
    protected String label;
    @XmlElement
    @XmlJavaTypeAdapter(RestLocalizableStringAdapter.class)
    protected String description;
    @XmlElement
    protected DataType dataType;
    /**
     * Annotated for both Jackson packages so either one serializes the flag under the name
     * isMultiValued, matching the XML attribute.
     */
    @XmlAttribute(name = "isMultiValued")
    @JsonProperty("isMultiValued")
    @com.fasterxml.jackson.annotation.JsonProperty("isMultiValued")
    protected boolean multiValued;
    @XmlAttribute
    protected DisplayAdvice displayAdvice;
    @XmlElement
    protected PermissibleValueList permissibleValues;
    /**
     * Starts as ElementState.DEFAULT, so a new Field has a state unless setState(null) is called.
     */
    @XmlElement
    protected ElementState state = ElementState.DEFAULT;
    
    @Override
    public String getId() {
        return id;
    }
    
    @Override
    public void setId(String id) {
        this.id = id;
    }
    
    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public boolean isMultiValued() {
        return multiValued;
    }

    @Override
    public void setMultiValued(boolean isMultiValued) {
        multiValued = isMultiValued;
    }

    @Override
    public DisplayAdvice getDisplayAdvice() {
        return displayAdvice;
    }
    
    @Override
    public void setDisplayAdvice(DisplayAdvice displayAdvice) {
        this.displayAdvice = displayAdvice;
    }
    
    @Override
    public PermissibleValueList getPermissibleValues() {
        return permissibleValues;
    }
    
    @Override
    public void setPermissibleValues(PermissibleValueList permissibleValues) {
        this.permissibleValues = permissibleValues;
    }
    
    @Override
    public ElementState getState() {
        return state;
    }
    
    @Override
    public void setState(ElementState state) {
        this.state = state;
    }
    
    /**
     * Only the state and the permissible values are visited, and either is skipped when null.
     */
    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {
        if (state != null) {
            state.visitDependencies(visitor);
        }
        if (permissibleValues != null) {
            permissibleValues.visitDependencies(visitor);
        }
    }
    
    @Override
    public Field transform(FieldPathTransformer transformation) {
        // The new Field starts with state DEFAULT, so a null state here yields DEFAULT in the copy
        // rather than null.
        Field item = new Field();
        if (state != null) {
            item.setState(state.transform(transformation));
        }
        // A null id stays null; otherwise the id is rewritten as a field path.
        if (id != null) {
            item.setId(transformation.transformPath(id));
        } 
        // Label, description, data type and display advice are shared by reference, not copied.
        item.setLabel(label);
        item.setDescription(description);
        item.setDataType(dataType);
        item.setMultiValued(multiValued);
        item.setDisplayAdvice(displayAdvice);
        if (permissibleValues != null) {
            item.setPermissibleValues(permissibleValues.transform(transformation));
        }
        return item;
    }

    /**
     * Equality uses only the id: two Fields both with id "a" but different labels are equal here
     * yet unequal under equalsForAttributes.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof Field)) {
            return false;
        }
        
        Field other = (Field)obj;
        
        return ObjectUtil.equalObjects(id, other.id);
    }
    
    @Override
    public int hashCode() {
        // Null and empty ids both hash to 0, which agrees with equals because an empty string's
        // own hash is also 0.
        return StringUtil.isNullOrEmpty(id) ? 0 : id.hashCode();
    }
    
    /**
     * Compares all eight attributes in turn and stops at the first difference; multiValued is
     * boxed to a Boolean for the comparison.
     */
    public boolean equalsForAttributes(Field other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!ObjectUtil.equalObjects(id, other.id)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(label, other.label)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(description, other.description)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(dataType, other.dataType)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(multiValued, other.multiValued)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(displayAdvice, other.displayAdvice)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(state, other.state)) {
            return false;
        }
        if (!ObjectUtil.equalObjects(permissibleValues, other.permissibleValues)) {
            return false;
        }
        return true;
    }
}
