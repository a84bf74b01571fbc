package ch.dunes.model.workflow;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;

/**
 * Writes the XML form of a workflow, as read back by {@link XmlWorkflowContentReader}.
 */
public class XmlWorkflowContentWriter {

    /**
     * Builds the XML that XmlWorkflowContentReader reads back. Any failure is rethrown as
     * IllegalStateException naming the workflow.
     */
    public String getXmlContentFromWorkflow(Workflow workflow) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("workflow");
            doc.appendChild(root);
            WorkflowItem.setAttr(root, "id", workflow.getId());
            WorkflowItem.setAttr(root, "version", workflow.getVersion());
            WorkflowItem.setAttr(root, "object-name", workflow.getObjectName());
            WorkflowItem.setAttr(root, "icon-id", workflow.getIconId());
            // Both modes are always written, 0 included, through setAttribute rather than setAttr.
            root.setAttribute("restart-mode", Integer.toString(workflow.getRestartMode()));
            root.setAttribute("resume-from-failed-mode", Integer.toString(workflow.getResumeFromFailedMode()));
            WorkflowItem.setAttr(root, "root-name", workflow.getRootItemName());
            WorkflowItem.setAttr(root, "default-error-handler-name", workflow.getDefaultErrorHandlerItemName());
            // Written as child elements, because the reader takes name and description from the
            // text of display-name and description.
            WorkflowItem.appendText(doc, root, "display-name", workflow.getName());
            WorkflowItem.appendText(doc, root, "description", workflow.getDescription());

            // input and output are always written, even when there are no parameters.
            Element input = doc.createElement("input");
            ScriptModuleParameter.toXml(doc, input, workflow.getParameters());
            root.appendChild(input);
            Element output = doc.createElement("output");
            ScriptModuleParameter.toXml(doc, output, workflow.getOutParameters());
            root.appendChild(output);

            for (Attribute attribute : workflow.getAttributes()) {
                // Null entries in the attribute list are skipped.
                if (attribute == null) {
                    continue;
                }
                Element element = doc.createElement("attrib");
                element.setAttribute("name", attribute.getName());
                element.setAttribute("type", attribute.getType());
                // With a null string value the attrib element stays empty, and the reader reads it
                // back as "" rather than null.
                if (attribute.getStringValue() != null) {
                    element.setTextContent(attribute.getStringValue());
                }
                root.appendChild(element);
            }
            for (WorkflowItem item : workflow.getWorkflowItems()) {
                // Items are written in list order.
                root.appendChild(item.toXml(doc));
            }

            Element presentation = doc.createElement("presentation");
            // The presentation must be set. A null one makes the whole write fail as
            // IllegalStateException.
            for (Iterator<PresentationParameter> it = workflow.getPresentation().getAllPresentationParameter(); it.hasNext();) {
                PresentationParameter parameter = it.next();
                Element element = doc.createElement("parameter");
                element.setAttribute("name", parameter.getParameterName());
                for (TypeQualifierValue value : parameter.getTypeQualifierValuesAsArray()) {
                    Element qualifier = doc.createElement("qualifier");
                    qualifier.setAttribute("name", value.getName());
                    // The kind is always written, so a read keeps the kind and does not fall back
                    // to the default.
                    qualifier.setAttribute("kind", value.getKind());
                    WorkflowItem.setAttr(qualifier, "type", value.getType());
                    qualifier.setTextContent(value.getContentValue());
                    element.appendChild(qualifier);
                }
                presentation.appendChild(element);
            }
            root.appendChild(presentation);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This only sets the encoding named in the XML declaration. The result is still a Java
            // String.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write workflow '" + workflow.getName() + "'", e);
        }
    }
}
