package ch.dunes.model.workflow;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ch.dunes.model.Attribute;
import ch.dunes.model.dunes.ScriptModuleParameter;
import ch.dunes.model.presentation.ParameterPresentation;
import ch.dunes.model.presentation.PresentationParameter;
import ch.dunes.model.type.TypeQualifierValue;

/**
 * Reads the XML form of a workflow (the content of a workflow file or of a stored workflow):
 * its properties, parameters, attributes and items. Errors are kept and shown by
 * {@link #hasError()} instead of being thrown.
 */
public class XmlWorkflowContentReader {

    private static final Logger log = LoggerFactory.getLogger(XmlWorkflowContentReader.class);

    private final Collection<String> errors = new ArrayList<String>();

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public Collection<String> getErrors() {
        return errors;
    }

    /**
     * A new workflow read from the XML, with the XML as its content (imports store it), or null when
     * the XML cannot be read.
     */
    public Object readFromXml(String xml) {
        Element root = parse(xml);
        if (root == null) {
            return null;
        }
        Workflow workflow = new Workflow(WorkflowItem.attr(root, "id"));
        WorkflowContent content = new WorkflowContent();
        content.setXmlContent(xml);
        workflow.setWorkflowContent(content);
        fill(workflow, root, true);
        return workflow;
    }

    /**
     * Fills the workflow with everything the XML holds (properties and schema).
     */
    public void loadWorkflowFromFileContent(Workflow workflow, String xml) {
        Element root = parse(xml);
        if (root != null) {
            fill(workflow, root, true);
        }
    }

    /**
     * Fills the schema part only (parameters, attributes, items), keeping the stored properties.
     */
    public void loadWorkflowSchema(Workflow workflow, String xml) {
        Element root = parse(xml);
        if (root != null) {
            fill(workflow, root, false);
        }
    }

    private Element parse(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            errors.add("Empty workflow content");
            return null;
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element root = doc.getDocumentElement();
            if (!"workflow".equals(root.getTagName())) {
                errors.add("Not a workflow content: <" + root.getTagName() + ">");
                return null;
            }
            return root;
        } catch (Exception e) {
            log.debug("Unable to parse workflow content", e);
            errors.add("Unable to parse workflow content : " + e.getMessage());
            return null;
        }
    }

    private void fill(Workflow workflow, Element root, boolean withProperties) {
        if (withProperties) {
            if (root.hasAttribute("version")) {
                workflow.setVersion(root.getAttribute("version"));
            }
            if (root.hasAttribute("object-name")) {
                workflow.setObjectName(root.getAttribute("object-name"));
            }
            if (root.hasAttribute("icon-id")) {
                workflow.setIconId(root.getAttribute("icon-id"));
            }
            if (root.hasAttribute("restart-mode")) {
                workflow.setRestartMode(Integer.parseInt(root.getAttribute("restart-mode")));
            }
            Element displayName = WorkflowItem.child(root, "display-name");
            if (displayName != null) {
                workflow.setName(displayName.getTextContent());
            }
            Element description = WorkflowItem.child(root, "description");
            if (description != null) {
                workflow.setDescription(description.getTextContent());
            }
        }
        workflow.setRootItemName(WorkflowItem.attr(root, "root-name"));
        workflow.setDefaultErrorHandlerItemName(WorkflowItem.attr(root, "default-error-handler-name"));
        String resumeMode = WorkflowItem.attr(root, "resume-from-failed-mode");
        workflow.setResumeFromFailedMode(resumeMode != null ? Integer.parseInt(resumeMode) : 0);
        Collection<ScriptModuleParameter> parameters = ScriptModuleParameter.fromXml(WorkflowItem.child(root, "input"));
        workflow.setParameters(parameters);
        workflow.setOutParameters(ScriptModuleParameter.fromXml(WorkflowItem.child(root, "output")));

        Collection<Attribute> attributes = new ArrayList<Attribute>();
        Collection<WorkflowItem> items = new ArrayList<WorkflowItem>();
        for (Element child : WorkflowItem.children(root)) {
            if ("attrib".equals(child.getTagName())) {
                Attribute attribute = new Attribute(child.getAttribute("name"), child.getAttribute("type"));
                attribute.setValueAsString(child.getTextContent());
                attributes.add(attribute);
            } else if ("workflow-item".equals(child.getTagName())) {
                WorkflowItem item = WorkflowItem.newItemOfType(child.getAttribute("type"));
                if (item == null) {
                    errors.add("Unknown workflow item type '" + child.getAttribute("type") + "'");
                    continue;
                }
                item.setWorkflow(workflow);
                item.fromXml(child);
                item.setWorkflow(workflow);
                items.add(item);
            }
        }
        workflow.setAttributes(attributes);
        workflow.setWorkflowItems(items);
        Element presentation = WorkflowItem.child(root, "presentation");
        if (presentation != null) {
            workflow.setPresentation(readPresentation(presentation, parameters));
        }
    }

    /**
     * The input presentation: each {@code <parameter name="...">} holds the qualifiers of that input parameter
     * ({@code <qualifier name="mandatory">true</qualifier>}, kind "static" unless a kind attribute says "ognl"); the
     * parameters it does not name are added.
     */
    private static ParameterPresentation readPresentation(Element element, Collection<ScriptModuleParameter> parameters) {
        ParameterPresentation presentation = new ParameterPresentation();
        for (Element parameter : WorkflowItem.children(element)) {
            PresentationParameter presentationParameter = new PresentationParameter(parameter.getAttribute("name"));
            for (Element qualifier : WorkflowItem.children(parameter)) {
                TypeQualifierValue value = new TypeQualifierValue(qualifier.getAttribute("name"));
                if (qualifier.hasAttribute("kind")) {
                    value.setKind(qualifier.getAttribute("kind"));
                }
                value.setType(WorkflowItem.attr(qualifier, "type"));
                value.setContentValue(qualifier.getTextContent());
                presentationParameter.addTypeQualifierValue(value);
            }
            presentation.addElement(presentationParameter);
        }
        presentation.synchronizeWithParameterList(parameters);
        return presentation;
    }
}
