package com.vmware.o11n.workflow.schemadesigner.palette;

import ch.dunes.model.IVSOFactory;
import ch.dunes.model.resource.ResourceElement;
import ch.dunes.model.resource.ResourceElementCategory;
import ch.dunes.model.resource.ResourceElementContent;
import ch.dunes.model.resource.ResourceElementHelper;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the palette groups of the schema designer: the standard groups of workflow items, and
 * custom groups described by XML resource elements of the resource category
 * {@link #CUSTOM_PALETTES_CATEGORY}:
 * &lt;palette name="..."&gt;&lt;element type="task" name="..." color="#RRGGBB"/&gt;...
 * &lt;end-status mode="2" name="..."/&gt;&lt;/palette&gt;.
 */
public class PaletteGroupFactory {

    private static final Logger log = LoggerFactory.getLogger(PaletteGroupFactory.class);

    /**
     * The path of the resource category that holds the custom palette XML resources.
     */
    public static final String CUSTOM_PALETTES_CATEGORY = "Library/Schema Palettes";

    private PaletteGroupFactory() {
    }

    /**
     * The standard groups: generic items, basic items, and the advanced (decision, loop, waiting,
     * sub-workflow) items.
     */
    public static List<PaletteGroup> createAdvancedPaletteGroups() {
        List<PaletteGroup> groups = new ArrayList<PaletteGroup>();
        PaletteGroup generic = new PaletteGroup("Generic");
        // These type ids are the keys that PaletteElementRegistry.getElement matches item types
        // against.
        generic.addElement(new PaletteGroup.Element("task", "Scriptable task", new Color(0xCC, 0xE5, 0xFF)));
        generic.addElement(new PaletteGroup.Element("end", "End workflow", new Color(0xD9, 0xD9, 0xD9)));
        generic.addElement(new PaletteGroup.Element("input", "User interaction", new Color(0xFF, 0xE6, 0x99)));
        groups.add(generic);

        PaletteGroup basic = new PaletteGroup("Basic");
        basic.addElement(new PaletteGroup.Element("condition", "Decision", new Color(0xFF, 0xCC, 0xCC)));
        basic.addElement(new PaletteGroup.Element("switch", "Switch", new Color(0xFF, 0xD9, 0xB3)));
        basic.addElement(new PaletteGroup.Element("decision-activity", "Decision activity", new Color(0xF2, 0xC2, 0xD9)));
        basic.addElement(new PaletteGroup.Element("link", "Workflow element", new Color(0xCC, 0xF2, 0xCC)));
        groups.add(basic);

        PaletteGroup advanced = new PaletteGroup("Advanced");
        advanced.addElement(new PaletteGroup.Element("foreach", "Foreach element", new Color(0xD9, 0xCC, 0xFF)));
        advanced.addElement(new PaletteGroup.Element("sub-element", "Nested workflows", new Color(0xB3, 0xE6, 0xE6)));
        advanced.addElement(new PaletteGroup.Element("multiple", "Asynchronous workflows", new Color(0xB3, 0xE6, 0xCC)));
        advanced.addElement(new PaletteGroup.Element("waiting-event", "Waiting event", new Color(0xFF, 0xF2, 0xB3)));
        advanced.addElement(new PaletteGroup.Element("waiting-timer", "Waiting timer", new Color(0xFF, 0xF2, 0xCC)));
        groups.add(advanced);
        return groups;
    }

    /**
     * The custom groups found in the palette resources; a resource that can not be read is
     * skipped.
     */
    public static List<PaletteGroup> createCustomPalettesGroupsFromResources(IVSOFactory factory) {
        List<PaletteGroup> groups = new ArrayList<PaletteGroup>();
        for (Element palette : readPalettes(factory)) {
            PaletteGroup group = new PaletteGroup(palette.getAttribute("name"));
            // getElementsByTagName also finds nested elements at any depth, in document order.
            NodeList nodes = palette.getElementsByTagName("element");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Color color;
                try {
                    // A color that Color.decode can not read falls back to light grey instead of
                    // dropping the element.
                    color = Color.decode(e.getAttribute("color"));
                } catch (NumberFormatException ex) {
                    color = Color.LIGHT_GRAY;
                }
                group.addElement(new PaletteGroup.Element(e.getAttribute("type"), e.getAttribute("name"), color));
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * The names of the end statuses by end mode: 0 "Success", 1 "Failed", then the modes named by
     * the palette resources.
     */
    public static List<String> getEndStatuses(IVSOFactory factory) {
        List<String> statuses = new ArrayList<String>();
        // Modes 0 and 1 always have names; a palette may rename them by declaring mode 0 or 1.
        statuses.add("Success");
        statuses.add("Failed");
        for (Element palette : readPalettes(factory)) {
            NodeList nodes = palette.getElementsByTagName("end-status");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                try {
                    int mode = Integer.parseInt(e.getAttribute("mode"));
                    // Gaps are filled with their own number. For example, mode 4 with two names
                    // present adds "2" and "3", then sets index 4.
                    while (statuses.size() <= mode) {
                        statuses.add(String.valueOf(statuses.size()));
                    }
                    // A later palette naming the same mode replaces the earlier name, so the last
                    // one wins, unlike element types.
                    statuses.set(mode, e.getAttribute("name"));
                } catch (NumberFormatException ex) {
                    log.warn("Bad end status mode '" + e.getAttribute("mode") + "' in palette " + palette.getAttribute("name"));
                }
            }
        }
        return statuses;
    }

    /**
     * A null factory or a missing category gives an empty list. On failure, the palettes read so
     * far are kept.
     */
    private static List<Element> readPalettes(IVSOFactory factory) {
        List<Element> palettes = new ArrayList<Element>();
        if (factory == null) {
            return palettes;
        }
        try {
            ResourceElementCategory category = ResourceElementHelper.getResourceElementCategoryForPath(CUSTOM_PALETTES_CATEGORY, factory);
            if (category == null) {
                return palettes;
            }
            for (ResourceElement resource : factory.getResourceElements(category)) {
                ResourceElementContent content = factory.getResourceElementContent(resource);
                // Resources without content are skipped.
                if (content == null || content.getContent() == null) {
                    continue;
                }
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // The parser loads no external entities or DTDs, so a resource can not pull in
                    // other files or URLs. A parser without these features throws, and that
                    // resource is skipped.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    dbf.setXIncludeAware(false);
                    dbf.setExpandEntityReferences(false);
                    Document doc = dbf.newDocumentBuilder()
                            .parse(new ByteArrayInputStream(content.getContent()));
                    // A document whose root is not "palette" is ignored without a log.
                    if ("palette".equals(doc.getDocumentElement().getTagName())) {
                        palettes.add(doc.getDocumentElement());
                    }
                } catch (Exception e) {
                    log.warn("Palette resource '" + resource.getName() + "' can not be read : " + e.getMessage());
                }
            }
        } catch (Exception e) {
            log.warn("Custom palettes can not be read : " + e.getMessage());
        }
        return palettes;
    }
}
