package com.vmware.vcac.platform.content.layout.builder;

import com.vmware.vcac.platform.content.fields.builder.FieldDefinitionBuilder;
import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.layout.LayoutField;
import com.vmware.vcac.platform.util.Assert;

import java.util.List;

/**
 * Encapsulates the logic to configure a layout field. Overrides default sizes of fields,
 * which are different from others
 */
public class LayoutFieldBuilder<Parent> extends FieldDefinitionBuilder<LayoutField,Parent,LayoutFieldBuilder<Parent>> implements LayoutFlowElementBuilder {

    /**
     * Default column span when withSpan is never called; copyTo always writes it, so a built field
     * has span 2 unless set otherwise.
     */
    private int span = 2;
    /**
     * Boxed so that an unset label size leaves the target's own label size untouched in copyTo.
     */
    private Integer labelSize;
    /**
     * Created lazily by withColumns(); null means no columns were requested and copyTo leaves the
     * target's columns alone.
     */
    private LayoutColumnsBuilder<LayoutFieldBuilder<Parent>> columns = null;
    private Layout detailLayout;

    public LayoutFieldBuilder() {
        super();
    }

    public LayoutFieldBuilder(Parent parent) {
        super(parent);
    }
    
    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.layout.builder.LayoutFlowElementBuilder#getSpan()
     */
    @Override
    public int getSpan() {
        return this.span;
    }

    /**
     * Sets the column span of this field
     * @param span the span, which must be a positive integer
     * @return this builder
     */
    @Override
    public LayoutFieldBuilder<Parent> withSpan(int span) {
        // Rejects zero and negative spans; copyFrom goes through here too, so a source field with
        // a size of 0 fails the copy.
        Assert.isTrue(span > 0, "Size must be greater than zero: " + span);
        this.span = span;
        return this;
    }
    
    /**
     * Sets the label size of this field
     * @param size the size
     * @return this builder
     */
    public LayoutFieldBuilder<Parent> withLabelSize(int size) {
        this.labelSize = size;
        return this;
    }
    
    /**
     * Adds the given columns to this field. The field can be laid out as multiple columns
     * within itself.
     * @param columns the columns
     * @return this builder
     */
    public LayoutFieldBuilder<Parent> withColumns(List<LayoutField> columns) {
        // Adds to any columns already collected rather than replacing them, so calling this twice
        // accumulates both lists.
        withColumns().addFields(columns);
        return this;
    }
    
    /**
     * Gets the builder to add columns of this field, creating it on first use. The field
     * can be laid out as multiple columns.
     * @return a builder to add columns to this field
     */
    public LayoutColumnsBuilder<LayoutFieldBuilder<Parent>> withColumns() {
        // Reuses one columns builder so that repeated calls add to the same set of columns.
        if (this.columns == null) {
            this.columns = new LayoutColumnsBuilder<LayoutFieldBuilder<Parent>>(this);
        }
        return this.columns;
    }
    
    /**
     * Sets the detail layout of this field
     * @param detailLayout the detail layout
     * @return this builder
     */
    public LayoutFieldBuilder<Parent> withDetailLayout(Layout detailLayout) {
        this.detailLayout = detailLayout;
        return this;
    }

    /**
     * Writes this builder's settings onto an existing field after the base attributes; a null
     * target is skipped here.
     */
    public void copyTo(LayoutField target) {

        // Copy the base field attributes
        super.copyTo(target);

        if (target != null) {
            // Span is always written, overwriting any size the target already had.
            target.setSize(span);

            if (labelSize != null) {
                target.setLabelDisplaySize(labelSize);
            }

            if (columns != null) {
                target.setColumns(columns.build());
            }

            // Always written, so a null detail layout clears the target's detail layout.
            target.setDetailLayout(detailLayout);
        }
    }

    /* (non-Javadoc)
     * @see com.vmware.vcac.platform.content.fields.builder.FieldDefinitionBuilder#copyFrom(com.vmware.vcac.platform.content.fields.FieldDefinition)
     */
    public LayoutFieldBuilder<Parent> copyFrom(LayoutField source) {

        // Copy the base field attributes
        super.copyFrom(source);

        if (source != null) {
            // Fails if the source size is not positive, because withSpan asserts span > 0.
            withSpan(source.getSize());

            Integer size = source.getLabelDisplaySize();

            if (size != null) {
                withLabelSize(size);
            }

            // Appends to any columns already added to this builder instead of replacing them.
            withColumns(source.getColumns());
            withDetailLayout(source.getDetailLayout());
        }

        return this.getSelf();
    }

    @Override
    public LayoutField build() {
        // Each call builds a new field; the columns builder is built again on every call.
        LayoutField builtField = new LayoutField();
        copyTo(builtField);
        return builtField;
    }
    
}
