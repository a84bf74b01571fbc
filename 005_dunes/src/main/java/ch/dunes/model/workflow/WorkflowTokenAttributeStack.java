package ch.dunes.model.workflow;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ch.dunes.model.IArgument;

/**
 * One level of the attribute stack of a run: the attributes of one (nested) workflow. A run keeps
 * one level per workflow on its execution stack; the stacks are stored as XML.
 */
public class WorkflowTokenAttributeStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private Collection<WorkflowTokenAttribute> workflowAttributes;

    public WorkflowTokenAttributeStack() {
        this(new ArrayList<WorkflowTokenAttribute>());
    }

    public WorkflowTokenAttributeStack(Collection<WorkflowTokenAttribute> workflowAttributes) {
        // A null collection becomes an empty level, so a level read back always has a list.
        this.workflowAttributes = workflowAttributes != null ? workflowAttributes : new ArrayList<WorkflowTokenAttribute>();
    }

    public Collection<WorkflowTokenAttribute> getWorkflowAttributes() {
        return workflowAttributes;
    }

    public void setWorkflowAttributes(Collection<WorkflowTokenAttribute> workflowAttributes) {
        this.workflowAttributes = workflowAttributes;
    }

    /**
     * Reads stacks written by {@link #toXml(List)}; null or empty text gives no stack.
     */
    public static List<WorkflowTokenAttributeStack> fromXml(String xml) {
        List<WorkflowTokenAttributeStack> stacks = new ArrayList<WorkflowTokenAttributeStack>();
        // Blank text gives an empty list without parsing.
        if (xml == null || xml.trim().length() == 0) {
            return stacks;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            for (Element stackElement : WorkflowItem.children(doc.getDocumentElement())) {
                // Children of the root that are not stack elements are skipped.
                if (!"stack".equals(stackElement.getTagName())) {
                    continue;
                }
                Collection<WorkflowTokenAttribute> attributes = new ArrayList<WorkflowTokenAttribute>();
                for (Element element : WorkflowItem.children(stackElement)) {
                    // A type absent from the XML reads back as an empty string, not null, because
                    // DOM getAttribute returns "" for a missing attribute.
                    WorkflowTokenAttribute attribute = new WorkflowTokenAttribute(element.getAttribute("n"),
                            element.getAttribute("t"));
                    // The null flag is what tells a null value from empty text; without it, a null
                    // would come back as "".
                    if (!"true".equals(element.getAttribute("null"))) {
                        attribute.setValue(element.getTextContent());
                    }
                    // An unknown scope name makes valueOf throw; like a parse error, it ends up as
                    // an IllegalArgumentException.
                    if (element.getAttribute("s").length() > 0) {
                        attribute.setScope(IArgument.Scope.valueOf(element.getAttribute("s")));
                    }
                    attributes.add(attribute);
                }
                stacks.add(new WorkflowTokenAttributeStack(attributes));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong attribute stacks : " + e.getMessage(), e);
        }
        return stacks;
    }

    /**
     * Writes the levels in list order. For example, one level with x of type string gives
     * <attribute-stacks><stack><att n="x" t="string" s="LOCAL">5</att></stack></attribute-stacks>.
     */
    public static String toXml(List<WorkflowTokenAttributeStack> stacks) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("attribute-stacks");
            doc.appendChild(root);
            for (WorkflowTokenAttributeStack stack : stacks) {
                Element stackElement = doc.createElement("stack");
                for (WorkflowTokenAttribute attribute : stack.getWorkflowAttributes()) {
                    Element element = doc.createElement("att");
                    element.setAttribute("n", attribute.getName());
                    // No t attribute is written for a null type, and fromXml reads it back as an
                    // empty string.
                    if (attribute.getType() != null) {
                        element.setAttribute("t", attribute.getType());
                    }
                    if (attribute.getScope() != null) {
                        element.setAttribute("s", attribute.getScope().name());
                    }
                    // A null value is written as null="true" with no text, so fromXml can restore
                    // it as null.
                    if (attribute.getValue() == null) {
                        element.setAttribute("null", "true");
                    } else {
                        element.setTextContent(attribute.getValue());
                    }
                    stackElement.appendChild(element);
                }
                root.appendChild(stackElement);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write attribute stacks", e);
        }
    }
}
