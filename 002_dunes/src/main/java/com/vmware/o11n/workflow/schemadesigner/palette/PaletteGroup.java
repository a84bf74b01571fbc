package com.vmware.o11n.workflow.schemadesigner.palette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named group of the elements of the schema palette. Each element gives the name and the
 * color a kind of workflow item is drawn with.
 */
public class PaletteGroup {

    /**
     * One kind of schema element: the workflow item type it stands for, its name and its color.
     */
    public static class Element {

        private final String itemType;

        private final String name;

        private final Color color;

        public Element(String itemType, String name, Color color) {
            this.itemType = itemType;
            this.name = name;
            this.color = color;
        }

        public String getItemType() {
            return itemType;
        }

        public String getName() {
            return name;
        }

        public Color getColor() {
            return color;
        }
    }

    private final String name;

    /**
     * Elements are kept in the order they were added, duplicates included. The registry uses only
     * the first element of each type.
     */
    private final List<Element> elements = new ArrayList<Element>();

    public PaletteGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    /**
     * A read-only view: it shows elements added later but throws UnsupportedOperationException on
     * change.
     */
    public List<Element> getElements() {
        return Collections.unmodifiableList(elements);
    }
}
