package ch.dunes.model.dunes;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ch.dunes.model.IParameter;

/**
 * A typed parameter of an action or a workflow (name, type, description).
 */
public class ScriptModuleParameter implements IParameter, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String description;

    public ScriptModuleParameter() {
        super();
    }

    public ScriptModuleParameter(String name, String type, String description) {
        this.name = name;
        this.type = type;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }

    /**
     * Reads the "param" children of an element.
     */
    public static Vector<ScriptModuleParameter> fromXml(Element parent) {
        Vector<ScriptModuleParameter> result = new Vector<ScriptModuleParameter>();
        if (parent == null) {
            return result;
        }
        // getElementsByTagName returns every descendant "param" in document order, not only the
        // children.
        NodeList nodes = parent.getElementsByTagName("param");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // Only direct children are kept, so "param" elements nested deeper are skipped.
            if (element.getParentNode() != parent) {
                continue;
            }
            // Per DOM, a missing name or type attribute reads as an empty string, not null. The
            // description starts as null.
            ScriptModuleParameter param = new ScriptModuleParameter(element.getAttribute("name"),
                    element.getAttribute("type"), null);
            // This search also descends, so the first "description" found at any depth inside the
            // param is taken. Only its text content is kept.
            NodeList descriptions = element.getElementsByTagName("description");
            if (descriptions.getLength() > 0) {
                param.setDescription(descriptions.item(0).getTextContent());
            }
            result.add(param);
        }
        return result;
    }

    /**
     * Appends one "param" element per parameter to the parent.
     */
    public static void toXml(Document doc, Element parent, Collection<? extends IParameter> params) {
        // A null collection writes nothing, and null entries are skipped.
        if (params == null) {
            return;
        }
        for (IParameter param : params) {
            if (param == null) {
                continue;
            }
            Element element = doc.createElement("param");
            element.setAttribute("name", param.getName());
            element.setAttribute("type", param.getType());
            // The description element is written only when it is non-null, so fromXml gives null
            // back for it. An empty description is written and reads back as an empty string.
            if (param.getDescription() != null) {
                Element description = doc.createElement("description");
                description.setTextContent(param.getDescription());
                element.appendChild(description);
            }
            parent.appendChild(element);
        }
    }

    /**
     * Parses a "parameters" document as written by {@link #toXmlString(Collection)}.
     */
    public static Vector<ScriptModuleParameter> fromXmlString(String xml) {
        // A null or blank text gives an empty vector rather than an exception.
        if (xml == null || xml.trim().length() == 0) {
            return new Vector<ScriptModuleParameter>();
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            // The root element's name is not checked. The direct "param" children of whatever root
            // is present are read.
            return fromXml(doc.getDocumentElement());
        } catch (Exception e) {
            // Any parse failure becomes IllegalArgumentException carrying the parser message.
            throw new IllegalArgumentException("Wrong parameter definition : " + e.getMessage(), e);
        }
    }

    /**
     * Writes a "parameters" root holding one "param" per non-null parameter. A null collection
     * gives an empty root. Any failure is rethrown as IllegalStateException.
     */
    public static String toXmlString(Collection<? extends IParameter> params) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("parameters");
            doc.appendChild(root);
            toXml(doc, root, params);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write the parameters", e);
        }
    }
}
