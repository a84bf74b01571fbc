/*
 * Assembles a DesignerLayoutField in fluent steps. Each with-method records a value on the builder
 * and returns a builder for chaining. build creates a new field and lets copyTo write the
 * inherited definition data and then the layout values onto it. It then adds dynamic permissible
 * values where they apply. Columns and the initial static state have their own child builders,
 * made on first request with this builder as parent, and they are built only when copyTo runs.
 * copyFrom works the other way, loading an existing field into the builder so it can be edited and
 * rebuilt.
 */
package com.vmware.vcac.platform.designer.data.builder;

import com.vmware.vcac.platform.content.facets.ElementState;
import com.vmware.vcac.platform.content.facets.builder.ElementStateBuilder;
import com.vmware.vcac.platform.content.fields.DynamicPermissibleValueList;
import com.vmware.vcac.platform.content.fields.FieldDefinition;
import com.vmware.vcac.platform.content.schema.DataTypeId;
import com.vmware.vcac.platform.designer.data.layout.DesignerLayoutField;
import com.vmware.vcac.platform.designer.data.util.DesignerDataUtil;
import com.vmware.vcac.platform.util.Assert;

import java.util.List;

public class DesignerLayoutFieldBuilder extends
		DesignerFieldDefinitionBuilder<DesignerLayoutField, DesignerLayoutRowBuilder, DesignerLayoutFieldBuilder>
		implements DesignerLayoutCellBuilder<DesignerLayoutField> {

	/**
	 * Width of the field in the layout. It is 2 unless withSpan or copyFrom sets another positive
	 * value, and copyTo writes it to the field as its size.
	 */
	private int						  span				   = 2;
	/**
	 * Stays 0 unless set, and copyTo always boxes it onto the target, so a built field carries a
	 * label display size of 0 rather than null.
	 */
	private int						  labelSize;
	private DesignerLayoutColumnsBuilder columns			   = null;
	private boolean					  customField;
	private boolean					  staticField;
	private boolean					  refreshOnChange;
	private ElementStateBuilder<DesignerLayoutFieldBuilder> initialStaticState;

    public DesignerLayoutFieldBuilder() {

    }

    public DesignerLayoutFieldBuilder(
            DesignerLayoutRowBuilder parent) {

        super(parent);
    }

    @Override
    public int getSpan() {

        return span;
    }

    @Override
    public DesignerLayoutFieldBuilder withSpan(int span) {

        // Rejects 0 and negatives. copyFrom also goes through here, so loading a field whose size
        // is 0 fails the same check.
        Assert.isTrue(span > 0, "Size must be greater than zero: " + span);

        this.span = span;

        return this;
    }

    public DesignerLayoutFieldBuilder withLabelSize(int size) {

        this.labelSize = size;

        return this;
    }

    public DesignerLayoutFieldBuilder withColumns(List<DesignerLayoutField> columns) {

        // The list is handed to the shared columns builder, so this overload and withColumns()
        // feed the same builder.
        withColumns().addFields(columns);

        return this;
    }

    /**
     * Creates the columns builder on the first call and returns that same instance on every later
     * call.
     */
    public DesignerLayoutColumnsBuilder withColumns() {

        if (this.columns == null) {
            this.columns = new DesignerLayoutColumnsBuilder(this);
        }

        return this.columns;
    }

    public DesignerLayoutFieldBuilder withCustomField(boolean customField) {

        this.customField = customField;

        return this;
    }

    public DesignerLayoutFieldBuilder withStaticField(boolean staticField) {

        this.staticField = staticField;

        return this;
    }

    public DesignerLayoutFieldBuilder withRefreshOnChange(boolean refreshOnChange) {

        this.refreshOnChange = refreshOnChange;

        return this;
    }

    public DesignerLayoutFieldBuilder withInitialStaticState(ElementState state) {
    	
    	// Loads the given state into the same state builder that withInitialStaticState() returns.
    	withInitialStaticState().copyFrom(state);
    	
    	return this;
    }

    public ElementStateBuilder<DesignerLayoutFieldBuilder> withInitialStaticState() {

        if (this.initialStaticState == null) {
            this.initialStaticState = new ElementStateBuilder<DesignerLayoutFieldBuilder>(this);
        }

        return this.initialStaticState;
    }

    @Override
    public void copyTo(FieldDefinition target) {

        super.copyTo(target);

        // Only layout targets receive these values; any other FieldDefinition gets just what the
        // superclass copies.
        if (target instanceof DesignerLayoutField) {

            DesignerLayoutField field = (DesignerLayoutField) target;
            field.setCustomField(this.customField);
            field.setStaticField(this.staticField);
            field.setRefreshOnChange(this.refreshOnChange);
            field.setSize(this.span);
            field.setLabelDisplaySize(this.labelSize);

            if (this.columns != null) {
                field.setColumns(this.columns.build());
            }

            // Without a state builder the target is reset to ElementState.DEFAULT, so an earlier
            // initial static state on a reused target does not survive.
            if (this.initialStaticState != null) {
                field.setInitialStaticState(this.initialStaticState.build());
            } else {
                field.setInitialStaticState(ElementState.DEFAULT);
            }
        }
    }

    @Override
    public DesignerLayoutFieldBuilder copyFrom(FieldDefinition source) {

        super.copyFrom(source);

        if (source instanceof DesignerLayoutField) {

            DesignerLayoutField field = (DesignerLayoutField) source;

            withCustomField(field.isCustomField());
            withStaticField(field.isStaticField());
            withRefreshOnChange(field.isRefreshOnChange());

            withSpan(field.getSize());
            // A null label display size leaves labelSize as it was, since unboxing null into
            // withLabelSize(int) would throw.
            if (field.getLabelDisplaySize() != null) {
                withLabelSize(field.getLabelDisplaySize());
            }

            if (field.getColumns() != null) {
                withColumns(field.getColumns());
            }
        }

        return this;
    }

    @Override
    public DesignerLayoutField build() {

        DesignerLayoutField builtField = new DesignerLayoutField();
        // copyTo must run first, because assignPermissibleValues reads the data type, permissible
        // values and display advice from the filled field.
        copyTo(builtField);

        assignPermissibleValues(builtField);

        return builtField;
    }

    private void assignPermissibleValues(DesignerLayoutField field) {

        // The data type must be set by now, as its type id is read without a null check. For
        // example, an entity-reference field with no permissible values and a display advice that
        // DesignerDataUtil accepts gets a DynamicPermissibleValueList built with null. A field
        // that already has a list keeps it.
        if (field.getDataType().getTypeId() == DataTypeId.ENTITY_REFERENCE && field.getPermissibleValues() == null
                && DesignerDataUtil.supportsDynamicValues(field.getDisplayAdvice())) {

            field.setPermissibleValues(new DynamicPermissibleValueList(null));
        }
    }
}
