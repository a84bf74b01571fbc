/*
 * Holds one field of a designer layout: its definition data (id, label, type, display advice,
 * permissible values, state) and its layout data (size, label display size, nested column fields,
 * and the custom, static and refresh-on-change flags). The annotations fix its XML form through
 * JAXB and its JSON form for both the codehaus and fasterxml Jackson libraries. visitDependencies
 * walks the evaluated parts, and transform makes a copy with field paths rewritten.
 * convertToPresentation produces a LayoutField for display, recursing into columns. As a layout
 * cell it holds exactly one field definition, itself.
 */
package com.vmware.vcac.platform.designer.data.layout;

import com.vmware.vcac.platform.content.evaluators.EvaluatorDependencyVisitor;
import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.HasElementState;
import com.vmware.vcac.platform.content.facets.builder.ElementStateBuilder;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.fields.PermissibleValueList;
import com.vmware.vcac.platform.content.fields.paths.FieldPathTransformer;
import com.vmware.vcac.platform.content.layout.LayoutField;
import com.vmware.vcac.platform.content.schema.DataType;
import com.vmware.vcac.platform.content.schema.DisplayAdvice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.codehaus.jackson.annotate.JsonProperty;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "designerLayoutField")
@XmlRootElement(name = "DesignerLayoutField")
public class DesignerLayoutField extends DesignerLayoutCell
		implements DesignerLayoutElement, HasElementState, FieldDefinition {

	private static final long	   serialVersionUID	 = 1L;

	@XmlAttribute(required = true)
	protected String				id;
	@XmlElement
	protected String				label;
	@XmlElement
	protected String				description;
	@XmlElement
	protected DataType			   dataType;
	/**
	 * Serialized under the name isMultiValued in XML and in both JSON libraries, so the wire name
	 * differs from the Java field name.
	 */
	@XmlAttribute(name = "isMultiValued")
	@JsonProperty(value = "isMultiValued")
	@com.fasterxml.jackson.annotation.JsonProperty("isMultiValued")
	protected boolean				multiValued;
	@XmlAttribute
	protected DisplayAdvice		   displayAdvice;
	@XmlElement
	protected PermissibleValueList permissibleValues;
	/**
	 * Both states start as ElementState.DEFAULT, but the setters accept null, which is why
	 * visitDependencies and transform check state before using it.
	 */
	@XmlElement
	protected ElementState	 		state	= ElementState.DEFAULT;
	@XmlElement
	protected ElementState	 initialStaticState	= ElementState.DEFAULT;

	@XmlAttribute(required = false)
	protected Integer			   labelDisplaySize;

	/**
	 * Written as a columns wrapper holding one column element per nested field. It may be null
	 * internally, and getColumns hides that from callers.
	 */
	@XmlElementWrapper(name = "columns", required = false)
	@XmlElement(name = "column", type = DesignerLayoutField.class)
	@JsonProperty(value = "columns")
	@com.fasterxml.jackson.annotation.JsonProperty("columns")
	protected List<DesignerLayoutField> columns;

	@XmlElement
	protected boolean				   customField;
	@XmlElement
	protected boolean				   staticField;
	@XmlElement
	protected boolean				   refreshOnChange;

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

        this.multiValued = isMultiValued;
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
    
    public ElementState getInitialStaticState() {
    	
    	return this.initialStaticState;
    }
    
    public void setInitialStaticState(ElementState initialStaticState) {
    	
    	this.initialStaticState = initialStaticState;
    }

    @Override
    public void visitDependencies(EvaluatorDependencyVisitor visitor) {

        // Only the state and the permissible values are visited; the initial static state and the
        // column fields are not walked.
        if (state != null) {
            state.visitDependencies(visitor);
        }

        if (permissibleValues != null) {
            permissibleValues.visitDependencies(visitor);
        }
    }

    @Override
    public DesignerLayoutField transform(FieldPathTransformer transformation) {

        // Anything skipped below keeps the new item's initial value. A null state leaves the copy
        // at ElementState.DEFAULT, and a null id or null permissible values stay null.
        DesignerLayoutField item = new DesignerLayoutField();
        if (state != null) {
            item.setState(state.transform(transformation));
        }

        if (id != null) {
        	item.setId(transformation.transformPath(id));
        }

        // Apart from the rewritten id, state and permissible values, every value is passed across
        // as the same reference.
        item.setSize(getSize());
        item.setLabel(label);
        item.setDescription(description);
        item.setDataType(dataType);
        item.setMultiValued(multiValued);
        item.setDisplayAdvice(displayAdvice);
        item.setLabelDisplaySize(this.getLabelDisplaySize());
        item.setInitialStaticState(initialStaticState);
        item.setCustomField(customField);
        item.setStaticField(staticField);
        item.setRefreshOnChange(refreshOnChange);
        
        if (permissibleValues != null) {
            item.setPermissibleValues(permissibleValues.transform(transformation));
        }
        
        // The column list is handed over untransformed, so the copy and the original share one
        // list and paths inside the columns keep their old form.
        item.setColumns(columns);

        return item;
    }

    public Integer getLabelDisplaySize() {
    	return labelDisplaySize; 
    }
    
    public void setLabelDisplaySize(Integer size) {
    	this.labelDisplaySize = size;
    }
    
    /**
     * Callers can always iterate the result. When nothing is set it is the immutable empty list,
     * so adding to it throws. When columns are set the stored list itself is returned, so changing
     * it changes this field.
     */
    public List<DesignerLayoutField> getColumns() {
        if (columns == null) {
            return Collections.emptyList();
        }
        
        return columns;
    }
    
    public void setColumns(List<DesignerLayoutField> columns) {
        this.columns = columns;
    }
    
    public boolean isCustomField() {
    	
    	return this.customField;
    }
    
    public void setCustomField(boolean customField) {
    	this.customField = customField;
    }
    
    public boolean isStaticField() {
    	
    	return this.staticField;
    }
    
    public void setStaticField(boolean detailsField) {
    	this.staticField = detailsField;
    }
    
    
    public boolean isRefreshOnChange() {
    	return refreshOnChange;
    }
    
    public void setRefreshOnChange(boolean refreshOnChange) {
    	this.refreshOnChange = refreshOnChange;
    }
    
	@Override
	public LayoutField convertToPresentation() {
		
		// The result gets identity, type, display advice, permissible values, state, size, label
		// display size and columns. The custom, static and refresh-on-change flags and the initial
		// static state are not carried over.
		LayoutField result = new LayoutField();
		
		result.setId(this.getId());
		result.setLabel(this.getLabel());
		result.setDescription(this.getDescription());
		result.setDataType(this.getDataType());
		result.setMultiValued(this.isMultiValued());
		result.setDisplayAdvice(this.getDisplayAdvice());
		// Permissible values are passed by reference.
		result.setPermissibleValues(this.getPermissibleValues());
		// State goes through a new ElementStateBuilder rather than handing over this field's state
		// reference.
		result.setState(new ElementStateBuilder<>().copyFrom(this.getState()).build());
		
		result.setSize(this.getSize());
		result.setLabelDisplaySize(this.getLabelDisplaySize());
		
		// Each column converts itself, so nested columns become nested LayoutFields. With no
		// columns set, the result's columns are left untouched.
		if (this.columns != null) {
		    List<LayoutField> presentationColumns = new ArrayList<>();
		    for (DesignerLayoutField column : this.columns) {
		        
		        presentationColumns.add(column.convertToPresentation());
		    }
		    
		    result.setColumns(presentationColumns);
		}

		return result;
	}

	@Override
	public Iterable<FieldDefinition> getFields() {
		// Reports exactly one field definition, this field, in an immutable single-element list.
		return Collections.singletonList(this);
	}

}
