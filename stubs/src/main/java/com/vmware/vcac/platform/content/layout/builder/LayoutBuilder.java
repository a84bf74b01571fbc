// Stand-in for the automation platform's fluent builder of form layouts (pages, grids, rows, cells).
package com.vmware.vcac.platform.content.layout.builder;

import java.util.ArrayList;
import java.util.List;

import com.vmware.vcac.platform.content.common.builders.AbstractBuilder;
import com.vmware.vcac.platform.content.layout.Layout;
import com.vmware.vcac.platform.content.layout.LayoutCell;
import com.vmware.vcac.platform.content.layout.LayoutExtension;
import com.vmware.vcac.platform.content.layout.LayoutPage;
import com.vmware.vcac.platform.content.layout.LayoutRow;
import com.vmware.vcac.platform.content.layout.LayoutSection;

/**
 * Builds a layout: addPage().addGrid().addRow().addExtension()/addField()..., each done()
 * returning to the enclosing builder, and build() at the top.
 */
public class LayoutBuilder extends AbstractBuilder<Layout, Void> {

    private final List<PageBuilder> pages = new ArrayList<PageBuilder>();

    public LayoutBuilder() {
        super();
    }

    public PageBuilder addPage() {
        PageBuilder page = new PageBuilder(this);
        pages.add(page);
        return page;
    }

    @Override
    public Layout build() {
        List<LayoutPage> built = new ArrayList<LayoutPage>(pages.size());
        for (PageBuilder page : pages) {
            built.add(page.build());
        }
        return new Layout(built);
    }

    /** Builds a page. */
    public static class PageBuilder extends AbstractBuilder<LayoutPage, LayoutBuilder> {
        private final List<GridBuilder> grids = new ArrayList<GridBuilder>();
        private String label;

        PageBuilder(LayoutBuilder parent) {
            super(parent);
        }

        public PageBuilder withLabel(String label) {
            this.label = label;
            return this;
        }

        public GridBuilder addGrid() {
            GridBuilder grid = new GridBuilder(this);
            grids.add(grid);
            return grid;
        }

        @Override
        public LayoutPage build() {
            List<LayoutSection> sections = new ArrayList<LayoutSection>(grids.size());
            for (GridBuilder grid : grids) {
                sections.add(grid.build());
            }
            return new LayoutPage(label, sections);
        }
    }

    /** Builds a section (grid of rows). */
    public static class GridBuilder extends AbstractBuilder<LayoutSection, PageBuilder> {
        private final List<RowBuilder> rows = new ArrayList<RowBuilder>();
        private String label;

        GridBuilder(PageBuilder parent) {
            super(parent);
        }

        public GridBuilder withLabel(String label) {
            this.label = label;
            return this;
        }

        public RowBuilder addRow() {
            RowBuilder row = new RowBuilder(this);
            rows.add(row);
            return row;
        }

        @Override
        public LayoutSection build() {
            List<LayoutRow> built = new ArrayList<LayoutRow>(rows.size());
            for (RowBuilder row : rows) {
                built.add(row.build());
            }
            return new LayoutSection(label, built);
        }
    }

    /** Builds a row of cells. */
    public static class RowBuilder extends AbstractBuilder<LayoutRow, GridBuilder> {
        private final List<AbstractBuilder<? extends LayoutCell, RowBuilder>> cells =
                new ArrayList<AbstractBuilder<? extends LayoutCell, RowBuilder>>();

        RowBuilder(GridBuilder parent) {
            super(parent);
        }

        public ExtensionBuilder addExtension() {
            ExtensionBuilder extension = new ExtensionBuilder(this);
            cells.add(extension);
            return extension;
        }

        public LayoutFieldBuilder<RowBuilder> addField() {
            LayoutFieldBuilder<RowBuilder> field = new LayoutFieldBuilder<RowBuilder>(this);
            cells.add(field);
            return field;
        }

        @Override
        public LayoutRow build() {
            List<LayoutCell> built = new ArrayList<LayoutCell>(cells.size());
            for (AbstractBuilder<? extends LayoutCell, RowBuilder> cell : cells) {
                built.add(cell.build());
            }
            return new LayoutRow(built);
        }
    }

    /** Builds an extension cell. */
    public static class ExtensionBuilder extends AbstractBuilder<LayoutExtension, RowBuilder>
            implements LayoutFlowElementBuilder {
        private String id;
        private String extensionId;
        private String extensionPointId;
        private int span = 1;

        ExtensionBuilder(RowBuilder parent) {
            super(parent);
        }

        public ExtensionBuilder withId(String id) {
            this.id = id;
            return this;
        }

        public ExtensionBuilder withExtensionId(String extensionId) {
            this.extensionId = extensionId;
            return this;
        }

        public ExtensionBuilder withExtensionPointId(String extensionPointId) {
            this.extensionPointId = extensionPointId;
            return this;
        }

        @Override
        public int getSpan() {
            return span;
        }

        @Override
        public ExtensionBuilder withSpan(int span) {
            this.span = span;
            return this;
        }

        @Override
        public LayoutExtension build() {
            LayoutExtension extension = new LayoutExtension();
            extension.setId(id);
            extension.setExtensionId(extensionId);
            extension.setExtensionPointId(extensionPointId);
            extension.setSize(span);
            return extension;
        }
    }
}
