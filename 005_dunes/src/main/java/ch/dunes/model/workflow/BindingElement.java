package ch.dunes.model.workflow;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Binds a local name (an item parameter) to a name of the enclosing scope (a workflow attribute or
 * parameter, or an event value); the export name is the outer name.
 */
public class BindingElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String localName;
    private String type;
    private String bindName;
    private String exportName;
    /**
     * False by default, and also when the attribute is absent from the XML.
     */
    private boolean explicitlyNotBound;

    public BindingElement() {
        super();
    }

    public BindingElement(String localName, String type, String exportName) {
        this.localName = localName;
        this.type = type;
        this.exportName = exportName;
        // The bind name starts equal to the export name. toXml writes "bind-name" only when the
        // two differ, so this default round-trips without the attribute.
        this.bindName = exportName;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    /**
     * True when the element was left unbound on purpose (no value is passed).
     */
    public boolean isExplicitlyNotBound() {
        return explicitlyNotBound;
    }

    public void setExplicitlyNotBound(boolean explicitlyNotBound) {
        this.explicitlyNotBound = explicitlyNotBound;
    }

    /**
     * Reads a "bind" element: name, type, export-name, bind-name, explicitly-not-bound.
     */
    public static BindingElement fromXml(Element element) {
        BindingElement binding = new BindingElement();
        // Per DOM, a missing name or type reads as an empty string. toXml then writes the empty
        // type back as an attribute.
        binding.setLocalName(element.getAttribute("name"));
        binding.setType(element.getAttribute("type"));
        // Without "export-name" the export name stays null rather than empty.
        if (element.hasAttribute("export-name")) {
            binding.setExportName(element.getAttribute("export-name"));
        }
        // Must follow the export name: a missing "bind-name" falls back to it, which matches toXml
        // leaving the attribute out when the two are equal.
        binding.setBindName(element.hasAttribute("bind-name") ? element.getAttribute("bind-name") : binding.getExportName());
        // Only "true", in any case, gives true. Any other value, or a missing attribute, gives
        // false.
        binding.setExplicitlyNotBound(Boolean.parseBoolean(element.getAttribute("explicitly-not-bound")));
        return binding;
    }

    public Element toXml(Document doc, String tagName) {
        Element element = doc.createElement(tagName);
        element.setAttribute("name", localName);
        if (type != null) {
            element.setAttribute("type", type);
        }
        if (exportName != null) {
            element.setAttribute("export-name", exportName);
        }
        // A null bind name is not written, so reading the element back gives the export name
        // instead.
        if (bindName != null && !bindName.equals(exportName)) {
            element.setAttribute("bind-name", bindName);
        }
        if (explicitlyNotBound) {
            element.setAttribute("explicitly-not-bound", "true");
        }
        return element;
    }

    @Override
    public String toString() {
        return localName + "->" + exportName;
    }
}
