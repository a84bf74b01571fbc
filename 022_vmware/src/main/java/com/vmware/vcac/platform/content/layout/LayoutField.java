/*
 * Holds one form field inside a layout: its id, label, description, data type, multi-valued flag,
 * display advice, permissible values, element state, label size, optional column fields and an
 * optional detail layout, all mapped to XML and JSON by annotations. visitDependencies forwards
 * the dependency visitor to the state, permissible values and detail layout. transform builds a
 * new field in which the id, state and permissible values are rewritten by the path transformer
 * and the rest is copied. equalsForAttributesInternal compares every attribute, the columns
 * position by position.
 */
package com.vmware.vcac.platform.content.layout;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.schema.DataType;
import com.vmware.vcac.platform.content.schema.DisplayAdvice;
import com.vmware.vcac.platform.util.ObjectUtil;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A field that is displayed in a Layout. This implementation represents an
 * instance of a Field which is defined by a field description and associated
 * facets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layoutField")
public class LayoutField extends LayoutFlowElement
   implements
      FieldDefinition {

   private static final long serialVersionUID = 1L;

   @XmlAttribute(required = true)
   protected String id;
   @XmlElement
   protected String label;
   @XmlElement
   protected String description;
   @XmlElement
   protected DataType dataType;
   /**
    * The same name "isMultiValued" is declared for XML and for both Jackson annotation packages,
    * so every serializer reads and writes the flag under one key.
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
    * Starts as DEFAULT, but setState accepts null, which is why visitDependencies and transform
    * test it for null.
    */
   @XmlElement
   protected ElementState state = ElementState.DEFAULT;

   @XmlAttribute(required = false)
   protected Integer labelSize;

   /**
    * Serialized as a "columns" wrapper with one "column" element per entry; the field stays null
    * when none are set, and getColumns hides that from callers.
    */
   @XmlElementWrapper(name = "columns", required = false)
   @XmlElement(name = "column", type = LayoutField.class)
   @JsonProperty("columns")
   @com.fasterxml.jackson.annotation.JsonProperty("columns")
   protected List<LayoutField> columns;

   @XmlElement
   protected Layout detailLayout;


   @Override
   public String getId()
   {
      return id;
   }

   @Override
   public void setId(String id)
   {
      this.id = id;
   }

   @Override
   public String getLabel()
   {
      return label;
   }

   @Override
   public void setLabel(String label)
   {
      this.label = label;
   }

   @Override
   public String getDescription()
   {
      return description;
   }

   @Override
   public void setDescription(String description)
   {
      this.description = description;
   }

   @Override
   public DataType getDataType()
   {
      return dataType;
   }

   @Override
   public void setDataType(DataType dataType)
   {
      this.dataType = dataType;
   }

   @Override
   public boolean isMultiValued()
   {
      return multiValued;
   }

   @Override
   public void setMultiValued(boolean isMultiValued)
   {
      this.multiValued = isMultiValued;
   }

   @Override
   public DisplayAdvice getDisplayAdvice()
   {
      return displayAdvice;
   }

   @Override
   public void setDisplayAdvice(DisplayAdvice displayAdvice)
   {
      this.displayAdvice = displayAdvice;
   }

   @Override
   public PermissibleValueList getPermissibleValues()
   {
      return permissibleValues;
   }

   @Override
   public void setPermissibleValues(PermissibleValueList permissibleValues)
   {
      this.permissibleValues = permissibleValues;
   }

   @Override
   public ElementState getState()
   {
      return state;
   }

   @Override
   public void setState(ElementState state)
   {
      this.state = state;
   }

   public List<LayoutField> getColumns()
   {
      // A null list becomes an empty list so callers can iterate without a null check; otherwise
      // the stored list itself is returned, so changes made through it change this field.
      if (columns == null) {
         return Collections.emptyList();
      } else {
         return columns;
      }
   }

   public void setColumns(List<LayoutField> columns)
   {
      this.columns = columns;
   }

   public Layout getDetailLayout()
   {
      return detailLayout;
   }

   public void setDetailLayout(Layout detailLayout)
   {
      this.detailLayout = detailLayout;
   }

   @Override
   public void visitDependencies(EvaluatorDependencyVisitor visitor)
   {
      // Only non-null parts are visited, and columns are not visited here, so dependencies of
      // column fields are not reported by this method.
      if (state != null) {
         state.visitDependencies(visitor);
      }
      if (permissibleValues != null) {
         permissibleValues.visitDependencies(visitor);
      }
      if (detailLayout != null) {
         detailLayout.visitDependencies(visitor);
      }
   }

   @Override
   public LayoutField transform(FieldPathTransformer transformation)
   {
      // The copy shares the columns list and detail layout with this field by reference, so
      // neither passes through the transformer.
      LayoutField item = new LayoutField();
      if (state != null) {
         item.setState(state.transform(transformation));
      }
      // A null id stays null in the copy instead of being passed to transformPath.
      if (id != null) {
         item.setId(transformation.transformPath(id));
      }
      item.setSize(getSize());
      item.setLabel(label);
      item.setDescription(description);
      item.setDataType(dataType);
      item.setMultiValued(multiValued);
      item.setDisplayAdvice(displayAdvice);
      // labelSize is copied through its getter and setter pair, which use the name
      // LabelDisplaySize.
      item.setLabelDisplaySize(getLabelDisplaySize());
      if (permissibleValues != null) {
         item.setPermissibleValues(permissibleValues.transform(transformation));
      }
      item.setColumns(columns);
      item.setDetailLayout(detailLayout);
      return item;
   }

   public Integer getLabelDisplaySize()
   {
      return labelSize;
   }

   /**
    * Set size to use when rendering the label of this field
    * 
    * @param size size to use
    */
   public void setLabelDisplaySize(Integer size)
   {
      labelSize = size;
   }

   @Override
   public Iterable<FieldDefinition> getFields()
   {
      // A field counts as its own single field definition when a layout gathers its fields.
      return Collections.<FieldDefinition> singletonList(this);
   }

   @Override
   public <T> T accept(LayoutElementVisitor<T> visitor)
   {
      return visitor.visit(this);
   }

   @Override
   public <T> T accept(LayoutFlowElementVisitor<T> visitor)
   {
      return visitor.visit(this);
   }

   /**
    * Test if two layout fields are equal comparing their attributes.
    * 
    */
   @Override
   protected boolean equalsForAttributesInternal(LayoutCell other)
   {
      // The instanceof test also rejects null, so a null or non-field cell gives false before any
      // cast.
      if (!(other instanceof LayoutField)) {
         return false;
      } else if (other == this) {
         return true;
      }

      LayoutField otherField = (LayoutField) other;
      if (!ObjectUtil.equalObjects(id, otherField.id)) {
         return false;
      } else if (!ObjectUtil.equalObjects(label, otherField.label)) {
         return false;
      } else if (!ObjectUtil.equalObjects(description, otherField.description)) {
         return false;
      } else if (!ObjectUtil.equalObjects(dataType, otherField.dataType)) {
         return false;
      } else if (!ObjectUtil.equalObjects(multiValued, otherField.multiValued)) {
         return false;
      } else if (!ObjectUtil.equalObjects(displayAdvice,
                                          otherField.displayAdvice)) {
         return false;
      } else if (!ObjectUtil.equalObjects(state, otherField.state)) {
         return false;
      } else if (!ObjectUtil.equalObjects(permissibleValues,
                                          otherField.permissibleValues)) {
         return false;
      } else if (!ObjectUtil.equalObjects(getSize(), otherField.getSize())) {
         return false;
      }

      // getColumns turns a null list into an empty one, so a field with null columns equals one
      // with an empty list: both sizes are 0 and the loop never runs.
      List<LayoutField> columns = getColumns();
      List<LayoutField> otherColumns = otherField.getColumns();
      if (columns.size() != otherColumns.size()) {
         return false;
      }
      // Columns are matched by index and compared recursively, so the same columns in a different
      // order make the fields unequal.
      for (int i = 0; i < getColumns().size(); i++) {
         if (!columns.get(i).equalsForAttributes(otherColumns.get(i))) {
            return false;
         }
      }

      if (!ObjectUtil.equalObjects(detailLayout, otherField.detailLayout)) {
         return false;
      }

      // labelSize is compared last; a null size equals only another null size.
      if (!ObjectUtil.equalObjects(labelSize, otherField.labelSize)) {
         return false;
      }

      return true;
   }
}
