package com.vmware.o11n.workflow.schemadesigner.palette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the palette element of each workflow item type, the first group declaring a type
 * winning, and the names of the end statuses of workflows.
 */
public class PaletteElementRegistry {

    /**
     * A single shared fallback element is returned for every type that no group declares.
     */
    private static final PaletteGroup.Element UNKNOWN = new PaletteGroup.Element("unknown", "Element", new Color(0xB0, 0xB0, 0xB0));

    private final Map<String, PaletteGroup.Element> elements = new LinkedHashMap<String, PaletteGroup.Element>();

    private final List<String> endStatuses;

    /**
     * @param groups the palette groups, in priority order
     * @param endStatuses the names of the end statuses, by end mode
     */
    public PaletteElementRegistry(List<PaletteGroup> groups, List<String> endStatuses) {
        for (PaletteGroup group : groups) {
            for (PaletteGroup.Element element : group.getElements()) {
                // Only the first group declaring a type counts; later groups can only add new
                // types.
                if (!elements.containsKey(element.getItemType())) {
                    elements.put(element.getItemType(), element);
                }
            }
        }
        // The list is copied and read only, so later changes to the caller's list do not show
        // here.
        this.endStatuses = Collections.unmodifiableList(new ArrayList<String>(endStatuses));
    }

    /**
     * The element drawn for the item type; a grey "Element" for an unknown type.
     */
    public PaletteGroup.Element getElement(String itemType) {
        PaletteGroup.Element element = elements.get(itemType);
        return element == null ? UNKNOWN : element;
    }

    /**
     * The name of an end mode; the mode number when it has no name.
     */
    public String getEndStatusName(int endMode) {
        // A negative mode, or one past the list, gives the number as text; for example, mode 7
        // with 3 names gives "7".
        if (endMode >= 0 && endMode < endStatuses.size()) {
            return endStatuses.get(endMode);
        }
        return String.valueOf(endMode);
    }

    public List<String> getEndStatuses() {
        return endStatuses;
    }
}
